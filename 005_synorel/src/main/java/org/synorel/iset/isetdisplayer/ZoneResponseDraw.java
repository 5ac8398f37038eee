package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

/*******************************************************************************
 * Class. Class that participates in the response area drawing. Contains a zone
 * choice draw.
 */
public class ZoneResponseDraw extends MultipleChoiceRespDraw {

    private Vector zones;
    private Point ptImage;
    private String partID;

    /**
     * @return the object representing the choices in the ZoneChoiceDraw
     */
    protected Vector getZones() {
        return zones;
    }

    /**
     * @return the ptImage
     */
    protected Point getPtImage() {
        return ptImage;
    }

    public ZoneResponseDraw() {
        super();
        zones = new Vector();
    }

    public ZoneResponseDraw(int a_nWidth) throws DisplayException {
        super(a_nWidth);
        zones = new Vector();
    }

    public ZoneResponseDraw(BaseRespHandler iHandler) {
        super(iHandler);
        zones = new Vector();
    }

    /*
     * Instance of the ZoneResponseDraw object that is created with the Response
     * handler and the partID of the Zone response draw passed to it
     */

    public ZoneResponseDraw(BaseRespHandler iHandler, String partId) {
        super(iHandler, partId);
        zones = new Vector();
        // Store the ID for the ZoneResponseDraw
        this.partID = partId;
    }

    /**
     * Overriden public member function to add the read instruction to the
     * corresponding child classes.
     * 
     * @param a_objInstruction
     *            instruction to execute
     */
    @Override
    public void executeSubInstruction(InstructionBase a_objInstruction) throws DisplayException {
        switch (a_objInstruction.getInstructionTask()) {

        case PAINT_ZONE:
            // Zone choice data

            // Construct the ChoiceListDraw object
            setChoicelistDraw(new ZoneChoiceDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin(), partID));

            // Set itself as the parent for the objects created.
            getChoicelistDraw().setParentDrawArea(this);

            // Use this panel as the parent pane of the ChoiceListDraw
            getChoicelistDraw().setParentPanel(this);

            // Invoke the child object's instruction
            getChoicelistDraw().executeInstruction(a_objInstruction);

            // Add the ChoiceListDraw to the draw objects
            getDrawObjects().add(getChoicelistDraw());

            // Added to the draw objects only after its instruction has run, so a failed
            // instruction leaves it out.
            break;
        default:
            super.executeSubInstruction(a_objInstruction);
            break;
        }
    }

}

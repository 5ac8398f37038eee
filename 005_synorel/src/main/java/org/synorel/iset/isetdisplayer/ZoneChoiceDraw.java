package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ZoneChoice;
import org.synorel.iset.instructionset.ZoneData;

/**
 * Class. Draws the zones. Acts as a container to pass the instruction to the
 * zones and draws them over the graphic.
 *
 */
public class ZoneChoiceDraw extends ChoiceListDraw {
    /**
     * Holds every zone choice seen so far, for the duplicate id check; the two vectors are cleared
     * together in resetDrawArea.
     */
    private Vector choices;
    private Vector zones;
    private GraphicDraw graphDraw;
    /**
     * Graph origin at the last draw; zones are shifted by the change since then, so this must stay
     * in step with the positions of the zone points.
     */
    private Point lastLocation;
    private String partID;

    /**
     * Constructor.
     */
    public ZoneChoiceDraw() {
        zones = new Vector();
        lastLocation = new Point(0, 0);
        choices = new Vector();
    }

    /**
     * Constructor
     */
    public ZoneChoiceDraw(int a_nWidth) throws DisplayException {
        // The one-argument and no-argument constructors leave partID null, so responses go through
        // the handler without a part.
        super(a_nWidth);
        zones = new Vector();
        lastLocation = new Point(0, 0);
        choices = new Vector();
    }

    /***************************************************************************
     * Description: Parameterised Constructor
     *
     * @param a_nWidth
     *            of the Zone Choice Draw
     * @param a_partID
     *            of the Zone Choice Draw
     * @throws DisplayException
     *             if there is problem setting the width of the Zone Choice
     *             Draw
     **************************************************************************/

    public ZoneChoiceDraw(int a_nWidth, String a_partID) throws DisplayException {
        super(a_nWidth);
        zones = new Vector();
        lastLocation = new Point(0, 0);
        choices = new Vector();
        partID = a_partID;
    }

    /**
     * Overriden public member function to add zone pressed listener to the
     * parent pane
     */
    @Override
    public void setParentPanel(JComponent a_parentPane) {
        super.setParentPanel(a_parentPane);

        // Add the mouse class as a listener to the panel on which the zone is
        // drawn
        getParentPane().addMouseListener(new ZonePressListener());
    }

    /**
     * Returns the zones as the response objects.
     */
    @Override
    public Vector getResponseObjects() {
        return zones;
    }

    /**
     * Overriden public member function of the parent for resetting the
     * drawarea
     */
    @Override
    public void resetDrawArea() {

        // Invoke the parent class function of the base object to remove the
        // elements
        super.resetDrawArea();

        // Remove all the elements of zones
        zones.removeAllElements();

        // Remove all the elements of choices
        choices.removeAllElements();

        // New zones start unshifted, so the origin starts again from zero
        lastLocation = new Point(0, 0);

        // Remove the set response listener from the response handler
        getRootDrawArea().getResponseHandler().removeSetResponseListener(this, partID);
    }

    /**
     * Overriden public member function to draw the zones on the screen
     *
     * @param a_gContext
     *            Graphics context for drawing
     */
    @Override
    public void draw(Graphics a_gContext) {

        Point ptImage;
        Zone currentZone = null;

        // Return if the drawing cannot take place
        if (!canDraw()) {
            return;
        }

        // Invoke the parent to draw its items on the screen
        super.draw(a_gContext);

        /*
         * Retrieve the origin of the graph in the parent context.
         */
        ptImage = graphDraw.getGraphBounds().getLocation();

        /*
         * Get an iterator to the set of zones.
         */
        Iterator iter = zones.iterator();

        /*
         * Draw the zones keeping in mind the graph offset changes.
         */

        while (iter.hasNext()) {

            /*
             * Current working zone.
             */
            currentZone = (Zone) iter.next();

            /*
             * Check the graph offset against the last location.
             */
            if (!lastLocation.equals(ptImage)) {

                /*
                 * If there is a change part then change the zone. The zone
                 * class has the necessary infrastructure to handle the offset
                 * changes.
                 */
                currentZone.setOffset(ptImage.x - lastLocation.x, ptImage.y - lastLocation.y);
            }
            /*
             * Draw the zone.
             */
            currentZone.draw(a_gContext);
        }

        /*
         * Remember the last location.
         */
        lastLocation = ptImage;

    }

    /**
     * Overriden public member function to execute the parent class
     * instruction into the ZoneChoiceDraw function
     *
     * @param a_objInstruction
     *            instruction to execute
     */
    @Override
    public void executeInstruction(InstructionBase a_objInstruction) throws DisplayException {

        Vector vecSubInstData;

        // Store the instruction given to this function. This instruction is
        // later to be retrieved for processing
        setInstruction(a_objInstruction);

        // Invoke the base class to get the sub instruction for zone choice
        vecSubInstData = a_objInstruction.getInstructionData();

        if (vecSubInstData != null && vecSubInstData.size() > 0) {
            // Access base class function to execute the sub instruction
            // execution into this respective item draw classes
            executeSubInstructions(vecSubInstData);
        }

        // Add the set response listener with the partID if this
        // ZoneChoiceDraw is inside a multiple part, and without the partID
        // otherwise
        if (partID != null) {
            // Registration matches the removal in resetDrawArea, which always passes partID,
            // including null.
            getRootDrawArea().getResponseHandler().addSetResponseListener(this, partID);
        } else {
            getRootDrawArea().getResponseHandler().addSetResponseListener(this);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.synorel.iset.isetdisplayer.ChoiceListDraw#executeSubInstruction(org.synorel.
     * iset.instructionset.InstructionBase)
     */
    @Override
    public void executeSubInstruction(InstructionBase a_objInstruction) throws DisplayException {

        AxisLabelDraw labelCon;
        Zone tmpZone;
        Vector points;
        ZoneChoice currentChoice;

        // Get the instructiontask
        int nInstTask = a_objInstruction.getInstructionTask();

        // Type cast the objInstruction
        ZoneData choiceData = (ZoneData) getInstruction();

        switch (nInstTask) {
        /*
         * Instruction for zone choice,
         */
        case PAINT_ZONE_CHOICE:
            // Zone choice

            currentChoice = (ZoneChoice) a_objInstruction;

            /*
             * Keep the choice for the duplicate id check.
             */
            choices.add(currentChoice);

            // Get the zone points for current zone being retrieved
            points = currentChoice.getZonePoints();

            // Create the zone object
            tmpZone = new Zone(getParentPane());

            // Needed by the invert action, which asks this object for the graph image.
            tmpZone.setZoneParent(this);

            // Check the zone label string value and create the label accordinly
            if (currentChoice.getLabel() != null) {

                // Create the label for the parent pane
                labelCon = new AxisLabelDraw();

                // Set itself as the parent for the objects created.
                labelCon.setParentDrawArea(this);

                // Transfer the same parent pane value as the ZoneChoiceDraw to
                // LabelConatiner
                labelCon.setParentPanel(getParentPane());

                // Invoke the function to create the label object
                labelCon.executeInstruction(currentChoice.getLabel());

                // Set the alignment of the label
                labelCon.setAlignment(8);

                // Assign the same to tmpZone
                tmpZone.setLabel(labelCon);
            }

            tmpZone.setLabelPoint(currentChoice.getLabelPoint());

            tmpZone.setId(currentChoice.getZoneId());

            // Check here for if the preselect is available and based on it
            // initialise the proper propoerties for the Zone
            if (currentChoice.isPreSelectedChoice()) {
                // Set the mark the zone as pre select zone
                tmpZone.setPreSelectZone(true);
                // Set the outline width
                tmpZone.setOutLineWidth(choiceData.getPreSelectOutlineWidth());
                // Set the zone action as defined by the instruction
                tmpZone.setActionType(choiceData.getPreSelZoneAction());
                // Set the outline color
                tmpZone.setDrawColor(choiceData.getPreSelOutLineColor());
                // Set the shade color
                tmpZone.setFillColor(choiceData.getPreSelShadeColor());

            } else {
                // Set the outline width
                tmpZone.setOutLineWidth(choiceData.getOutLineWidth());
                // Set the zone action as defined by the instruction
                tmpZone.setActionType(choiceData.getZoneAction());
                // Set the outline color
                tmpZone.setDrawColor(choiceData.getOutLineColor());
                // Set the shade color
                tmpZone.setFillColor(choiceData.getShadeColor());
            }

            // Mark if the current zone is selectable or not as set by the
            // instruction
            tmpZone.setSelectable(currentChoice.isSelectable());

            // Check for if there is a need to set the default outline for the
            // zone
            if (choiceData.isDefOutLine()) {
                // Enable the default out line
                tmpZone.setDefOutLine(true);
                // Zones only turn the default outline on; they never turn it off.
                tmpZone.setDefOutLineWidth(choiceData.getDefOutlineWidth());
                tmpZone.setDefOutLineColor(choiceData.getDefOutLineColor());
            }

            // Set the points of the zone
            tmpZone.setPoints(points);

            // Add the zone to the zone collection
            zones.add(tmpZone);

            break;
        case PAINT_GRAPHIC:
            // Picture

            /*
             * Calculate the width of the graph and draw it.
             */
            graphDraw = new GraphicDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());

            // Set the parent panel
            graphDraw.setParentPanel(getParentPane());

            // self as the parent
            graphDraw.setParentDrawArea(this);

            // Execute the given instruction
            graphDraw.executeInstruction(a_objInstruction);

            // Add to the Draw Objects
            getDrawObjects().add(graphDraw);

            // The picture is added to the draw objects so super.draw paints it under the zones.
            break;
        default:
            throw new DisplayException("Unknown Instruction");
        }

        // Sufficient checks for the zone points business cannot be made until
        // both the
        // zone choice properties AND the points for the zone, have been
        // obtained.

        // Check for duplicate Zone Ids
        checkDuplicateZoneIds();
    }

    /**
     * Private Function to check for duplicate Zone Ids
     *
     * @throws DisplayException
     *             if two zone choices share the same id
     */
    private void checkDuplicateZoneIds() throws DisplayException {
        int nChoiceID;
        int nCurrentIndex, nInnerCountIndex;
        ZoneChoice currentChoice;
        ZoneChoice otherChoice;
        int nNumberOfChoices = choices.size();

        for (nCurrentIndex = 0; nCurrentIndex < nNumberOfChoices; nCurrentIndex++) {
            currentChoice = ((ZoneChoice) choices.get(nCurrentIndex));
            nChoiceID = currentChoice.getZoneId();
            for (nInnerCountIndex = nCurrentIndex + 1; nInnerCountIndex < nNumberOfChoices; nInnerCountIndex++) {
                otherChoice = ((ZoneChoice) choices.get(nInnerCountIndex));
                if (nChoiceID == otherChoice.getZoneId()) {
                    // The positions in the message start at one and follow the order the choices
                    // were added.
                    throw new DisplayException("Same numeric identifier for the Zone Choices: " + nChoiceID
                            + " assigned for " + " " + "[" + (nCurrentIndex + 1) + "]" + "and " + "["
                            + (nInnerCountIndex + 1) + "]");
                }
            }
        }

    }

    /**
     * Inner Class for handling the zone pressed action
     *
     */
    class ZonePressListener extends MouseAdapter {

        /*
         * (non-Javadoc)
         *
         * @see
         * java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent ev) {
            Iterator inst;
            Zone currentChoice;

            /*
             * Get an iterator to traverse through our zones.
             */
            inst = zones.iterator();

            /*
             * Traverse through the zones and report the pressed zone to the
             * response handler.
             */
            while (inst.hasNext()) {

                // Zones are checked in the order they were added; the first one containing the
                // point that can change state is reported.
                currentChoice = (Zone) inst.next();

                /*
                 * Check whether the point is contained in the zone.
                 */
                if (currentChoice.contains(ev.getPoint())) {
                    /*
                     * Report the zone only if its state can be changed.
                     */
                    if (currentChoice.canChangeState()) {
                        // Check for partID exists to
                        // checking on the current zone choices are present in the multiple part
                        // or outside
                        // if partID exists, it is inside the multiple part, otherwise outside
                        // the multiple part.
                        if (partID != null) {
                            // Notify responsechanged event of the particular zone choice
                            // which is clicked in the multiple part along with the partID
                            getRootDrawArea().getResponseHandler().userResponseChanged(
                                    Integer.valueOf(currentChoice.getId()), partID, 0);
                        } else {
                            // Notify responsechanged event of the particular zone choice
                            // which is clicked outside the multiple part
                            getRootDrawArea().getResponseHandler().userResponseChanged(
                                    Integer.valueOf(currentChoice.getId()));
                        }
                        // Stops after one report so overlapping zones do not all toggle from one
                        // press.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Public function that is used to return the buffered image of the graph.
     *
     * @return Buffered Image of the graph
     */
    public BufferedImage getBufferedImage() {

        // Needs a picture instruction to have run first; otherwise graphDraw is null.
        return (BufferedImage) graphDraw.getInvertedImage();

    }

}

package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.NumericEntryPositionData;

/**
 *
 * <pre>
 *
 * A Numeric Entry component positioned based on the Graphic inside which it is drawn.
 *
 * </pre>
 *
 *
 *
 */

public class NumericEntryPositionDraw extends ItemDraw implements NumericTextField.DataChangeListener, ResponseChangeListener {

    private NumericTextField textField;

    private GraphicDraw graphic;

    private Vector<Point> points;

    private NumericEntryPositionData positionData;

    private String partID;

    /**
     * Constructs the NumericEntryPositionDraw class with the point information
     *
     * @param points
     *            point information
     */
    public NumericEntryPositionDraw(Vector<Point> points, String partID) {
        this.points = points;
        // Fixed at construction, so listener registration and removal always use the same key.
        this.partID = partID; // Currently being set only here

    }

    /**
     * @return null String
     */
    public String getVoiceText() {
        return null;
    }

    /**
     * @param text
     * @see org.synorel.iset.isetdisplayer.NumericTextField.DataChangeListener#dataModified(java.lang.String)
     */
    public void dataModified(String text) {

        if (partID != null)
            getRootDrawArea().getResponseHandler().userResponseChanged(
                    new Object[] { new Integer(positionData.getNumericIdentifier() - 1), text }, partID, 0);
        else
            getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] { new Integer(positionData.getNumericIdentifier() - 1), text });
    }

    /**
     * @param response
     * @see org.synorel.iset.isetdisplayer.ResponseChangeListener#responseChanged(org.synorel.iset.common.ItemResponse)
     */
    public void responseChanged(ItemResponse response) {
        GenericItemResponse itemResponse = (GenericItemResponse) response;
        String responseText = null;
        if (itemResponse.isValidResponseIndex(positionData.getNumericIdentifier() - 1)) {
            responseText = itemResponse.getResponse(positionData.getNumericIdentifier() - 1);
            if (responseText != null) {
                try {
                    // a single blank is kept as is, anything else is trimmed
                    if (!(responseText == null || responseText.equals(" "))) {
                      responseText = responseText.trim();
                    }

                    textField.setResponse(responseText);
                } catch (DisplayException e) {
                    throw new RuntimeException("Error while setting the response ", e);
                }
            }
        }
    }

    /**
     * Draws the component in location based on the information received.
     *
     * @param g
     *            graphics object
     */
    public void draw(Graphics g) {

        // Points 0, 1 and 2 give the top-left corner, the top-right corner and a point on the
        // bottom edge. With (10,5), (60,5) and (60,25), the field is 50 by 20, offset by the
        // graphic's origin.
        int x = points.get(0).x; // x coordinate
        int y = points.get(0).y; // y coordinate
        int width = points.get(1).x - points.get(0).x;
        int height = points.get(2).y - points.get(1).y;

        textField.setBounds(graphic.getBounds().x + x, y + graphic.getBounds().y, width, height);

        if (getRootDrawArea().getResponseHandler().isResponseLocked()) {
            textField.setEditable(false);
        }

        // move the caret to the end of the text when the field gains focus
        textField.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                textField.setCaretPosition(textField.getDocument().getLength());
            }

            public void focusLost(FocusEvent e) {
                // do nothing
            }

        });

    }

    /**
     * Executes the instruction object. It is responsible for creating the NumericEntry Component
     */
    @Override
    public void executeInstruction(InstructionBase instruction) {
        setInstruction(instruction);

        positionData = (NumericEntryPositionData) instruction;

        textField = new NumericTextField(positionData.getNumberOfDigits(), positionData.isSignedFlag(), positionData.isDecimalsAllowed(),
                positionData.isFractionAllowed(), positionData.isLeadingZero(), positionData.isCommaInserted());
        // Marks this as a position-based entry rather than a normal numeric entry.
        textField.setNumericEntryDraw(true); // Adding flag to differentiate between
        // normal and position based numeric entry
        textField.setFont(positionData.getFont());
        textField.setForeground(positionData.getForeColor());
        textField.setBackground(positionData.getBackColor());

        getParentPane().add(textField);

        if (partID != null)
            getRootDrawArea().getResponseHandler().addSetResponseListener(this, partID);
        else
            getRootDrawArea().getResponseHandler().addSetResponseListener(this);

        textField.setDataChangeListener(this);

        textField.setName("NumericEntry" + positionData.getNumericIdentifier());

        // report whether the user is allowed to transfer the response
        getRootDrawArea().instruction(14, new Boolean(positionData.isCalcTransferAllowed())); // listen to response

    }

    /**
     * Sets the graphic draw
     *
     * @param graphic
     */
    public void setGraphic(GraphicDraw graphic) {
        this.graphic = graphic;

    }

    /**
     * Resets the NumericEntry and prepares it for reuse
     */
    @Override
    public void resetDrawArea() {
        textField.setEditable(true);
        getParentPane().remove(textField);
        // The partID is null for non-composite items, so this takes the plain-removal path.
        if (partID != null)
            getRootDrawArea().getResponseHandler().removeSetResponseListener(this, partID);
        else
            getRootDrawArea().getResponseHandler().removeSetResponseListener(this);
        textField.setDataChangeListener(null);
        getRootDrawArea().instruction(14, new Boolean(false)); // listen to response
    }

}

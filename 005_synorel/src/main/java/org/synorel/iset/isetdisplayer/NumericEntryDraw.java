package org.synorel.iset.isetdisplayer;

import java.awt.FontMetrics;
import java.awt.Graphics;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.NumericEntryData;

/**
 *
 * <pre>
 *
 * Creates a Numeric Entry Component. As a DataChangeListener its dataModified method
 * is invoked whenever the text of the numeric field changes.
 *
 * </pre>
 *
 *
 */

public class NumericEntryDraw extends ItemDraw implements NumericTextField.DataChangeListener, ResponseChangeListener {

    /**
     * The main numeric text field object
     */
    private NumericTextField textField;

    /**
     * The numeric entrydata object
     */
    private NumericEntryData entryData;

    private String compositePartID;

    public NumericEntryDraw() {

    }

    /**
     * Resets the member variables and prepares the graphics object free for reuse.
     */
    @Override
    public void resetDrawArea() {
        // Make the numeric entry editable for the next instruction
        textField.setEditable(true);
        // The field is removed from the parent and detached from the handler, so reusing the
        // object does not leave a stale field or listener behind.
        getParentPane().remove(textField);
        // Composite handlers keep listeners per part, so removal has to use the same part ID that
        // was used when registering.
        if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler ||
            getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler) {
            getRootDrawArea().getResponseHandler().removeSetResponseListener(this, compositePartID);
        } else {
            getRootDrawArea().getResponseHandler().removeSetResponseListener(this);
        }

        textField.setDataChangeListener(null);
        // Response transfer is turned off while no entry is shown.
        getRootDrawArea().instruction(14, new Boolean(false)); // listen to response
    }

    /**
     * Gets the width of the draw object
     *
     * @return the working width
     */
    public int getDrawAreaWidth() {
        return textField.getPreferredSize().width;

    }

    /**
     * Gets the height of the draw object
     *
     * @return the working height
     */
    public int getDrawAreaHeight() {
        return textField.getPreferredSize().height;
    }

    /**
     * Executes the instruction object.
     */

    @Override
    public void executeInstruction(InstructionBase instruction) {
        setInstruction(instruction);

        entryData = (NumericEntryData) instruction;

        // A new field is made on every execute; resetDrawArea has to run first, or the earlier
        // field stays in the parent.
        textField = new NumericTextField(entryData.getNumberOfDigits(), entryData.getSignedFlag(), entryData.getDecimalsAllowed(),
                entryData.getFractionAllowed(), entryData.getLeadingZeroesAllowed(), entryData.getCommasInserted());
        textField.setFont(entryData.getFont());
        textField.setForeground(entryData.getForeColor());
        textField.setBackground(entryData.getBackColor());

        getParentPane().add(textField);
        // Registration must match the call in resetDrawArea: keyed by part ID when composite,
        // plain otherwise.
        if (compositePartID != null)
            getRootDrawArea().getResponseHandler().addSetResponseListener(this, compositePartID);
        else
            getRootDrawArea().getResponseHandler().addSetResponseListener(this);
        textField.setDataChangeListener(this);
        textField.setName("NumericEntry" + entryData.getNumericID());

        // report whether the response may be transferred
        getRootDrawArea().instruction(14, new Boolean(entryData.isTransferAllowed())); // listen to response

    }

    /**
     * Gets the current text
     * @return text
     */
    public String getVoiceText() {
        return textField.getText();
    }

    /**
     * Returns the location in height from the top of the numeric entry where the baseline text runs through
     */
    public int getAscent() {
        int baseline = 0;
        FontMetrics fm = getParentPane().getFontMetrics(entryData.getFont());

        // Any baseline position other than 16001 or 16003 gives a baseline of 0.
        switch (entryData.getBaseLinePosition()) {
        case 16001: // top
            // font ascent below the top inset of the text field
            baseline = fm.getAscent() + textField.getInsets().top;
            break;
        case 16003: // bottom
            baseline = getDrawAreaHeight();
            break;
        }

        return baseline;

    }

    /**
     * Gets the descent of the component.
     *
     * @return the descent height
     */
    public int getDescent() {
        // With a bottom baseline the descent is 0.
        return getDrawAreaHeight() - getAscent();
    }

    /**
     * This method is called in the paint method of ItemDrawArea. It just displays a text box.
     *
     * @param g
     *            graphics object
     */
    public void draw(Graphics g) {
        textField.setBounds(getPtStartPoint().x, getPtStartPoint().y, getDrawAreaWidth(), getDrawAreaHeight());
        // a locked response can no longer be edited
        if(getRootDrawArea().getResponseHandler().isResponseLocked()) {
            textField.setEditable(false);
        }

    }

    /**
     * @param text
     * @see org.synorel.iset.isetdisplayer.NumericTextField.DataChangeListener#dataModified(java.lang.String)
     */
    public void dataModified(String text) {

        if (compositePartID != null)
            getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] { new Integer(entryData.getNumericID() - 1), text },
                    compositePartID, 0);
        else
            getRootDrawArea().getResponseHandler().userResponseChanged(new Object[] { new Integer(entryData.getNumericID() - 1), text });
    }

    /**
     * @param response
     * @see org.synorel.iset.isetdisplayer.ResponseChangeListener#responseChanged(org.synorel.iset.common.ItemResponse)
     */
    public void responseChanged(ItemResponse response) {
        GenericItemResponse itemResponse = (GenericItemResponse) response;
        String responseText = null;
        // An index the response does not hold yet is skipped, so the field keeps its current text.
        if (itemResponse.isValidResponseIndex(entryData.getNumericID() - 1)) {
            responseText = itemResponse.getResponse(entryData.getNumericID() - 1);
            if (responseText != null) {
                try {
                    textField.setResponse(responseText);
                } catch (DisplayException e) {
                    throw new RuntimeException("Error while setting the response ", e);
                }
            }
        }
    }

    /**
     * Set composite part ID.
     *
     * @param compositePartID id of the composite item
     */
    public void setCompositePartID(String compositePartID) {
        this.compositePartID = compositePartID;

    }

}

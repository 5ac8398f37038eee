/*
 * Carries client instruction type 1029, which holds one checkResponse flag, false by default,
 * settable at construction or through the setter.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class MoveToPreviousItem extends ClientInstructionBase {
    private static final long serialVersionUID = 4739941211088928331L;
    private boolean checkResponse;
    
    public MoveToPreviousItem() {
	}

    /**
     * Sets checkResponse directly; without this argument the flag stays false.
     */
    public MoveToPreviousItem(boolean checkResponse) {
        this.checkResponse = checkResponse;
    }

    public boolean isCheckResponse() {
        return checkResponse;
    }
    public void setCheckResponse(boolean checkResponse) {
        this.checkResponse = checkResponse;
    }
    public int getType() {
        return 1029;
    }
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("\t").append("checkResponse = " + checkResponse).append("\n");
        return xmlBuffer.toString();
    }
}

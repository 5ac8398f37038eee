/*
 * Carries client instruction type 1045, which has the same checkResponse flag and text form as
 * MoveToNextItem under its own type code.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class MoveToNextItemWait extends ClientInstructionBase {
    private static final long serialVersionUID = -6193584672926042066L;
    private boolean checkResponse;

    public MoveToNextItemWait() {
    }

    /**
     * Sets the flag at construction; setCheckResponse can change it afterwards.
     */
    public MoveToNextItemWait(boolean checkResponse) {
        this.checkResponse = checkResponse;
    }
    public boolean isCheckResponse() {
        return checkResponse;
    }
    public void setCheckResponse(boolean checkResponse) {
        this.checkResponse = checkResponse;
    }
    public int getType() {
        return 1045;
    }
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("\t").append("checkResponse = " + checkResponse).append("\n");
        return xmlBuffer.toString();
    }
}

/*
 * Carries client instruction type 1042, which has no fields; its text form is an empty string.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplaySelectedReviewItem extends ClientInstructionBase {

    private static final long serialVersionUID = -3090691978196105294L;

    public DisplaySelectedReviewItem() {
    }
    public int getType() {
        return 1042;
    }
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        return xmlBuffer.toString();
    }
}

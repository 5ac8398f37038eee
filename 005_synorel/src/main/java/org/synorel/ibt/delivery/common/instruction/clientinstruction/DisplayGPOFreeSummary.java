package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the free score summary of a GPO test.
 */
public class DisplayGPOFreeSummary extends Displayable {

    private static final long serialVersionUID = 1L;

    public DisplayGPOFreeSummary() {
    }

    public int getType() {
        return 1082;
    }

    public String myToString() {
        return "";
    }
}

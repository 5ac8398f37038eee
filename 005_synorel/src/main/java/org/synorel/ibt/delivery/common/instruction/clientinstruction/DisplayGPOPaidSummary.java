package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the paid score summary of a GPO test.
 */
public class DisplayGPOPaidSummary extends Displayable {

    private static final long serialVersionUID = 1L;

    public DisplayGPOPaidSummary() {
    }

    public int getType() {
        return 1083;
    }

    public String myToString() {
        return "";
    }
}

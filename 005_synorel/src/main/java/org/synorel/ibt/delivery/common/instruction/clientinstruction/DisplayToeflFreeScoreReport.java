package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the free score report of a TOEFL test.
 */
public class DisplayToeflFreeScoreReport extends Displayable {

    private static final long serialVersionUID = 1L;

    public DisplayToeflFreeScoreReport() {
    }

    public int getType() {
        return 1084;
    }

    public String myToString() {
        return "";
    }
}

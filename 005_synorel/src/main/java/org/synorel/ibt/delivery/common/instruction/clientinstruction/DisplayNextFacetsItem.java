package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to move on to the next item of a FACETS section.
 */
public class DisplayNextFacetsItem extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public DisplayNextFacetsItem() {
    }

    public int getType() {
        return 1081;
    }

    public String myToString() {
        return "";
    }
}

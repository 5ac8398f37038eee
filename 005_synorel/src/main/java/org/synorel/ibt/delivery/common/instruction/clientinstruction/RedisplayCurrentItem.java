package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to display the current item again.
 */
public class RedisplayCurrentItem extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public RedisplayCurrentItem() {
    }

    public int getType() {
        return 1031;
    }

    public String myToString() {
        return "";
    }
}

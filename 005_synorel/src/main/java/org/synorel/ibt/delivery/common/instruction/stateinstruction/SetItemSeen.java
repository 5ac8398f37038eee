/*
 * Carries a single boolean item-seen flag in a state instruction with type code 3008.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

public class SetItemSeen extends StateInstructionBase {

    private static final long serialVersionUID = 6273878487056187651L;
    private boolean itemSeen;

    public SetItemSeen(boolean itemSeen) {
        this.itemSeen = itemSeen;
    }
    
    /**
     * Leaves itemSeen at false, the Java default for boolean.
     */
    public SetItemSeen() {
    }

    @Override
    public int getType() {
        return 3008;
    }

    public boolean isItemSeen() {
        return itemSeen;
    }

    @Override
    public String myServerInstructionToString() {
        // Produces one tab-indented name = value line.
        return "\titemSeen = " + itemSeen + "\n";
    }   
}

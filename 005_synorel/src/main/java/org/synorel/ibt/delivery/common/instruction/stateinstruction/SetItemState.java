/*
 * Carries an item state as bytes in a state instruction with type code 3029. It also has a
 * separate text field, exposed through getItemStateStr.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

public class SetItemState extends StateInstructionBase {

    private static final long serialVersionUID = -4986294415890775581L;
    private byte[] itemState;

    public SetItemState(byte[] itemState) {
        this.itemState = itemState;
    }
    
    /**
     * Leaves itemState null, which myServerInstructionToString reports as null.
     */
    public SetItemState() {
    }

    @Override
    public int getType() {
        return 3029;
    }

    public byte[] getItemState() {
        return itemState;
    }

    /** the item state as text, if the client sends one */
    private String itemStateStr;

    public String getItemStateStr() {
        return itemStateStr;
    }

    @Override
    public String myServerInstructionToString() {
        // The text field is never printed; only the byte field decides which line is returned.
        if (itemState != null) {
            return "\titemState = bytes {" + itemState + "}\n";
        } else {
            return "\titemState = null\n";
        }
    }
}

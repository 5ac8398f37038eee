/*
 * Carries an item response in a state instruction with type code 3007. It holds two independent
 * forms: raw bytes, set by the byte constructor or setResponse, and an ItemResponse object, set
 * through setItemResponseObject. Setting one form never updates the other.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.iset.common.ItemResponse;

public class SetItemResponse extends StateInstructionBase {

    private static final long serialVersionUID = 7495504012830576853L;
    private byte[] response;
    private ItemResponse responseObj;

    public SetItemResponse(byte[] response) {
        this.response = response;
    }
    
    /**
     * Leaves both the bytes and the object null until a setter fills them.
     */
    public SetItemResponse() {
    }

    public ItemResponse getItemResponseObject() {
        return this.responseObj;
    }
    
    public void setItemResponseObject(ItemResponse response) {
        this.responseObj = response;
    }
    
    @Override
    public int getType() {
        // Fixed code identifying this instruction kind; each instruction class shown here returns
        // its own number.
        return 3007;
    }

    public byte[] getResponse() {
        return response;
    }

    @Override
    public String myServerInstructionToString() {
        // Only the byte field is checked, so the line reads null whenever no bytes were set, even
        // if responseObj holds a value.
        if (response != null) {
            return "\tresponse = bytes {" + response + "}\n";
        } else {
            return "\tresponse = null\n";
        }
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }
}

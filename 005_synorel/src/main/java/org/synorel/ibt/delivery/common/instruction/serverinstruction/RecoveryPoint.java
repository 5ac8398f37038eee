package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 * Field-less instruction with type code 2031.
 */
public class RecoveryPoint extends ServerInstructionBase {
    private static final long serialVersionUID = 8733842360977285759L;

    @Override
    public int getType() {
        return 2031;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }

}

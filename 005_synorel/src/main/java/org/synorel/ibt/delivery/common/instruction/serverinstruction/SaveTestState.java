/*
 * An instruction with no fields, type code 2030 and an empty text form.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class SaveTestState extends ServerInstructionBase {
    private static final long serialVersionUID = -7180065071441757560L;

    @Override
    public int getType() {
        return 2030;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }
}

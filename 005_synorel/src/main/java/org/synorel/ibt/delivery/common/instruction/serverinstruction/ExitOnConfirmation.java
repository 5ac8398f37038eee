/*
 * An instruction with no fields that returns type code 2020 and an empty text form.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class ExitOnConfirmation extends ServerInstructionBase {
    private static final long serialVersionUID = -4010105967271622267L;

    @Override
    public int getType() {
        return 2020;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }
}

/*
 * A send-immediately instruction with no fields and type code 2029, whose text form is its own
 * fixed name.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class AcceptCLEPPolicy extends SendImmediatelyServerInstruction {
    private static final long serialVersionUID = -6187538095857410671L;

    // ServerInstruction
    @Override
    public int getType() {
        return 2029;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "AcceptCLEPPolicy";
    }
}

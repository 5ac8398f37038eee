/*
 * A send-immediately instruction with type code 2028 that carries a policy screen number. The
 * number is zero after the no-argument constructor.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class RejectCLEPPolicy extends SendImmediatelyServerInstruction {
    private static final long serialVersionUID = -671620079670950316L;
    
    // Fields.
    private int policyScreenNum;
    
    public RejectCLEPPolicy(int policyScreenNum) {
        this.policyScreenNum = policyScreenNum;
    }
    
    public RejectCLEPPolicy() {
    }
    
    public int getPolicyScreenNum() {
        return policyScreenNum;
    }

    // ServerInstruction
    @Override
    public int getType() {
        return 2028;
    }

    @Override
    public String myServerInstructionToString() {
        // The text form is the bare number with no label or newline, so screen 3 prints as "3".
        return String.valueOf(policyScreenNum);
    }
}

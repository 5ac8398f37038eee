/*
 * A send-immediately instruction with type code 2021 and an optional sub-status string, which is
 * null after the no-argument constructor. Its text form is empty, so the sub-status never appears
 * there.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class ClientEnded extends SendImmediatelyServerInstruction {
    private static final long serialVersionUID = -1720374342529376896L;

    @Override
    public int getType() {
        return 2021;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }

    /** Why the client ended, when it tells. */
    private String subStatus;

    public ClientEnded() {
    }

    public ClientEnded(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getSubStatus() {
        return subStatus;
    }
}

/*
 * Carries one action string, which only the one-argument constructor sets. The no-argument form
 * leaves it null.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class ClientAction extends ServerInstructionBase {
    private static final long serialVersionUID = 7693567312806666052L;
    
    // Fields.
    private String action;
    
    public ClientAction(String action) {
        this.action = action;
    }

    public ClientAction() {
    }

    // ServerInstruction
    @Override
    public int getType() {
        return 2007;
    }

    /**
     * @return Returns the action.
     */
    public String getAction() {
        return action;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        // StringBuffer.append writes an unset action as the literal text null.
        b.append("\taction = ").append(action).append("\n");
        return b.toString();
    }
    
}

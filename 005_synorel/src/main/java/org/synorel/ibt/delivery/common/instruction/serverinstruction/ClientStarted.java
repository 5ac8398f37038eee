package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;

/**
 * Announces a client start together with its start parameters.
 */
public class ClientStarted extends ServerInstructionBase {
    private static final long serialVersionUID = 3992792095570251824L;
    
    // Fields.
    private IbtStartParameters startParams;
    
    public ClientStarted(IbtStartParameters startParams) {
        this.startParams = startParams;
    }

    public ClientStarted() {
    }
    
    // ServerInstruction.
    @Override
    public int getType() {
        return 2004;
    }
    
    /**
     * @return Returns the startParams.
     */
    public IbtStartParameters getStartParams() {
        return startParams;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        // Each newline in the parameters' text gets an extra tab so nested lines stay indented
        // under this field; trim removes the leading and trailing whitespace this leaves.
        b.append("\tstartParams = ")
                .append(startParams == null 
                        ? "null" 
                        : startParams.toString().replaceAll("\n", "\n\t").trim())
                .append("\n");
        return b.toString();
    }
}

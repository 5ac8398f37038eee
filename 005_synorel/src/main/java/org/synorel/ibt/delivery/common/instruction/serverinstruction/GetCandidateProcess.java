/*
 * Carries IbtStartParameters fixed at construction, which are null after the no-argument
 * constructor. Its type code is 2014.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;

public class GetCandidateProcess extends ServerInstructionBase {
    private static final long serialVersionUID = -4323602849271117515L;
    
    // Fields.
    private IbtStartParameters startParams;
    
    public GetCandidateProcess(IbtStartParameters startParams) {
        this.startParams = startParams;
    }
    
    public GetCandidateProcess() {
    }

    @Override
    public int getType() {
        return 2014;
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
        b.append("\tstartParams = ")
                .append(startParams == null 
                        ? "null" 
                        : startParams.toString().replaceAll("\n", "\n\t").trim())
                .append("\n");
        return b.toString();
    }
}

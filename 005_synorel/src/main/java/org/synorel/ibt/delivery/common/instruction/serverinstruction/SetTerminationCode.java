/*
 * Carries a single string code, set by the constructor and exposed through getCode, plus a
 * constant type code. When built with the no-argument constructor, the code stays null and the
 * debug text shows "code = null".
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class SetTerminationCode extends ServerInstructionBase {

    private static final long serialVersionUID = 9160038062245477946L;
    private String code;

    /**
     * Constructor.
     * 
     * @param code
     */
    public SetTerminationCode(String code) {
        this.code = code;
    }
    
    public SetTerminationCode() {
        
    }

    public int getType() {
        return 2012;
    }

    public String getCode() {
        return this.code;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\tcode = ").append(this.code).append("\n");

        return sb.toString();
    }
}

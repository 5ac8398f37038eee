/*
 * A send-immediately instruction with no fields, type code 2002 and an empty text form.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class ScoreData extends SendImmediatelyServerInstruction {
    private static final long serialVersionUID = 201805083379135777L;

    @Override
    public int getType() {
        return 2002;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }
}

/*
 * An instruction with no fields, type code 2027 and an empty text form.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class BreakLockTimeExpired extends ServerInstructionBase {
    @Override
    public int getType() {
        return 2027;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }
}

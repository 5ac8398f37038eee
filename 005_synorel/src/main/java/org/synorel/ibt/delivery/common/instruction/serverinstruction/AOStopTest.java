/*
 * A server instruction with no fields that returns type code 2011 and an empty text form, so its
 * class and code carry all its meaning.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 *  AOStopTest instructs the client to Stop Test.
 */
public class AOStopTest extends ServerInstructionBase {
    private static final long serialVersionUID = -6868860805363746356L;

    @Override
    public int getType() {
        return 2011;      
    } 
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }
}

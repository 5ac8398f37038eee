/*
 * Groups an array of server instructions into one instruction with type code 2001, tagged with an
 * optional sequence number. The array is kept by reference as passed. The sequence number stays
 * SEQUENCE_NA, which is -1, until it is set.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.util.str.StringHelper;

public class SendBatch extends ServerInstructionBase {
    private static final long serialVersionUID = 9142145522848628217L;
    /**
     * Marks a batch with no sequence number, so a real sequence number must differ from -1 for the
     * two to be told apart.
     */
    public static final int SEQUENCE_NA = -1;
    
    // Fields.
    private int sequenceNumber = SEQUENCE_NA;
    private ServerInstruction[] instructions;
    
    public SendBatch(ServerInstruction[] instructions) {
        this.instructions = instructions;
    }
    
    public SendBatch() {
    }
    
    @Override
    public int getType() {
        return 2001;
    }

    /**
     * @return Returns the sequenceNumber.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @param sequenceNumber The sequenceNumber to set.
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    
    /**
     * @return Returns the instructions.
     */
    public ServerInstruction[] getInstructions() {
        return instructions;
    }
    /**
     * @param instructions The instructions to set.
     */
    public void setInstructions(ServerInstruction[] instructions) {
        this.instructions = instructions;
    }
    
    public boolean isEmpty() {
        // Requires the instructions to be set. A batch from the no-argument constructor has a null
        // array, and this line then throws NullPointerException.
        return instructions.length == 0;
    }

    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\tsequenceNumber = ").append(sequenceNumber).append("\n");
        b.append("\t").append(StringHelper.arrayToString("instructions", instructions)).append("\n");        
        return b.toString();
    }

}

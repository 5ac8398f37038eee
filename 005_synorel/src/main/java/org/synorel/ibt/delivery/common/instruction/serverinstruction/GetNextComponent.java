package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 * Carries three position indices; all default to 0 until their setters are called.
 */
public class GetNextComponent extends SendImmediatelyServerInstruction {
    private static final long serialVersionUID = 3435213295700622701L;
    
    // Fields.
    private int itemIndex;
    private int instructionIndex;
    private int nextDBIndex;

    @Override
    public int getType() {
        // Type code 2015; sent at once because it extends SendImmediatelyServerInstruction.
        return 2015;
    }
    
    /**
     * @return Returns the itemIndex.
     */
    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * @param itemIndex The itemIndex to set.
     */
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
    
    /**
     * @return Returns the instructionIndex.
     */
    public int getInstructionIndex() {
        return instructionIndex;
    }

    /**
     * @param instructionIndex The instructionIndex to set.
     */
    public void setInstructionIndex(int instructionIndex) {
        this.instructionIndex = instructionIndex;
    }
    
    /**
     * @return Returns the nextDBIndex.
     */
    public int getNextDBIndex() {
        return nextDBIndex;
    }

    /**
     * @param nextDBIndex The nextDBIndex to set.
     */
    public void setNextDBIndex(int nextDBIndex) {
        this.nextDBIndex = nextDBIndex;
    }
    
    @Override
    public String myServerInstructionToString() {
        StringBuffer b = new StringBuffer();
        b.append("\titemIndex = ").append(itemIndex).append("\n");
        b.append("\tinstructionIndex = ").append(instructionIndex).append("\n");
        // No trailing newline here, unlike the other lines, so the next text follows directly on
        // the same line.
        b.append("\tnextDBIndex = ").append(nextDBIndex);      
        return b.toString();
	}	
}

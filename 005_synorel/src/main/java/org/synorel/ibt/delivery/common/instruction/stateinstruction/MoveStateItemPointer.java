package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Moves the item number and the instruction pointer that make up the instruction pointer.
 * 
 */
public class MoveStateItemPointer extends SendImmediatelyStateInstruction {

  /** Generated serial version UID */
  private static final long serialVersionUID = -8251255249045698635L;

  /**
   * Zero-based across all items; instructionIndex is zero-based within that item.
   */
  private int itemIndex;
  private int instructionIndex;
  /**
   * Defaults to true, including after the no-argument constructor.
   */
  private boolean executeAfterMove = true;
  
  /**
   * Move the pointer to next instruction  
   * 
   * @param itemIndex The item index to move the instruction pointer to, across all items, zero-based.
   * @param instructionIndex The instruction index to move the instruction pointer to, within the current item, zero-based.
   */
  public MoveStateItemPointer(int itemIndex, int instructionIndex) {
    // Delegates with executeAfterMove set to true.
    this(itemIndex, instructionIndex, true);
  }
 
  /**
   * No-argument constructor.
   */
  public MoveStateItemPointer() {
    
  }

  /**
   * Move the pointer to next instruction 
   * 
   * @param itemIndex The item index to move the instruction pointer to, across all items, zero-based.
   * @param instructionIndex The instruction index to move the instruction pointer to, within the current item, zero-based.
   * @param executeAfterMove <code>false</code> means the move take place after, true means to
   * do it at once
   */
  public MoveStateItemPointer(int itemIndex, int instructionIndex, boolean executeAfterMove) {    
    this.itemIndex = itemIndex;
    this.instructionIndex = instructionIndex;
    this.executeAfterMove = executeAfterMove;
  }
  
  /**
   * Returns the instruction type.
   * @return the instruction type
   */
  @Override
  public int getType() {
    return 3005;
  }
  
  /**
   * Returns the item to be moved to.
   * @return the item index
   */
  public int getItemIndex() {
    return itemIndex;
  }
  
  /**
   * Returns the instruction to be moved to.
   * @return the instruction index
   */
  public int getInstructionIndex() {
    return instructionIndex;
  }
  
  /**
   * Return whether or not intruction should be moved now or after the client processes current instruction.
   * @return true if move is immediate
   */
  public boolean isExecuteAfterMove() {
    return executeAfterMove;
  }

  /**
   * Prints executeAfterMove first, then instructionIndex, then itemIndex.
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\texecuteAfterMove = ").append(executeAfterMove).append("\n");
    buffer.append("\tinstructionIndex = ").append(instructionIndex).append("\n");
    buffer.append("\titemIndex = ").append(itemIndex).append("\n");
    return buffer.toString(); 
  }

}

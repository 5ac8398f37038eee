package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Move the instruction pointer to the specified instruction number of the instruction list within the current item;
 * valid instruction numbers that can be specified are within the current item only.
 * 
 */
public class MoveStateInstructionPointer extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = -7293909216562967856L;
  
  /**
   * Zero-based, and limited to the current item.
   */
  private int instructionIndex;
  /**
   * Defaults to true even when the no-argument constructor is used.
   */
  private boolean executeAfterMove = true;
  
  /**
   * Move the instruction pointer, with executeAfterMove set to true.
   * 
   * @param instructionIndex the instruction index to move the instruction pointer to, within the current item, zero-based.
   */
  public MoveStateInstructionPointer(int instructionIndex) {
    // Delegates so that the default for executeAfterMove is set in one place.
    this(instructionIndex, true);
  }
  
  /**
   * Move the instruction pointer.
   * 
   * @param instructionIndex The instruction index to move the instruction pointer to.
   * @param executeAfterMove <code>false</code> means the move take place after, true means to
   * do it at once 
   */
  public MoveStateInstructionPointer(int instructionIndex, boolean executeAfterMove) {    
    this.instructionIndex = instructionIndex;
    this.executeAfterMove = executeAfterMove;
  }

  /**
   * No-argument constructor.
   */
  public MoveStateInstructionPointer() {
    
  }
  
  /**
   * Type 3006 sets this apart from MoveStateItemPointer (3005), which also moves across items.
   */
  @Override
  public int getType() {    
    return 3006;
  }

  /**
   * @return the instructionIndex
   */
  public int getInstructionIndex() {
    return instructionIndex;
  }

  /**
   * @return the executeAfterMove
   */
  public boolean isExecuteAfterMove() {
    return executeAfterMove;
  }

  @Override
  public String myServerInstructionToString() {
    return "\texecuteAfterMove = " + executeAfterMove + "\n" 
        + "\tinstructionIndex = " + instructionIndex + "\n" ;
  }    
}

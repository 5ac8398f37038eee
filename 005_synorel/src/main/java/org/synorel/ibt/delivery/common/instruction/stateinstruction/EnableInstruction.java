package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * This state instruction enables or disables a range of instructions.
 * 
 */
public class EnableInstruction extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = -4508473885126523948L;

  /**
   * The range bounds are stored as given; neither their order nor their inclusiveness is checked.
   */
  private int startRange;
  private int endRange;
  private int instructionNum;
  /**
   * True enables the instructions in the range; false disables them.
   */
  private boolean enableAction;

  /**
   * Constructor
   * 
   * @param startRange instructions to be enabled/disabled start from this value.
   * @param endRange instructions to be enabled/disabled stop at this value.
   * @param instructionNum instruction number to be enabled/disabled.
   * @param enableAction indicates enabled or disabled.
   */
  public EnableInstruction(int startRange, int endRange, int instructionNum, boolean enableAction) {
    this.startRange = startRange;
    this.endRange = endRange;
    this.instructionNum = instructionNum;
    this.enableAction = enableAction;
  }

  /**
   * No-argument constructor.
   */
  public EnableInstruction() {  
  }
  
  /**
   * Type 3002 sets this apart from EnableInstructionType (3003) and EnableItem (3001).
   */
  @Override
  public int getType() {    
    return 3002;
  }

  /**
   * @return the startRange
   */
  public int getStartRange() {
    return startRange;
  }

  /**
   * @return the endRange
   */
  public int getEndRange() {
    return endRange;
  }

  /**
   * @return the instructionNum
   */
  public int getInstructionNum() {
    return instructionNum;
  }

  /**
   * @return the enableAction
   */
  public boolean isEnabledAction() {
    return enableAction;
  }

  /**
   * Prints enableAction, then the range, then instructionNum. The field order differs from
   * EnableInstructionType.
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\tenableAction = ").append(enableAction).append("\n");
    buffer.append("\tstartRange = ").append(startRange).append("\n");
    buffer.append("\tendRange = ").append(endRange).append("\n");
    buffer.append("\tinstructionNum = ").append(instructionNum).append("\n");
    return buffer.toString(); 
  }
}

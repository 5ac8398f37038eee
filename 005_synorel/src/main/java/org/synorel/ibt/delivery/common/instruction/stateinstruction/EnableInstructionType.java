package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * This state instruction enables or disables a all instructions of a certain type.
 * 
 */
public class EnableInstructionType extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = 6207463311736298385L;

  private int startRange;
  private int endRange;
  /**
   * Only instructions of this type within the range are affected.
   */
  private int instructionType;
  private boolean enableAction;

  /**
   * Constructor
   * 
   * @param startRange instructions to be enabled/disabled start from this value.
   * @param endRange instructions to be enabled/disabled stop at this value.
   * @param instructionType instruction type to be enabled/disabled (only instructions matched with this
   *        instructionType will be enabled/disabled.
   * @param enableAction indicates enabled or disabled.
   */
  public EnableInstructionType(int startRange, int endRange, int instructionType, boolean enableAction) {
    this.startRange = startRange;
    this.endRange = endRange;
    this.instructionType = instructionType;
    this.enableAction = enableAction;
  }
  
  /**
   * No-argument constructor.
   */
  public EnableInstructionType() {
    
  }

  /**
   * Type 3003 sets this apart from EnableInstruction (3002).
   */
  @Override
  public int getType() {    
    return 3003;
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
   * @return the instructionType
   */
  public int getInstructionType() {
    return instructionType;
  }

  /**
   * @return the enableAction
   */
  public boolean isEnabledAction() {
    return enableAction;
  }

  /**
   * Lists the fields in alphabetical order, not in constructor order.
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\tenableAction = ").append(enableAction).append("\n");
    buffer.append("\tendRange = ").append(endRange).append("\n");
    buffer.append("\tinstructionType = ").append(instructionType).append("\n");
    buffer.append("\tstartRange = ").append(startRange).append("\n");
    return buffer.toString(); 
  }
   
}

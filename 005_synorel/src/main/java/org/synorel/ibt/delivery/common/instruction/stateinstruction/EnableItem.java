package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * This state instruction enables or disables a range of items.
 * 
 */
public class EnableItem extends StateInstructionBase {
  /** Generated serial version UID */
  private static final long serialVersionUID = -8744665342843499139L;

  /**
   * Item range bounds, stored without validation.
   */
  private int startRange;
  private int endRange;
  private boolean enableAction;

  /**
   * Constructor
   * 
   * @param startRange items to be enabled/disabled start from this value
   * @param endRange items to be enabled/disabled stop at this value
   * @param enableAction indicates enabled or disabled
   */
  public EnableItem(int startRange, int endRange, boolean enableAction) {
    this.startRange = startRange;
    this.endRange = endRange;
    this.enableAction = enableAction;
  }

  /**
   * No-argument constructor.
   */
  public EnableItem() {
    
  }
  
  /**
   * Type 3001 is the item-level counterpart of EnableInstruction.
   */
  @Override
  public int getType() {    
    return 3001;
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
   * @return the enableAction
   */
  public boolean isEnabledAction() {
    return enableAction;
  }

  /**
   * Fields are printed in alphabetical order.
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\tenableAction = ").append(enableAction).append("\n");
    buffer.append("\tendRange = ").append(endRange).append("\n");
    buffer.append("\tstartRange = ").append(startRange).append("\n");
    return buffer.toString(); 
  }
}

package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Allows the server to set the remaining time.
 * 
 */
public class SetItemRemainingTime extends StateInstructionBase {
  
  /** Generated serial version uid. */
  private static final long serialVersionUID = -9159523095576466802L;
  
  private String componentId;
 
  /**
   * Stored as an int; the getter widens it to long.
   */
  private int timeRemaining;

  /**
   * Constructor to set the remaining time of the component.
   * 
   * @param componentId identification of the component
   * @param timeRemaining time remaining
   */
  public SetItemRemainingTime(String componentId, int timeRemaining) {
    // Neither the component ID nor the time is checked.
    super();
    this.componentId = componentId;
    this.timeRemaining = timeRemaining;
  }
  
  /**
   * No-argument constructor.
   */
  public SetItemRemainingTime() {
    super();
  }
  
  /** {@inheritDoc} */
  @Override
  public int getType() {
    // Type code 3028.
    return 3028;
  }
  
  /**
   * @return The id of the component.
   */
  public String getComponentId() {
    return componentId;
  }
  
  /**
   * @return The remaining time for the component.
   */
  public long getTimeRemaining() {
    // The int widens to long with no loss, so the value range stays that of an int.
    return timeRemaining;
  }

  /**
   * Both fields are printed as given; a null component ID prints "null".
   */
  @Override
  public String myServerInstructionToString() {
    return "\tcomponentId = " + componentId + "\n\ttimeRemaining = " + timeRemaining + "\n";
  }
}

package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Sets the display state of client components.
 */
public class SetDisplayState extends StateInstructionBase {
  /** generated serial version uid */
  private static final long serialVersionUID = -7343499960394025809L;

  /**
   * The byte array is held by reference.
   */
  private byte[] displayState;

  /**
    * Constructor that initializes all fields
    *
    * @param displayState The state of the display components.
    */
  public SetDisplayState(byte[] displayState) {
    super();
    this.displayState = displayState;
  }
  
  /**
   * No-argument constructor.
   */
  public SetDisplayState() {
    
  }
 
  /** 
   * {@inheritDoc}
   */
  @Override
  public int getType() {
    return 3033;
  }
  
  /**
   * Obtains the display state for this state instruction.
   * 
   * @return The display state for this state instruction.
   */
  public byte[] getDisplayState() {
    return displayState;
  }

  /**
   * Concatenating the array prints its default object text, not its contents.
   */
  @Override
  public String myServerInstructionToString() {
    if (displayState != null) {
      return "\tdisplayState = bytes {" + displayState + "}\n"; 
    } else {
      return "\tdisplayState = null\n";
    }
  }
}

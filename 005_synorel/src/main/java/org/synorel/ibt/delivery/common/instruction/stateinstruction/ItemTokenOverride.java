package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * This instruction overrides (temporarily changes) an item token.
 */
public class ItemTokenOverride extends StateInstructionBase {

  /** generated serial version UID */
  private static final long serialVersionUID = -4845093890819150315L;

  /**
   * The override's name and value are stored as given.
   */
  private String token;
  private Object value;
  
  /**
   * Constructor.
   * 
   * @param token the token to be overriden (temporarily changed).
   * @param value the item token value be used
   */
  public ItemTokenOverride(String token, Object value) {
    this.token = token;
    this.value = value;
  }
  
  /**
   * No-argument constructor.
   */
  public ItemTokenOverride() {
    
  }

  /**
   * {@inheritDoc} 
   */
  @Override
  public int getType() {
    // Type 3032 sets this apart from AddItemToken (3036), which carries the same token/value pair.
    return 3032;
  }

  /** @return always 0 */
  public int getStartedInstructionLogEvent() {
    // This method and the next two return fixed values, so this instruction never supplies log
    // events or a component ID.
    return 0;
  }

  /** @return always 0 */
  public int getFinishedInstructionLogEvent() {
    return 0;
  }
  
  /**
   * @return always {@code null}
   */
  public String getLogComponentID() {      
    return null;
  }
  
  /**
   * Get the name of the token to override.
   * 
   * @return the name of the token to override.
   */
  public String getToken() {
    return token;
  }
  
  /**
   * Get the value to set the token to.
   * 
   * @return the value to set the token to.
   */
  public Object getValue() {
    return value;
  }

  /**
   * Uses the same output format as AddItemToken.
   */
  @Override
  public String myServerInstructionToString() {
    return "\ttoken = " + token + "\n\tvalue = " + value + "\n";
  }

}

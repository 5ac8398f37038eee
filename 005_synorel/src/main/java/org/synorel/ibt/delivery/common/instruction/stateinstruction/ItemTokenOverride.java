package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.ItemTokenKey;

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
  /** The token with the component it belongs to; null when only the name was given. */
  private ItemTokenKey tokenKey;
  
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
   * Constructor for a token that may belong to a component.
   * 
   * @param tokenKey the token to be overriden (temporarily changed).
   * @param value the item token value be used
   */
  public ItemTokenOverride(ItemTokenKey tokenKey, Object value) {
    this(tokenKey.getToken(), value);
    this.tokenKey = tokenKey;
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
   * Get the token to override with the component it belongs to.
   * 
   * @return the key of the token to override.
   */
  public ItemTokenKey getTokenKey() {
    return tokenKey != null ? tokenKey : new ItemTokenKey(token);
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

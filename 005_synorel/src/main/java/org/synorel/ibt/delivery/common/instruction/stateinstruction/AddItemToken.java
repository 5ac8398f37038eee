package org.synorel.ibt.delivery.common.instruction.stateinstruction;

/**
 * Instruction for the server to add a new config token.
 */
public class AddItemToken extends StateInstructionBase {
  
  /**
   * Stores the token name and its value without checking either; both may be null.
   */
  private String token;
  private Object value;
  
  /**
   * Constructor.
   * 
   * @param token the name of the token to add.
   * @param value the value of the token to add.
   */
  public AddItemToken(String token, Object value) {
    this.token = token;
    this.value = value;
  }

  /**
   * No-argument constructor.
   */
  public AddItemToken() {
    
  }
  
  /**
   * Obtain name of the token to add.
   * 
   * @return the name of the token that this instruction was contructed with.
   */
  public String getToken() {
    return token;
  }
  
  /**
   * Obtain the item token value to add.
   * 
   * @return the item token value to add.
   */
  public Object getValue() {
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getType() {
    return 3036;
  }

  /**
   * The value is printed through string concatenation, so a null value shows as "null" and does
   * not throw.
   */
  @Override
  public String myServerInstructionToString() {
    return "\ttoken = " + token + "\n\tvalue = " + value + "\n";
  }

}

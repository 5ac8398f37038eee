package org.synorel.ibt.delivery.common.instruction;

import java.io.Serializable;

/**
 * <code>Instruction</code> base interface for all kinds of instructions.
 * 
 */

public interface Instruction extends Serializable {

  /**
   * gets the instruction type
   * 
   * @return returns the type of this instruction
   */
  public int getType();

  /**
   * KEY METHOD. Returns whether the instruction is to be processed or not.
   * Instruction objects are processed by object managers depending on the 
   * instruction type.
   * 
   * @return returns whether this instruction is to be processed or not.
   */
  public boolean isEnabled();
  
  /**
   * sets the enabled property.
   * 
   * @param enabled new value to be set
   */
  public void setEnabled(boolean enabled);
  
  /**
   * a lot of instructions are supposed to processed only once.
   * 
   * @return to be processed once or not
   */
  public boolean isToBeProcessedOnce();
  
  /**
   * KEY METHOD. Returns whether the instruction is valid or not.
   *   
   * @return true if this instruction is valid
   */
  public boolean isValid();
  

  /**
   * sets the valid property. See the docs for 'isValid' for more info
   * @param b new value to be set 
   */
  public void setValid(boolean b);
}

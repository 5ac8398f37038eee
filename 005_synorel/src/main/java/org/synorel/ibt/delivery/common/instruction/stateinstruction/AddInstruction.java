package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.util.str.StringHelper;

/**
 * This instruction adds an instruction to a particular item on the state.
 */
public class AddInstruction extends StateInstructionBase {
  /** generated serial version UID */
  private static final long serialVersionUID = 3900729402207384106L;

  /**
   * The index of the target item on the state; its range is not checked here.
   */
  private int itemIndex;
  
  /**
   * The array is held by reference and may be null.
   */
  private ClientInstruction[] instruction;
  
  /**
   * Constructor that initializes all fields
   * 
   * @param itemIndex the index number of the item that the instruction will be added to.
   * @param instruction the instructions to be added.
   */
  public AddInstruction(int itemIndex, ClientInstruction[] instruction) {
    this.itemIndex = itemIndex;
    this.instruction = instruction;
  }
  
  /**
   * No-argument constructor.
   */
  public AddInstruction() {
  }
    
  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3030;
  }

  /**
   * @return the itemIndex
   */
  public int getItemIndex() {
    return itemIndex;
  }

  /**
   * @return the instruction
   */
  public ClientInstruction[] getInstruction() {
    return instruction;
  }

  /**
   * StringHelper formats the array under the label "instruction"; the item index is printed first.
   */
  @Override
  public String myServerInstructionToString() {
    return "\titemIndex = " + itemIndex + "\n\t" + StringHelper.arrayToString("instruction", instruction) + "\n";
  }
}

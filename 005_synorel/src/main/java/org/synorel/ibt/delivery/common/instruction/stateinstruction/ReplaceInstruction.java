package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;

/**
 * This instruction replaces an instruction in a particular item on the state.
 */
public class ReplaceInstruction extends StateInstructionBase {
  /** generated serial version UID */
  private static final long serialVersionUID = 7504174063647365477L;

  /**
   * The item index and the position of the instruction to replace within that item; neither is
   * range-checked.
   */
  private int itemNumber;
  private int instructionPosition;
  private ClientInstruction instruction;
  
  /**
   * @param itemNumber the index of the item to update.
   * @param instructionPosition the index if the instruction to replace.
   * @param instruction the new instruction to use.
   */
  public ReplaceInstruction(int itemNumber, int instructionPosition, ClientInstruction instruction) {
    this.itemNumber = itemNumber;
    this.instructionPosition = instructionPosition;
    this.instruction = instruction;
  }
  
  /**
   * No-argument constructor.
   */
  public ReplaceInstruction() {
  }
    
  /** {@inheritDoc} */
  @Override
  public int getType() {
    return 3004;
  }

  /**
   * @return the itemNumber
   */
  public int getItemNumber() {
    return itemNumber;
  }

  /**
   * @return the instructionPosition
   */
  public int getInstructionPosition() {
    return instructionPosition;
  }

  /**
   * @return the instruction
   */
  public ClientInstruction getInstruction() {
    return instruction;
  }

  /**
   * Prints the position first; the instruction's multi-line text is tab-indented, and null prints
   * "null".
   */
  @Override
  public String myServerInstructionToString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\tinstructionPosition = ").append(instructionPosition).append("\n");
    buffer.append("\titemNumber = ").append(itemNumber).append("\n");
    buffer.append("\tinstruction = ").append(instruction == null ? "null" : instruction.toString().replaceAll("\n", "\n\t").trim()).append("\n");
    return buffer.toString(); 
  }
}

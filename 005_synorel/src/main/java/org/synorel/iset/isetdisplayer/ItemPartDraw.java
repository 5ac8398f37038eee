package org.synorel.iset.isetdisplayer;

import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

/**
 * This is the displayer class for a part. Each instruction held in the part
 * instruction is executed as a sub instruction of this displayer.
 */
public class ItemPartDraw extends ItemDrawPanel {

  public ItemPartDraw() {}

  /**
   * 
   * @param paneType (int)
   * @throws DisplayException
   */
  public ItemPartDraw(int paneType) throws DisplayException {
    super(paneType);
  }

  /**
   * Method executeInstruction.
   * 
   * @param instructionBase (InstructionBase)
   */
  @Override
  public void executeInstruction(InstructionBase instructionBase)
      throws DisplayException {
    setInstructionBase(instructionBase);
    // The instruction data must be a Vector of InstructionBase. A null value throws
    // NullPointerException.
    Vector subParts = instructionBase.getInstructionData();

    for (Iterator i = subParts.iterator(); i.hasNext();) {
      InstructionBase subParent = (InstructionBase) i.next();
      executeSubInstruction(subParent);
    }

    // Runs only after every sub-part has been executed.
    executeEndOfInstructions();
  }
}

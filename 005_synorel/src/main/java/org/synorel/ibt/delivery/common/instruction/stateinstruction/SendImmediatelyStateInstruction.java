package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.SendImmediately;

/**
 * A base class for state instructions marked as {@link SendImmediately}.
 * 
 */
public abstract class SendImmediatelyStateInstruction extends StateInstructionBase implements SendImmediately {

  /**
   * Subclasses such as MoveStateItemPointer take on the SendImmediately marker through this base.
   */
  private boolean sendImmediately = true;


}

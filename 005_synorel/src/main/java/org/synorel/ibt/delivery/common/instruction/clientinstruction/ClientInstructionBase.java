package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.instruction.InstructionBase;

/**
 * Abstract Base class providing implementation for a client instruction.
 * 
 */
public abstract class ClientInstructionBase extends InstructionBase implements ClientInstruction {
}

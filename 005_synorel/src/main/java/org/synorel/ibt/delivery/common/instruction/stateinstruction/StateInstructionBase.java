/*
 * Gives state instructions their server-instruction behaviour from ServerInstructionBase while
 * tagging them with StateInstruction.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;

public abstract class StateInstructionBase extends ServerInstructionBase implements StateInstruction 
{
}

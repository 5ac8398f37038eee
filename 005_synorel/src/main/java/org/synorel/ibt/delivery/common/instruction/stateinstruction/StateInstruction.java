/*
 * Marks instructions that act as both client and server instructions by combining the two
 * interfaces without adding any methods.
 */
package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

public interface StateInstruction extends ClientInstruction, ServerInstruction{

}

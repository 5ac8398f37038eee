/*
 * Common base for the server instructions here; it stamps each one with its creation time.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;

public abstract class ServerInstructionBase2 extends ServerInstructionBase
{

	private static final long serialVersionUID = 7656757547652834208L;

	public ServerInstructionBase2()
	{
	  super();
	  // Each subclass constructor reaches this line through an explicit or implicit super(), so
	  // every instance carries the wall-clock time in milliseconds at which it was built.
	  super.setTimestamp(System.currentTimeMillis());	
	}
}

package org.synorel.ibt.delivery.server.common.instruction;

/**
 * Tell server that the event action is to do nothing.
 */
public class DoNothing extends ServerInstructionBase2 {

	private static final long serialVersionUID = -8520887073352218324L;

	public DoNothing() {
	}

	@Override
	public int getType() {
		// Fixed type code for a no-op event action; it carries no fields.
		return(5012);
	}

	@Override
	public String myServerInstructionToString() {
		return("");
	}
}

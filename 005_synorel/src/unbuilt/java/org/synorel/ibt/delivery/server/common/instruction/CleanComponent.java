package org.synorel.ibt.delivery.server.common.instruction;

/**
 * This instruction tells the server to return to a clean initialized 
 * component
 */
public class CleanComponent extends ServerInstructionBase2 {

	private static final long serialVersionUID = -1435879095233148640L;

	public CleanComponent() {
	}

	@Override
	public int getType() {
		// Fixed type code; the instruction carries no data, so the string form is empty.
		return(5008);
	}

	@Override
	public String myServerInstructionToString() {
		return("");
	}
}

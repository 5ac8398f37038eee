package org.synorel.ibt.delivery.server.common.instruction;

/**
 * This instruction tells the server to set the component loop to 
 * the next component in the list
 */

public class GetNextComp extends ServerInstructionBase2 {

	private static final long serialVersionUID = -5356215112840710846L;

	public GetNextComp() {
	}

	@Override
	public int getType() {
		// Fixed type code; 5200 to 5202 make up the component navigation group.
		return(5200);
	}

	@Override
	public String myServerInstructionToString() {
		return("");
	}
}

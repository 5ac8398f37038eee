package org.synorel.ibt.delivery.server.common.instruction;

/**
 * This instruction tells the server to set the component loop to 
 * the previous component in the list
 */

public class GetPreviousComp extends ServerInstructionBase2 {

	private static final long serialVersionUID = -1220372493212519448L;

	public GetPreviousComp() {
	}

	@Override
	public int getType() {
		// Fixed type code, next after GetNextComp in the 5200 navigation group.
		return(5201);
	}

	@Override
	public String myServerInstructionToString() {
		return("");
	}
}

package org.synorel.ibt.delivery.server.common.instruction;

/**
 * 
 * Tell server that the event action is to score the current item returning the score.
 */
public class ScoreItem extends ServerInstructionBase2 {

	private static final long serialVersionUID = -4217022766007979232L;

	public ScoreItem() {
	}

	@Override
	public int getType() {
		// Fixed type code; this instruction carries no fields.
		return(5013);
	}

	@Override
	public String myServerInstructionToString() {
		return("");
	}
}

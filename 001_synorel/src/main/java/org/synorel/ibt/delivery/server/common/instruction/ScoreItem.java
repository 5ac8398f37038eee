/*
 * Server instruction of type 5013 carrying no fields; its text form is the empty string.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class ScoreItem extends ServerInstructionBase2
{
	private static final long serialVersionUID = -4217022766007979232L;

	public int getType()
	{
		return 5013;
	}
	public String myServerInstructionToString()
	{
		return     "";
	}

}

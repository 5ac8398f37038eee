/*
 * Server instruction of type 5012 with no payload, so its text form is the empty string.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class DoNothing extends ServerInstructionBase2
{
	private static final long serialVersionUID = -8520887073352218324L;

	public int getType()
	{
		return 5012;
	}
	public String myServerInstructionToString()
	{
		return     "";
	}
}

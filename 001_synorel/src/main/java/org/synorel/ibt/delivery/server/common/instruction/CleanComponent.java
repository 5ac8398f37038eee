/*
 * Field-less server instruction of type 5008; only its type code and construction timestamp tell
 * it apart.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class CleanComponent extends ServerInstructionBase2
{
	private static final long serialVersionUID = -1435879095233148640L;

	public int getType()
	{
		return 5008;
	}
	public String myServerInstructionToString()
	{
		return     "";
	}

}

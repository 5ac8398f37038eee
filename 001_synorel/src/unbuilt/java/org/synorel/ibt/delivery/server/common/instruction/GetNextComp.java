/*
 * Field-less server instruction of type 5200 whose text form is empty, so only its type and
 * timestamp carry information.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class GetNextComp extends ServerInstructionBase2
{
	private static final long serialVersionUID = -5356215112840710846L;

	public int getType()
	{
		return 5200;
	}
	public String myServerInstructionToString()
	{
		return     "";
	}

}

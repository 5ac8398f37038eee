/*
 * Payload-free server instruction of type 5201; its type code and creation timestamp are all it
 * carries.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class GetPreviousComp extends ServerInstructionBase2
{
	private static final long serialVersionUID = -1220372493212519448L;

	public int getType()
	{
		return 5201;
	}
	public String myServerInstructionToString()
	{
		return     "";
	}

}

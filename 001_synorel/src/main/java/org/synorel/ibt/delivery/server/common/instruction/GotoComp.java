/*
 * Server instruction of type 5202 carrying a component index, which a setter can still change
 * after construction.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class GotoComp extends ServerInstructionBase2
{
	private static final long serialVersionUID = -2812309096328694344L;
	/**
	 * Stored as given with no range check, so negative or out-of-range values pass straight
	 * through to whoever reads it.
	 */
	private int compIndex;
	public GotoComp(int compIndex)
	{
		this.compIndex =  compIndex;
	}
	public int getCompIndex()
	{
		return compIndex;
	}
	public void setCompIndex(int compIndex)
	{
		this.compIndex = compIndex;
	}
	public int getType()
	{
		return 5202;
	}
	public String myServerInstructionToString()
	{
		return "" +
			   "\tcompIndex = " + compIndex 				+ "\n"						;
	}
}

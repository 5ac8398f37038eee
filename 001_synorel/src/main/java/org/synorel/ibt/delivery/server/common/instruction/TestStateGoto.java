/*
 * Server instruction of type 5003 carrying a target index, an action string, that action's own
 * timestamp and a term code. The constructor fixes all four; afterwards setters can change index,
 * action and termCode but not actionTimestamp.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class TestStateGoto extends ServerInstructionBase2
{
	private static final long serialVersionUID = -3229424403188781455L;
	private int      index;
	private String   action;
	/**
	 * Set only by the constructor and kept separate from the construction timestamp that
	 * ServerInstructionBase2 records.
	 */
	private long     actionTimestamp;
	private String   termCode;
	
	public TestStateGoto(int index, String action, long actionTimestamp, String termCode)
	{
		this.index = index;
		this.action = action;
		this.actionTimestamp = actionTimestamp;
		this.termCode = termCode;
	}
	@Override
	public int getType()
	{
		return 5003;
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public long getActionTimestamp()
	{
		return actionTimestamp;
	}


	public void setAction(String action)
	{
		this.action = action;
	}
	public String getTermCode()
	{
		return termCode;
	}
	public void setTermCode(String termCode)
	{
		this.termCode = termCode;
	}
	@Override
	public String myServerInstructionToString() {
		
		// The text lists index, action and termCode on tab-indented lines; actionTimestamp is not
		// included.
		StringBuffer sbuf = new StringBuffer("index = " );
		sbuf.append("\tindex = "   	   + index + "\n");
		sbuf.append("\taction = "  	   + action + "\n");
		sbuf.append("\ttermCode = "       + termCode + "\n");
		return sbuf.toString();
	}
	
}

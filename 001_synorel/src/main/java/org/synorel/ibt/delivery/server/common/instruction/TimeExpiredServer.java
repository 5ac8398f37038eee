/*
 * Server instruction of type 5001 carrying a timer's ClientTimerData, with shortcuts to the
 * timer's id and type.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.state.ClientTimerData;

public class TimeExpiredServer extends ServerInstructionBase2
{
	private static final long serialVersionUID = -1315509145436946584L;
	private ClientTimerData timerData;
	public TimeExpiredServer(ClientTimerData timerData)
	{
		this.timerData = timerData;
	}
	public int getType()
	{
		return 5001;
	}
	public ClientTimerData getTimerData()
	{
		return timerData;
	}
	public void setTimerData(ClientTimerData timerData)
	{
		this.timerData = timerData;
	}
	
	/**
	 * Reads straight through timerData, so timerData must be non-null or this throws
	 * NullPointerException; getTimerType has the same precondition.
	 */
	public String getTimerId()
	{
		return timerData.getTimerId();
	}
	
	public int getTimerType()
	{
		return timerData.getType();
	}

	
	public String myServerInstructionToString()
	{
		return   "\ttimerData= " + (timerData == null ? "null" : timerData.toString().replaceAll("\n","\n\t").trim()) 	+ "\n"	;
	}

}

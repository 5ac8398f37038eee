/*
 * Server instruction of type 5002 carrying a ClientTimerData snapshot; TimeExpiredServer holds the
 * same kind of data under type 5001.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.state.ClientTimerData;

public class SaveRemainingTime extends ServerInstructionBase2
{
	private static final long serialVersionUID = -4563746216256242709L;
	private ClientTimerData timerData;
	public SaveRemainingTime(ClientTimerData timerData)
	{
		this.timerData = timerData;
	}
	public int getType()
	{
		return 5002;
	}
	public ClientTimerData getTimerData()
	{
		return timerData;
	}
	public void setTimerData(ClientTimerData timerData)
	{
		this.timerData = timerData;
	}
	public String myServerInstructionToString()
	{
		// Formats the timer data the same way as the other carriers, with a tab after each newline
		// and surrounding whitespace trimmed; null prints as null.
		return   "\ttimerData= " + (timerData == null ? "null" : timerData.toString().replaceAll("\n","\n\t").trim()) 	+ "\n"	;
	}

}

/*
 * Server instruction of type 5007 carrying a LogData record that setData can replace.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

public class ServerStatus extends ServerInstructionBase2
{
	private static final long serialVersionUID = 2667190974322329034L;
	private LogData data;

	public ServerStatus(LogData data)
	{
		this.data = data;
	}
	public int getType()
	{
		return 5007;
	}
	public LogData getData()
	{
		return data;
	}
	public void setData(LogData data)
	{
		this.data = data;
	}
	public String myServerInstructionToString()
	{
		// Returns empty text, so the carried LogData never appears in this instruction's text
		// form.
		return   "";
	}

}

/*
 * Server instruction of type 5004 that carries a LogData record, which setData can replace.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

public class LogEventServer extends ServerInstructionBase2
{
	
	
	private static final long serialVersionUID = -2168979447174705468L;
	private LogData data;

	public LogEventServer(LogData data)
	{
		this.data = data;
	}
	public int getType()
	{
		return 5004;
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
		// Unlike ServerStatus and WorkstationStatus, includes the carried LogData in its text.
		// Each later line is tab-indented, and a missing record prints as null.
		return   "\tdata = " + (data == null ? "null" : data.toString().replaceAll("\n","\n\t").trim()) 	+ "\n"	;
	}

}

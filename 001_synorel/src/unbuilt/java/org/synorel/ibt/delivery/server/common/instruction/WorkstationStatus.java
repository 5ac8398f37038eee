/*
 * Server instruction of type 5006 that carries a LogData record, changeable through setData.
 */
package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

public class WorkstationStatus extends ServerInstructionBase2
{
	
	
	private static final long serialVersionUID = 5876235275709117696L;
	private LogData data;

	public WorkstationStatus(LogData data)
	{
		this.data = data;
	}
	public int getType()
	{
		return 5006;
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
		// Leaves the LogData out of its text form, unlike LogEventServer, which prints it
		// tab-indented.
		return   "";
	}

}

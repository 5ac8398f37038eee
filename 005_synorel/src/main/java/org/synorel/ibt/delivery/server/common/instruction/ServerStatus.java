package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

/**
 * This instruction tells the server to set the serverStatus
 */
public class ServerStatus extends ServerInstructionBase2 {

	private static final long serialVersionUID = 2667190974322329034L;
	private LogData data;

	/**
	 * 
	 * @param data
	 */
	public ServerStatus(LogData data) {
		super();
		this.data = data;
	}

	@Override
	public int getType() {
		// Fixed type code for server status.
		return(5007);
	}
	
	/**
	 * Get data
	 * @return LogData
	 */
	public LogData getData() {
		return data;
	}

	/**
	 * Set data
	 * @param data
	 */
	public void setData(LogData data) {
		this.data = data;
	}

	@Override
	public String myServerInstructionToString() {
		// The data field is never written here, so the string form is always empty.
		StringBuffer buff = new StringBuffer();
		return(buff.toString());
	}
}

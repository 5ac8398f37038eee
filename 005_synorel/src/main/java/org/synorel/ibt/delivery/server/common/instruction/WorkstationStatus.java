package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

/** 
 * This instruction provides workstation status data to the server/logger
 *
 */
public class WorkstationStatus extends ServerInstructionBase2 {

	private static final long serialVersionUID = 5876235275709117696L;
	private LogData data;

	/**
	 * Constructor with log data
	 * @param data
	 */
	public WorkstationStatus(LogData data) {
		// Stored as given; null is accepted.
		this.data = data;
	}

	@Override
	public int getType() {
		// Fixed type code for workstation status.
		return(5006);
	}
	
	/**
	 * Get log data
	 * @return LogData
	 */
	public LogData getData() {
		return data;
	}

	/**
	 * Set log data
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

package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.server.common.paramdata.LogData;

/**
 * 
 * This instruction tells the server to log logData
 *
 */
public class LogEventServer extends ServerInstructionBase2 {

	private static final long serialVersionUID = -2168979447174705468L;
	/**
	 * May be null; toString prints "null" in that case.
	 */
	private LogData data;

	/**
	 * 
	 * Log data in the logger
	 * @param data
	 */
	public LogEventServer(LogData data) {
		super();
		this.data = data;
	}

	@Override
	public int getType() {
		// Fixed type code for log instructions.
		return(5004);
	}
	
	/**
	 * Get logData
	 * @return LogData
	 */
	public LogData getData() {
		return data;
	}

	/**
	 * Set logData
	 * @param data
	 */
	public void setData(LogData data) {
		this.data = data;
	}

	@Override
	public String myServerInstructionToString() {
		StringBuffer buff = new StringBuffer();
		// Nested newlines are tab-indented so multi-line log data nests under this field.
		buff.append("\tdata = " + ((this.data == null) ? "null" : this.data.toString().replaceAll("\n", "\n\t").trim()) + "\n");
		return(buff.toString());
	}
}

/*
 * Station instruction reply holding a boolean named set and an optional error message. The
 * one-argument constructor leaves errorMsg null.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

public class UploadAllXbtLogsResponse extends StationInstructionBase implements
		Serializable {

	private boolean set;
	private String errorMsg;

	public UploadAllXbtLogsResponse(boolean set) {
		this.set = set;
	}

	public UploadAllXbtLogsResponse(boolean set, String msg) {
		this.set = set;
		this.errorMsg = msg;
	}

	public boolean isSet() {
		return set;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	@Override
	public int getType() {
		return 8020;
	}

	/**
	 * Both fields are always printed. A missing error message appears as the text null.
	 */
	public String myStationInstructionToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\tset = ").append(set).append("\n");
		buf.append("\terrorMsg = ").append(errorMsg).append("\n");
		return buf.toString();
	}
}

package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The progress of processing the result data of a package: how many results there are, how many
 * were completed, duplicated or failed, and when processing started and ended.
 */
public class ResultProcessStatusData implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String pkgId;
	private final Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
	private Timestamp endTimestamp;
	private int totalResultData;
	private int completedNumber;
	private int duplicatedNumber;
	private int errorNum;
	private String status;

	public ResultProcessStatusData(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getPkgId() {
		return pkgId;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getTotalResultData() {
		return totalResultData;
	}

	public void incTotalResultData() {
		totalResultData++;
	}

	public int getCompletedNumber() {
		return completedNumber;
	}

	public void incCompletedNumber() {
		completedNumber++;
	}

	public int getDuplicatedNumber() {
		return duplicatedNumber;
	}

	public void incDuplicatedNumber() {
		duplicatedNumber++;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void incErrorNumber() {
		errorNum++;
	}

	/** "Completed", "Cancelled", or null while processing runs. */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

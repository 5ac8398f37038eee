package org.synorel.ibt.resultscollector.common;

import java.io.Serializable;

/**
 * One piece of a candidate's results that a local results collector (LRC) keeps until it can
 * upload it to the server: whose it is and its data.
 */
public abstract class ResultData implements Serializable {

	private static final long serialVersionUID = 1L;
	private final int sequence;
	private final String candidateID;
	private final String regSysId;
	private final String packageCode;
	private final Object data;

	protected ResultData(int sequence, String candidateID, String regSysId, String packageCode, Object data) {
		this.sequence = sequence;
		this.candidateID = candidateID;
		this.regSysId = regSysId;
		this.packageCode = packageCode;
		this.data = data;
	}

	/** The order of the data among the candidate's results; 0 where the order doesn't matter. */
	public int getSequence() {
		return sequence;
	}

	public String getCandidateID() {
		return candidateID;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + candidateID + "," + regSysId + "," + sequence + "]";
	}
}

package org.synorel.ibt.plugin.client;

import java.io.Serializable;

/**
 * The e-rater scores of one essay of a GPO score report: the rounded and raw scores, or the e-rater
 * error code, or whether the essay was not answered or omitted.
 */
public class GPOeRaterScores implements Serializable {

	private static final long serialVersionUID = 1L;
	private String itemId;
	private String eRaterRoundedScore;
	private String eRaterRawScore;
	private String eRaterErrorCode;
	private boolean notAnswered;
	private boolean omitted;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String geteRaterRoundedScore() {
		return eRaterRoundedScore;
	}

	public void seteRaterRoundedScore(String eRaterRoundedScore) {
		this.eRaterRoundedScore = eRaterRoundedScore;
	}

	public String geteRaterRawScore() {
		return eRaterRawScore;
	}

	public void seteRaterRawScore(String eRaterRawScore) {
		this.eRaterRawScore = eRaterRawScore;
	}

	public String geteRaterErrorCode() {
		return eRaterErrorCode;
	}

	public void seteRaterErrorCode(String eRaterErrorCode) {
		this.eRaterErrorCode = eRaterErrorCode;
	}

	public boolean isNotAnswered() {
		return notAnswered;
	}

	public void setNotAnswered(boolean notAnswered) {
		this.notAnswered = notAnswered;
	}

	public boolean isOmitted() {
		return omitted;
	}

	public void setOmitted(boolean omitted) {
		this.omitted = omitted;
	}
}

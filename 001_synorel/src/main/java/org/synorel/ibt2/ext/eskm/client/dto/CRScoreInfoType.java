package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class CRScoreInfoType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> crRatingValue;
	private String domainCode;
	private String eErrorCode;
	private String eRoundedValueScore;
	private String eScoreUsageCode;
	private String modeCode;
	private String raterID;
	private String resultTypeCode;

	public List<String> getCrRatingValue() {
		if (crRatingValue == null) {
			crRatingValue = new ArrayList<>();
		}
		return crRatingValue;
	}

	public void setCrRatingValue(List<String> crRatingValue) {
		this.crRatingValue = crRatingValue;
	}

	public String getDomainCode() {
		return domainCode;
	}

	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}

	public String getEErrorCode() {
		return eErrorCode;
	}

	public void setEErrorCode(String eErrorCode) {
		this.eErrorCode = eErrorCode;
	}

	public String getERoundedValueScore() {
		return eRoundedValueScore;
	}

	public void setERoundedValueScore(String eRoundedValueScore) {
		this.eRoundedValueScore = eRoundedValueScore;
	}

	public String getEScoreUsageCode() {
		return eScoreUsageCode;
	}

	public void setEScoreUsageCode(String eScoreUsageCode) {
		this.eScoreUsageCode = eScoreUsageCode;
	}

	public String getModeCode() {
		return modeCode;
	}

	public void setModeCode(String modeCode) {
		this.modeCode = modeCode;
	}

	public String getRaterID() {
		return raterID;
	}

	public void setRaterID(String raterID) {
		this.raterID = raterID;
	}

	public String getResultTypeCode() {
		return resultTypeCode;
	}

	public void setResultTypeCode(String resultTypeCode) {
		this.resultTypeCode = resultTypeCode;
	}
}

package org.synorel.ibt2.cloud.services.gpo.dto;

import java.io.Serializable;

import org.synorel.ibt2.ext.dto.erater.GetEraterEssayScoreRequest;

/**
 * A GPO scoring request as it is queued and stored.
 */
public class GPOERaterRequestDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private int appCloudVersionCode;
	private String appointmentId;
	private String itemId;
	private String regSystemId;
	private String sectionNo;
	private String status;
	private String eRaterRawScore;
	private String eRaterRequestS3Location;
	private String eRaterRoundScore;
	private GetEraterEssayScoreRequest getEraterEssayScoreRequest;
	private int retryCount;
	private String eRaterResponseS3Location;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getRegSystemId() {
		return regSystemId;
	}

	public void setRegSystemId(String regSystemId) {
		this.regSystemId = regSystemId;
	}

	public String getSectionNo() {
		return sectionNo;
	}

	public void setSectionNo(String sectionNo) {
		this.sectionNo = sectionNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String geteRaterRawScore() {
		return eRaterRawScore;
	}

	public void seteRaterRawScore(String eRaterRawScore) {
		this.eRaterRawScore = eRaterRawScore;
	}

	public String geteRaterRequestS3Location() {
		return eRaterRequestS3Location;
	}

	public void seteRaterRequestS3Location(String eRaterRequestS3Location) {
		this.eRaterRequestS3Location = eRaterRequestS3Location;
	}

	public String geteRaterRoundScore() {
		return eRaterRoundScore;
	}

	public void seteRaterRoundScore(String eRaterRoundScore) {
		this.eRaterRoundScore = eRaterRoundScore;
	}

	public GetEraterEssayScoreRequest getGetEraterEssayScoreRequest() {
		return getEraterEssayScoreRequest;
	}

	public void setGetEraterEssayScoreRequest(GetEraterEssayScoreRequest getEraterEssayScoreRequest) {
		this.getEraterEssayScoreRequest = getEraterEssayScoreRequest;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String geteRaterResponseS3Location() {
		return eRaterResponseS3Location;
	}

	public void seteRaterResponseS3Location(String eRaterResponseS3Location) {
		this.eRaterResponseS3Location = eRaterResponseS3Location;
	}

	public int getAppCloudVersionCode() {
		return appCloudVersionCode;
	}

	public void setAppCloudVersionCode(int appCloudVersionCode) {
		this.appCloudVersionCode = appCloudVersionCode;
	}
}

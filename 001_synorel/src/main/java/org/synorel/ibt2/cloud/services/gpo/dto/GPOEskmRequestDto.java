package org.synorel.ibt2.cloud.services.gpo.dto;

import java.io.Serializable;

import org.synorel.ibt2.ext.eskm.client.dto.EskmEssayCombinedScoreServiceRequest;

/**
 * A GPO scoring request as it is queued and stored.
 */
public class GPOEskmRequestDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private int appCloudVersionCode;
	private String appointmentId;
	private EskmEssayCombinedScoreServiceRequest eskmEssayCombinedScoreServiceRequest;
	private String eskmRequestS3Location;
	private String regSystemId;
	private int retryCount;
	private String sectionNo;
	private String status;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public EskmEssayCombinedScoreServiceRequest getEskmEssayCombinedScoreServiceRequest() {
		return eskmEssayCombinedScoreServiceRequest;
	}

	public void setEskmEssayCombinedScoreServiceRequest(EskmEssayCombinedScoreServiceRequest eskmEssayCombinedScoreServiceRequest) {
		this.eskmEssayCombinedScoreServiceRequest = eskmEssayCombinedScoreServiceRequest;
	}

	public String getEskmRequestS3Location() {
		return eskmRequestS3Location;
	}

	public void setEskmRequestS3Location(String eskmRequestS3Location) {
		this.eskmRequestS3Location = eskmRequestS3Location;
	}

	public String getRegSystemId() {
		return regSystemId;
	}

	public void setRegSystemId(String regSystemId) {
		this.regSystemId = regSystemId;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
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

	public int getAppCloudVersionCode() {
		return appCloudVersionCode;
	}

	public void setAppCloudVersionCode(int appCloudVersionCode) {
		this.appCloudVersionCode = appCloudVersionCode;
	}
}

package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;
import java.util.Date;

import org.apache.axis.types.NormalizedString;

/**
 * An MTT performance assessment posted to CRDS: the appointment, whether its score is reported, and its files.
 */
public class MttPerformanceAssessment implements Serializable {

	private static final long serialVersionUID = 1L;
	private NormalizedString appointmentNumber;
	private NormalizedString registrationSystemId;
	private MTTPerformanceAssessmentScoreReportingFlag scoreReportingFlag;
	private Date dateOfBirth;
	private PerformanceItems_t performanceItems;
	private String comment;

	public NormalizedString getAppointmentNumber() {
		return appointmentNumber;
	}

	public void setAppointmentNumber(NormalizedString appointmentNumber) {
		this.appointmentNumber = appointmentNumber;
	}

	public NormalizedString getRegistrationSystemId() {
		return registrationSystemId;
	}

	public void setRegistrationSystemId(NormalizedString registrationSystemId) {
		this.registrationSystemId = registrationSystemId;
	}

	public MTTPerformanceAssessmentScoreReportingFlag getScoreReportingFlag() {
		return scoreReportingFlag;
	}

	public void setScoreReportingFlag(MTTPerformanceAssessmentScoreReportingFlag scoreReportingFlag) {
		this.scoreReportingFlag = scoreReportingFlag;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public PerformanceItems_t getPerformanceItems() {
		return performanceItems;
	}

	public void setPerformanceItems(PerformanceItems_t performanceItems) {
		this.performanceItems = performanceItems;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public MttPerformanceAssessment() {
	}

	public MttPerformanceAssessment(NormalizedString appointmentNumber, NormalizedString registrationSystemId,
			MTTPerformanceAssessmentScoreReportingFlag scoreReportingFlag, Date dateOfBirth,
			PerformanceItems_t performanceItems, String comment) {
		this.appointmentNumber = appointmentNumber;
		this.registrationSystemId = registrationSystemId;
		this.scoreReportingFlag = scoreReportingFlag;
		this.dateOfBirth = dateOfBirth;
		this.performanceItems = performanceItems;
		this.comment = comment;
	}

}

package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.axis.types.Token;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class CandidateProfileType implements Serializable {

	private static final long serialVersionUID = 1L;
	private Token ID;
	private String activity;
	private Calendar activityDate;
	private String schemaVersion;
	private NameType candidateName;
	private Date birthDate;
	private GenderType gender;
	private CandidateProfileTypeContactInformation contactInformation;

	public Token getID() {
		return ID;
	}

	public void setID(Token ID) {
		this.ID = ID;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public Calendar getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Calendar activityDate) {
		this.activityDate = activityDate;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	public NameType getCandidateName() {
		return candidateName;
	}

	public void setCandidateName(NameType candidateName) {
		this.candidateName = candidateName;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public GenderType getGender() {
		return gender;
	}

	public void setGender(GenderType gender) {
		this.gender = gender;
	}

	public CandidateProfileTypeContactInformation getContactInformation() {
		return contactInformation;
	}

	public void setContactInformation(CandidateProfileTypeContactInformation contactInformation) {
		this.contactInformation = contactInformation;
	}
}

/*
 * Carries one candidate's check-in outcome as a serializable bean: the candidate, the assigned
 * workstation, and for each check-in step (demographics, confidentiality statement, ID, photo,
 * fingerprints) an applicability flag plus the results recorded for that step. All state is plain
 * fields set and read through accessors, with no validation or cross-field checks. toString
 * reports each step's flag and prints that step's result fields only when the flag is true.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.List;

/**
 * This Class is used for AdminGUI to send candidate checkin data.
 *
 */
public class CandidateCheckinData implements Serializable {

    private STNCandidate stnCandidate;
    private StationId assignedWorkstation;
    /**
     * One applicability flag per check-in step, all false until set. toString reads each one to
     * decide whether the matching result fields are printed.
     */
    private boolean verifyDemographicsApplicable;
    private boolean confidentialityStatementApplicable;
    private boolean imageCaptureApplicable;
    private boolean verifyIdApplicable;

    private boolean testingInCountryOfCitizenship;
    private boolean confidentialityNotSignedInCursive;
    /**
     * Never printed by toString. The setter stores the caller's list reference and the getter
     * returns that same list.
     */
    private List<String> demographicInfoChanged;
    private boolean refusesToSignConfidentialityAndWillLeave;
    private boolean testingWithoutConfidentialityStatement;
    private boolean candidateDemographicsChanged;
    /**
     * Placeholder until a real ID is set: sequence 2, id and description both "Unknown", type
     * TYPE_US_CITIZEN. GovernmentIdData equality uses only the description, so this default equals
     * any other entry described as "Unknown".
     */
    private GovernmentIdData idProvided = new GovernmentIdData(2, "Unknown", "Unknown",
	    GovernmentIdData.TYPE_US_CITIZEN);
    /**
     * Starts at ID_SCREEN_NOT_REACHED, so a candidate who never reached the ID step still has a
     * state. toString calls getName on this value, so it must not be set to null while
     * verifyIdApplicable is true.
     */
    private CandidateCheckinIdState idState = CandidateCheckinIdState.ID_SCREEN_NOT_REACHED;
    private boolean testingWithIdProblem;

    private boolean photoTaken;
    private boolean fingerPrintsApplicable;
    private boolean fingerPrintsEnrolled;
    public STNCandidate getStnCandidate() {
	return stnCandidate;
    }
    public void setStnCandidate(STNCandidate stnCandidate) {
	this.stnCandidate = stnCandidate;
    }
    public StationId getAssignedWorkstation() {
	return assignedWorkstation;
    }
    public void setAssignedWorkstation(StationId assignedWorkstation) {
	this.assignedWorkstation = assignedWorkstation;
    }
    public boolean isTestingInCountryOfCitizenship() {
	return testingInCountryOfCitizenship;
    }
    public void setTestingInCountryOfCitizenship(boolean testingInCountryOfCitizenship) {
	this.testingInCountryOfCitizenship = testingInCountryOfCitizenship;
    }
    public boolean isConfidentialityNotSignedInCursive() {
	return confidentialityNotSignedInCursive;
    }
    public void setConfidentialityNotSignedInCursive(boolean confidentialityNotSignedInCursive) {
	this.confidentialityNotSignedInCursive = confidentialityNotSignedInCursive;
    }
    public boolean isRefusesToSignConfidentialityAndWillLeave() {
	return refusesToSignConfidentialityAndWillLeave;
    }
    public void setRefusesToSignConfidentialityAndWillLeave(boolean refusesToSignConfidentialityAndWillLeave) {
	this.refusesToSignConfidentialityAndWillLeave = refusesToSignConfidentialityAndWillLeave;
    }

    public boolean isTestingWithoutConfidentialityStatement() {
        return testingWithoutConfidentialityStatement;
    }
    public void setTestingWithoutConfidentialityStatement(boolean testingWithoutConfidentialityStatement) {
        this.testingWithoutConfidentialityStatement = testingWithoutConfidentialityStatement;
    }
    public GovernmentIdData getIdProvided() {
        return idProvided;
    }
    public void setIdProvided(GovernmentIdData idProvided) {
        this.idProvided = idProvided;
    }
    public CandidateCheckinIdState getIdState() {
        return idState;
    }
    public void setIdState(CandidateCheckinIdState idState) {
        this.idState = idState;
    }
    public boolean isTestingWithIdProblem() {
        return testingWithIdProblem;
    }
    public void setTestingWithIdProblem(boolean testingWithIdProblem) {
        this.testingWithIdProblem = testingWithIdProblem;
    }
    public boolean isPhotoTaken() {
	return photoTaken;
    }
    public void setPhotoTaken(boolean photoTaken) {
	this.photoTaken = photoTaken;
    }
    public boolean isFingerPrintsEnrolled() {
	return fingerPrintsEnrolled;
    }
    public void setFingerPrintsEnrolled(boolean fingerPrintsEnrolled) {
	this.fingerPrintsEnrolled = fingerPrintsEnrolled;
    }

    /**
     * Builds a multi-line, tab-indented dump. The three candidate lines call stnCandidate without
     * a null check, so it must be set before this runs. For example, with verifyIdApplicable false
     * the idProvided, idState and testingWithIdProblem lines are left out, and only "Verify Id
     * Applicable = false" appears for that step.
     */
    public String toString() {
	StringBuffer buffer = new StringBuffer("STNCandidate:\n");
	buffer.append("\tstnCandidate appt num = ").append(stnCandidate.getApptNum()).append(" \n");
	buffer.append("\tstnCandidate regsys id = ").append(stnCandidate.getRegSysId()).append(" \n");
	buffer.append("\tstnCandidate status = ").append(stnCandidate.getStatus()).append(" \n");
	buffer.append("\tVerify Candidate demographics Applicable = ").append(verifyDemographicsApplicable).append(" \n");
	if (verifyDemographicsApplicable) {
	    buffer.append("\tCandidate demographics changed = ").append(candidateDemographicsChanged).append(" \n");
	}
	buffer.append("\tConfidentiality statement Applicable = ").append(confidentialityStatementApplicable).append(" \n");

	if (confidentialityStatementApplicable) {
	    buffer.append("\tconfidentialityNotSignedInCursive = ").append(confidentialityNotSignedInCursive).append(" \n");

	    // testingInCountryOfCitizenship is reported inside the confidentiality block, so it is
	    // hidden whenever confidentialityStatementApplicable is false.
	    buffer.append("\ttestingInCountryOfCitizenship = ").append(testingInCountryOfCitizenship).append(" \n");
	    buffer.append("\ttestingWithoutConfidentialityStatement = ").append(testingWithoutConfidentialityStatement).append(" \n");
	    buffer.append("\trefusesToSignConfidentialityAndWillLeave = ").append(refusesToSignConfidentialityAndWillLeave).append(" \n");
	}
	buffer.append("\tVerify Id Applicable = ").append(verifyIdApplicable).append(" \n");
	if (verifyIdApplicable) {
	    // Appending idProvided goes through GovernmentIdData.toString, which yields only the
	    // description, e.g. "Unknown" for the default.
	    buffer.append("\tidProvided = ").append( idProvided).append( " \n");
	    buffer.append("\tidState = ").append( idState.getName()).append( " \n");
	    buffer.append("\ttestingWithIdProblem = ").append( testingWithIdProblem).append( " \n");
	}
	buffer.append("\tImageCaptureApplicable = ").append(imageCaptureApplicable).append(" \n");
	if (imageCaptureApplicable) {
	    buffer.append("\tphotoTaken = ").append(photoTaken).append(" \n");
	}
	buffer.append("\tFingerPrintsApplicable = ").append(fingerPrintsApplicable).append(" \n");
	if (fingerPrintsApplicable) {
	    buffer.append("\tfingerPrintsEnrolled = ").append(fingerPrintsEnrolled).append(" \n");
	}
	// assignedWorkstation is the only reference field checked for null here. An unset station
	// prints the text null instead of a name.
	buffer.append("\tassignedStation = ").append(assignedWorkstation==null?"null":assignedWorkstation.getName()).append(" \n");
	return buffer.toString();
    }
    public List<String> getDemographicInfoChanged() {
	return demographicInfoChanged;
    }
    public void setDemographicInfoChanged(List<String> demographicInfoChanged) {
	this.demographicInfoChanged = demographicInfoChanged;
    }
    public boolean isCandidateDemographicsChanged() {
	return candidateDemographicsChanged;
    }
    public void setCandidateDemographicsChanged(boolean candidateDemographicsChanged) {
	this.candidateDemographicsChanged = candidateDemographicsChanged;
    }
    public boolean isVerifyDemographicsApplicable() {
	return verifyDemographicsApplicable;
    }
    public void setVerifyDemographicsApplicable(boolean verifyDemographicsApplicable) {
	this.verifyDemographicsApplicable = verifyDemographicsApplicable;
    }
    public boolean isConfidentialityStatementApplicable() {
	return confidentialityStatementApplicable;
    }
    public void setConfidentialityStatementApplicable(boolean confidentialityStatementApplicable) {
	this.confidentialityStatementApplicable = confidentialityStatementApplicable;
    }
    public boolean isImageCaptureApplicable() {
	return imageCaptureApplicable;
    }
    public void setImageCaptureApplicable(boolean imageCaptureApplicable) {
	this.imageCaptureApplicable = imageCaptureApplicable;
    }
    public boolean isFingerPrintsApplicable() {
	return fingerPrintsApplicable;
    }
    public void setFingerPrintsApplicable(boolean fingerPrintsApplicable) {
	this.fingerPrintsApplicable = fingerPrintsApplicable;
    }

    public boolean isVerifyIdApplicable() {
        return verifyIdApplicable;
    }
    public void setVerifyIdApplicable(boolean verifyIdApplicable) {
        this.verifyIdApplicable = verifyIdApplicable;
    }

}

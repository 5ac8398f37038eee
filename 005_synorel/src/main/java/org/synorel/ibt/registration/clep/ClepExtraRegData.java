/*
 * Holds the CLEP-specific part of a registration as a serializable bean built on ExtraRegData. It
 * carries candidate and exam identifiers, personal and demographic strings, yes/no indicators, and
 * nested address, phone, survey, score-recipient and military objects. Each method only reads or
 * writes one field, with no validation, conversion or defaulting, so callers can fill it through
 * setters in any order and read it back through getters. Fields that are never set stay null, or
 * false for the booleans.
 */
package org.synorel.ibt.registration.clep;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.clep.CompleteAddress;
import org.synorel.ibt.delivery.admin.common.clep.CompletePhoneInfo;
import org.synorel.ibt.delivery.admin.common.clep.CompleteScoreRecipientInfo;
import org.synorel.ibt.delivery.admin.common.clep.CompleteSurveyQuestionInfo;
import org.synorel.ibt.delivery.admin.common.clep.DantesMilitaryInfo;
import org.synorel.ibt.registration.ExtraRegData;

/**
 * Java serialization writes every non-transient field, so any nested object set on this class must
 * itself be serializable, or writing the whole registration fails with NotSerializableException.
 */
public class ClepExtraRegData extends ExtraRegData implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 913056964584518834L;
		
	/**
	 * These primitive indicators start as false, so a registration built without calling their
	 * setters reads false from each of them.
	 */
	private boolean roundTripTestInd;
	private String bestKnownLanguage;
	private boolean homeSchooledInd;
	private boolean agreedToExamTermsInd;
	
	/**
	 * Because the field name already begins with "is", its accessors are isVARPlan() and
	 * setVARPlan rather than isIsVARPlan and setIsVARPlan.
	 */
	private boolean isVARPlan;
	
	/**
	 * No uniqueness or format is enforced on these identifiers here; whatever string is set is
	 * returned unchanged.
	 */
	private String candidateID;
	private String examCode;
	private String examName;
	private String ticketId; // A unique id for this registration
	private String originalTicketId; // The unique id for the original registration
	
	/**
	 * These are stored as plain strings. This class never parses or checks them, so dob and ssn
	 * keep exactly the text a caller passes in, including null.
	 */
	private String fundingCode;
	private String dob;
	private String ssn;
	private String emailAddress;
	private String ethnicity;
	private String gender;
	private String highestSchoolYearCompleted;
	private String currentEducationLevel;	
	private String militaryOrFundingStatusCode;
	/*
	 * Score suppression code 
	 */
	private String scoreSuppressionCode;
	/*
	 * CLEP Test centre code
	 */
	private String CLEPTestCenterCode;
		
	/**
	 * Nested objects are held by reference, so a caller that changes one after setting it also
	 * changes what this registration carries.
	 */
	private CompleteAddress completeAddress;
	private CompletePhoneInfo primaryPhone;
	private CompletePhoneInfo secondaryPhone;
	private CompleteSurveyQuestionInfo surveyQuestions;
	private CompleteScoreRecipientInfo scoreRecipients;
	private DantesMilitaryInfo militaryInfo;
	private String institutionCode;
	

	/**
	 * Stays null until setLinks is called; getLinks then returns that null rather than an empty
	 * list.
	 */
	private ArrayList<String> links;
		
	/**
	 * The field name begins with "is", so its accessors are isSimulator() and setSimulator.
	 */
	private boolean isSimulator;

	public String getBestKnownLanguage() {
	    return bestKnownLanguage;
	}

	public void setBestKnownLanguage(final String bestKnownLanguage) {
	    this.bestKnownLanguage = bestKnownLanguage;
	}

	public String getTicketId() {
	    return ticketId;
	}

	public void setTicketId(final String ticketId) {
	    this.ticketId = ticketId;
	}

	public String getOriginalTicketId() {
	    return originalTicketId;
	}

	public void setOriginalTicketId(final String originalTicketId) {
	    this.originalTicketId = originalTicketId;
	}
	
    public CompleteScoreRecipientInfo getScoreRecipients() {
    	return scoreRecipients;
    }
    
    public void setScoreRecipients(final CompleteScoreRecipientInfo scoreRecipients) {
    	this.scoreRecipients = scoreRecipients;
    }

	public String getCandidateID() {
	    return candidateID;
	}

	public void setCandidateID(final String candidateID) {
	    this.candidateID = candidateID;
	}

	public String getFundingCode() {
	    return fundingCode;
	}

	public void setFundingCode(final String fundingCode) {
	    this.fundingCode = fundingCode;
	}

	public String getDob() {
	    return dob;
	}

	public void setDob(final String dob) {
	    this.dob = dob;
	}

	public String getSsn() {
	    return ssn;
	}

	public void setSsn(final String ssn) {
	    this.ssn = ssn;
	}

	public String getEmailAddress() {
	    return emailAddress;
	}

	public void setEmailAddress(final String emailAddress) {
	    this.emailAddress = emailAddress;
	}

    public CompletePhoneInfo getPrimaryPhone() {
    	return primaryPhone;
    }
    
    public void setPrimaryPhone(final CompletePhoneInfo primaryPhone) {
    	this.primaryPhone = primaryPhone;
    }
    
    public CompletePhoneInfo getSecondaryPhone() {
    	return secondaryPhone;
    }
    
    public void setSecondaryPhone(final CompletePhoneInfo secondaryPhone) {
    	this.secondaryPhone = secondaryPhone;
    }

	public String getEthnicity() {
	    return ethnicity;
	}

	public void setEthnicity(final String ethnicity) {
	    this.ethnicity = ethnicity;
	}

	public String getGender() {
	    return gender;
	}

	public void setGender(final String gender) {
	    this.gender = gender;
	}

	public String getHighestSchoolYearCompleted() {
	    return highestSchoolYearCompleted;
	}

	public void setHighestSchoolYearCompleted(final String highestSchoolYearCompleted) {
	    this.highestSchoolYearCompleted = highestSchoolYearCompleted;
	}

	public String getCurrentEducationLevel() {
	    return currentEducationLevel;
	}

	public void setCurrentEducationLevel(final String currentEducationLevel) {
	    this.currentEducationLevel = currentEducationLevel;
	}
	
	public boolean isHomeSchooledInd() {
	    return homeSchooledInd;
	}

	public void setHomeSchooledInd(final boolean homeSchooledInd) {
	    this.homeSchooledInd = homeSchooledInd;
	}

    public CompleteSurveyQuestionInfo getSurveyQuestions() {
    	return surveyQuestions;
    }
        
    public void setSurveyQuestions(final CompleteSurveyQuestionInfo surveyQuestions) {
    	this.surveyQuestions = surveyQuestions;
    }
  
    public boolean isAgreedToExamTermsInd() {
    	return agreedToExamTermsInd;
    }
    
    public void setAgreedToExamTermsInd(final boolean agreedToExamTermsInd) {
    	this.agreedToExamTermsInd = agreedToExamTermsInd;
    }

    public DantesMilitaryInfo getMilitaryInfo() {
    	return militaryInfo;
    }
    
    public void setMilitaryInfo(final DantesMilitaryInfo militaryInfo) {
    	this.militaryInfo = militaryInfo;
    }

    /**
     * Reads the same field as getScoreSuppressionCode, so either getter returns the value most
     * recently written by either setter.
     */
    public String getSuppressScoreCode() {
    	return scoreSuppressionCode;
    }
    
    /**
     * Writes the field shared with setScoreSuppressionCode; for example, setSuppressScoreCode("X")
     * followed by getScoreSuppressionCode() returns "X".
     */
    public void setSuppressScoreCode(final String scoreSuppressionCode) {
    	this.scoreSuppressionCode = scoreSuppressionCode;
    }

    public boolean isRoundTripTestInd() {
    	return roundTripTestInd;
    }
    
    public void setRoundTripTestInd(final boolean roundTripTestInd) {
    	this.roundTripTestInd = roundTripTestInd;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * object's links.
     */
    public ArrayList<String> getLinks() {
    	return links;
    }
    
    /**
     * Keeps the caller's list without copying it, so later changes the caller makes to that list
     * show through getLinks.
     */
    public void setLinks(final ArrayList<String> links) {
    	this.links = links;
    }

	public CompleteAddress getCompleteAddress() {
		return completeAddress;
	}

	public String getExamCode() {
		return examCode;
	}

	public void setExamCode(final String examCode) {
		this.examCode = examCode;
	}
	public void setExamName(final String examName) {
		this.examName = examName;
	}
	public String getExamName() {
		return examName;
	}

	public String getMilitaryOrFundingStatusCode() {
		return militaryOrFundingStatusCode;
	}

	public void setMilitaryOrFundingStatusCode(final String militaryOrFundingStatusCode) {
		this.militaryOrFundingStatusCode = militaryOrFundingStatusCode;
	}

	public void setCompleteAddress(final CompleteAddress completeAddress) {
		this.completeAddress = completeAddress;
	}
	
	public boolean isVARPlan() {
		return isVARPlan;
	}
	public void setVARPlan(final boolean isVARPlan) {
		this.isVARPlan = isVARPlan;
	}

	/**
	 * @return the scoreSuppressionCode
	 */
	public String getScoreSuppressionCode() {
		// Shares its field with getSuppressScoreCode, so the two getters can never disagree.
		return scoreSuppressionCode;
	}

	/**
	 * @param scoreSuppressionCode the scoreSuppressionCode to set
	 */
	public void setScoreSuppressionCode(final String scoreSuppressionCode) {
		this.scoreSuppressionCode = scoreSuppressionCode;
	}
	
	/**
	 * @return the CLEPTestCenterCode
	 */
	public String getCLEPTestCenterCode() {
		return CLEPTestCenterCode;
	}

	/**
	 * @param CLEPTestCenterCode the CLEPTestCenterCode to set
	 */
	public void setCLEPTestCenterCode(final String CLEPTestCenterCode) {
		// The field name starts with a capital letter, so the assignment needs "this." to tell the
		// field apart from the parameter of the same name.
		this.CLEPTestCenterCode = CLEPTestCenterCode;
	}
	/**
	 * @return the isSimulator
	 */
	public boolean isSimulator() {
		// Reads false until setSimulator(true) is called.
		return isSimulator;
	}

	/**
	 * @param isSimulator the isSimulator to set
	 */
	public void setSimulator(final boolean isSimulator) {
		this.isSimulator = isSimulator;
	}
		
}

package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The serverless CLEP portal's answer to a check-in: the candidate's ticket and check-in data, or
 * an error.
 */
public class PortalCheckinResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticketId;
    private String originalTicketId;
    private String candidateId;
    private String appointmentNumber;
    private Calendar checkinTime;
    private String testCenterCode;
    private String examCode;
    private String examName;
    private String functionCode;
    private boolean roundTrip;
    private String firstName;
    private String middleInitial;
    private String lastName;
    private String dob;
    private String gender;
    private String genderCode;
    private String ssn;
    private String emailAddress;
    private String ethnicityCode;
    private String bestKnownLanguage;
    private String currentEducationLevel;
    private String highestSchoolYearCompleted;
    private boolean homeSchooled;
    private String fundingCode;
    private String miltaryOrFundingStatus;
    private DantesMilitaryInfo militaryInfo;
    private CompleteAddress completeMailingAddress;
    private CompletePhoneInfo completePrimaryPhoneInfo;
    private CompletePhoneInfo completeSecondaryPhoneInfo;
    private CompleteScoreRecipientInfo scoreRecipientInfo;
    private String scoreSuppressionCode;
    private CompleteSurveyQuestionInfo surveyResponses;
    private boolean agreedToExamTerms;
    private boolean varPlan;
    private ArrayList<String> links;
    private CompleteErrorInfo completeErrorInfo;

    public String getTicketId() {
        return ticketId;
    }

    public String getOriginalTicketId() {
        return originalTicketId;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getAppointmentNumber() {
        return appointmentNumber;
    }

    public Calendar getCheckinTime() {
        return checkinTime;
    }

    public String getTestCenterCode() {
        return testCenterCode;
    }

    public String getExamCode() {
        return examCode;
    }

    public String getExamName() {
        return examName;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getSsn() {
        return ssn;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEthnicityCode() {
        return ethnicityCode;
    }

    public String getBestKnownLanguage() {
        return bestKnownLanguage;
    }

    public String getCurrentEducationLevel() {
        return currentEducationLevel;
    }

    public String getHighestSchoolYearCompleted() {
        return highestSchoolYearCompleted;
    }

    public boolean isHomeSchooled() {
        return homeSchooled;
    }

    public String getFundingCode() {
        return fundingCode;
    }

    public String getMiltaryOrFundingStatus() {
        return miltaryOrFundingStatus;
    }

    public DantesMilitaryInfo getMilitaryInfo() {
        return militaryInfo;
    }

    public CompleteAddress getCompleteMailingAddress() {
        return completeMailingAddress;
    }

    public CompletePhoneInfo getCompletePrimaryPhoneInfo() {
        return completePrimaryPhoneInfo;
    }

    public CompletePhoneInfo getCompleteSecondaryPhoneInfo() {
        return completeSecondaryPhoneInfo;
    }

    public CompleteScoreRecipientInfo getScoreRecipientInfo() {
        return scoreRecipientInfo;
    }

    public String getScoreSuppressionCode() {
        return scoreSuppressionCode;
    }

    public CompleteSurveyQuestionInfo getSurveyResponses() {
        return surveyResponses;
    }

    public boolean isAgreedToExamTerms() {
        return agreedToExamTerms;
    }

    public boolean isVarPlan() {
        return varPlan;
    }

    public ArrayList<String> getLinks() {
        return links;
    }

    public CompleteErrorInfo getCompleteErrorInfo() {
        return completeErrorInfo;
    }

    public void setCompleteErrorInfo(CompleteErrorInfo completeErrorInfo) {
        this.completeErrorInfo = completeErrorInfo;
    }

    /** True when the portal answered with an error. */
    public boolean isError() {
        return completeErrorInfo != null;
    }
}

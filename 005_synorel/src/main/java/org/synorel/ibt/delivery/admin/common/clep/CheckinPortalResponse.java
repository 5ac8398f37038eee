/*
 * Holds the CLEP portal's answer to a check-in: the normalized XML text plus either the
 * unmarshalled CheckinInfo or the portal's Error with its error info. For a CheckinInfo, the
 * constructor also makes flattened copies of its phones, mailing address, military data, score
 * recipients and survey answers. All conversion happens once, in the constructor; the getters then
 * read checkinInfo or the derived fields and return null or false for an error answer.
 * getXmlForLogging and getADAList work on the stored XML text rather than on the JAXB objects.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.synorel.ibt.external.client.clep.CheckinInfo;
import org.synorel.ibt.external.client.clep.CustomScoreRecipient;
import org.synorel.ibt.external.client.clep.Error;
import org.synorel.ibt.external.client.clep.Link;
import org.synorel.ibt.external.client.clep.MilitaryInfo;
import org.synorel.ibt.external.client.clep.PhoneNumber;
import org.synorel.ibt.external.client.clep.ScoreRecipients;
import org.synorel.ibt.external.client.clep.StandardScoreRecipient;
import org.synorel.ibt.external.client.clep.StreetAddress;
import org.synorel.ibt.external.client.clep.SurveyQuestion;
import org.synorel.ibt.external.client.clep.YesOrNo;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CheckinPortalResponse implements Serializable {
    private static final long serialVersionUID = 4237891936828633231L;

    private String xml;

    private CheckinInfo checkinInfo;

    private CompletePhoneInfo primaryPhoneInfo;

    private CompletePhoneInfo secondaryPhoneInfo;

    private CompleteAddress completeAddress;

    private DantesMilitaryInfo dantesInfo;

    private CompleteScoreRecipientInfo scoreRecipientInfo;

    private CompleteSurveyQuestionInfo surveyResponses;

    private Error errorObj;

    private CompleteErrorInfo completeErrorInfo;

    /**
     * @throws Exception if CLEPportal returned an object of an unknown type
     */
    public CheckinPortalResponse(final String xmlIn, final Object obj) throws Exception {
        // The XML is kept even for a null object, so getXml still returns the text that was
        // parsed.
        xml = xmlIn;
        if (obj == null) {
            return;
        }

        // Exactly one of checkinInfo and errorObj gets set; an object of any other type throws
        // below.
        if (obj instanceof CheckinInfo) {
            checkinInfo = (CheckinInfo) obj;

            PhoneNumber primaryPhone = checkinInfo.getPrimaryPhone();
            if (primaryPhone != null) {
                // Each phone is copied only when present, so a phone getter returns null for a
                // missing phone even on a successful check-in.
                primaryPhoneInfo = new CompletePhoneInfo(primaryPhone.getNdc(), primaryPhone.getLocal(), primaryPhone.getInternational(),
                        primaryPhone.getCc(), primaryPhone.getExt());
            }
            PhoneNumber secondaryPhone = checkinInfo.getSecondaryPhone();
            if (secondaryPhone != null) {
                secondaryPhoneInfo = new CompletePhoneInfo(secondaryPhone.getNdc(), secondaryPhone.getLocal(), secondaryPhone.getInternational(),
                        secondaryPhone.getCc(), secondaryPhone.getExt());
            }
            StreetAddress address = checkinInfo.getMailingAddress();
            if (address != null) {
                // The country name and ISO code come through getCountry(), which this line expects
                // every mailing address to carry.
                completeAddress = new CompleteAddress(address.getStreetAddr1(), address.getStreetAddr2(), address.getStreetAddr3(), address
                        .getCity(), address.getStateProvinceCode(), address.getProvinceInput(), address.getZip5(), address.getZip4(), address
                        .getCountry().getName(), address.getCountry().getIsoCode(), address.getIntlPostalCode());
            }
            MilitaryInfo militaryInfo = checkinInfo.getMilitaryInfo();
            if (militaryInfo != null) {
                // Copied only when the military element is present; otherwise getMilitaryInfo
                // returns null.
                dantesInfo = new DantesMilitaryInfo(militaryInfo.getGovtFundedCivilianCategory(), militaryInfo.getMilitaryBranchCode(), militaryInfo
                        .getMilitaryPayGradeCode(), militaryInfo.getMilitaryStatusCode());
            }
            ScoreRecipients srs = checkinInfo.getScoreRecipients();
            if (srs != null) {
                // The do-not-send flag is true when the doNotSend element is present at all,
                // whatever its value.
                scoreRecipientInfo = new CompleteScoreRecipientInfo(srs.getDoNotSend() != null);
                // Standard and custom recipients arrive in one mixed list, and they are added in
                // that order.
                for (Object o : srs.getStandardRecipientOrCustomRecipient()) {
                    String institutionName = null;
                    String collegeCode = null;
                    boolean custom = false;
                    CompleteAddress institutionAddr = null;
                    // A standard recipient has no address of its own, so institutionAddr stays
                    // null and custom stays false.
                    if (o instanceof StandardScoreRecipient) {
                        collegeCode = ((StandardScoreRecipient) o).getCollegeCode();
                        institutionName = ((StandardScoreRecipient) o).getInstitutionName();
                        custom = false;
                    } else if (o instanceof CustomScoreRecipient) {
                        collegeCode = ((CustomScoreRecipient) o).getCollegeCode();
                        institutionName = ((CustomScoreRecipient) o).getInstitutionName();
                        StreetAddress mailAddress = ((CustomScoreRecipient) o).getMailingAddress();
                        custom = true;
                        String stateOrProv = mailAddress.getStateProvinceCode() != null ? mailAddress.getStateProvinceCode() : mailAddress
                                .getProvinceInput();
                        // The recipient address is built without a country name, ISO code or
                        // international postal code; those stay null.
                        institutionAddr = new CompleteAddress(mailAddress.getStreetAddr1(), mailAddress.getStreetAddr2(), mailAddress.getStreetAddr3(),
                                mailAddress.getCity(), mailAddress.getStateProvinceCode(), mailAddress.getProvinceInput(), mailAddress.getZip5(),
                                mailAddress.getZip4(), null, null, null);
                    }
                    // Every entry, whatever its type, adds one recipient through the same method;
                    // the custom flag and the address tell the two kinds apart.
                    scoreRecipientInfo.addStandardRecipient(institutionName, collegeCode, custom, institutionAddr);
                }
            }
            // Survey answers are always collected for a check-in, one addBIQWithAnswers call per
            // question with its BIQ and answer codes.
            surveyResponses = new CompleteSurveyQuestionInfo();
            List<SurveyQuestion> questions = checkinInfo.getSurveyQuestions().getQuestion();
            for (SurveyQuestion question : questions) {
                question.getBiq();
                surveyResponses.addBIQWithAnswers(question.getBiq(), question.getAnswerCodes().getAnswerCode());
            }

        } else if (obj instanceof Error) {
            errorObj = (Error) obj;
            // The error code is copied, and the user message fills all three message slots of
            // CompleteErrorInfo.
            completeErrorInfo = new CompleteErrorInfo(errorObj.getErrorCode(), errorObj.getUserMessage(), errorObj.getUserMessage(), errorObj
                    .getUserMessage());
        } else {
            // Throwing here keeps an unexpected answer type from looking like an empty, error-free
            // check-in, which is what null fields would otherwise show.
            throw new Exception("CLEPportal returned unidentified object of type: " + obj.getClass().getName());
        }
    }

    /**
     * @return the candidateId.
     */
    public String getCandidateId() {
        return (checkinInfo != null ? checkinInfo.getCandidateId() : null);
    }

    /**
     * @return a boolean.
     */
    public boolean isAgreedToExamTerms() {
        // True only for a check-in whose indicator is YesOrNo.Y; a missing indicator or an error
        // answer gives false. The same holds for the other YesOrNo getters below.
        return (checkinInfo != null && checkinInfo.getAgreedToExamTermsInd() == YesOrNo.Y);
    }

    /**
     * @return the bestKnownLanguage.
     */
    public String getBestKnownLanguage() {
        return (checkinInfo != null ? checkinInfo.getBestKnownLanguage() : null);
    }

    /**
     * @return the currentEducationLevel.
     */
    public String getCurrentEducationLevel() {
        return (checkinInfo != null ? checkinInfo.getCurrentEducationLevel() : null);
    }

    /**
     * @return the miltaryOrFundingStatus.
     */
    public String getMiltaryOrFundingStatus() {
        return (checkinInfo != null ? checkinInfo.getAreYouCurrentlyInTheMilitaryOrAreYouAGovernmentFundedCivilian() : null);
    }

    /**
     * @return the dob.
     */
    public String getDob() {
        return (checkinInfo != null ? checkinInfo.getDob() : null);
    }

    /**
     * @return the emailAddress.
     */
    public String getEmailAddress() {
        return (checkinInfo != null ? checkinInfo.getEmailAddress() : null);
    }

    /**
     * @return the ethnicityCode.
     */
    public String getEthnicityCode() {
        return (checkinInfo != null ? checkinInfo.getEthnicity() : null);
    }

    /**
     * @return the examCode.
     */
    public String getExamCode() {
        return (checkinInfo != null ? checkinInfo.getExamCode() : null);
    }

    /**
     * @return the firstName.
     */
    public String getFirstName() {
        return (checkinInfo != null ? checkinInfo.getFirstName() : null);
    }

    /**
     * @return the fundingCode.
     */
    public String getFundingCode() {
        return (checkinInfo != null ? checkinInfo.getFundingCode() : null);
    }

    /**
     * @return the genderCode.
     */
    public String getGenderCode() {
        // The raw gender code as the portal sent it; getGender maps it to a letter.
        return (checkinInfo != null ? checkinInfo.getGender() : null);
    }

    /**
     * @return the gender.
     */
    public String getGender() {
        // Maps the code "1" to "M" and every other code to "F", so "2" gives "F"; an error answer
        // gives null.
        return (checkinInfo != null ? checkinInfo.getGender().compareTo("1") == 0 ? "M" : "F" : null);

    }

    /**
     * @return the highestSchoolYearCompleted.
     */
    public String getHighestSchoolYearCompleted() {
        return (checkinInfo != null ? checkinInfo.getHighestSchoolYearCompleted() : null);
    }

    /**
     * @return the homeSchooledInd.
     */
    public boolean isHomeSchooled() {
        return (checkinInfo != null && checkinInfo.getHomeSchooledInd() == YesOrNo.Y);
    }

    /**
     * @return the lastName.
     */
    public String getLastName() {
        return (checkinInfo != null ? checkinInfo.getLastName() : null);
    }

    /**
     * @return the links.
     */
    public ArrayList<String> getLinks() {
        // Builds a new list of hrefs on each call, in the portal's order, so changing it does not
        // touch the response; an error answer gives null.
        ArrayList<String> linkList = null;
        if (checkinInfo != null) {
            linkList = new ArrayList<String>();
            for (Link link : checkinInfo.getLinks().getLink()) {
                linkList.add(link.getHref());
            }
        }
        return linkList;
    }

    /**
     * @return the completeMailingAddress.
     */
    public CompleteAddress getCompleteMailingAddress() {
        // Null for an error answer, and also for a check-in that had no mailing address.
        return (checkinInfo != null ? completeAddress : null);
    }

    /**
     * @return the middleInitial.
     */
    public String getMiddleInitial() {
        return (checkinInfo != null ? checkinInfo.getMiddleInitial() : null);
    }

    /**
     * @return the militaryInfo.
     */
    public DantesMilitaryInfo getMilitaryInfo() {
        return (checkinInfo != null ? dantesInfo : null);
    }

    /**
     * @return the completePrimaryPhoneInfo.
     */
    public CompletePhoneInfo getCompletePrimaryPhoneInfo() {
        return (checkinInfo != null ? primaryPhoneInfo : null);
    }

    /**
     * @return the roundTripTestInd.
     */
    public boolean isRoundTrip() {
        return (checkinInfo != null && checkinInfo.getRoundTripTestInd() == YesOrNo.Y);
    }

    /**
     * @return the scoreRecipientInfo.
     */
    public CompleteScoreRecipientInfo getScoreRecipientInfo() {
        return (checkinInfo != null ? scoreRecipientInfo : null);
    }

    /**
     * @return the completeSecondaryPhoneInfo.
     */
    public CompletePhoneInfo getCompleteSecondaryPhoneInfo() {
        return (checkinInfo != null ? secondaryPhoneInfo : null);
    }

    /**
     * @return the scoreSuppressionCode.
     */
    public String getScoreSuppressionCode() {
        return (checkinInfo != null ? checkinInfo.getScoreSuppressionCode() : null);
    }

    /**
     * @return the ssn.
     */
    public String getSsn() {
        return (checkinInfo != null ? checkinInfo.getSsn() : null);
    }

    /**
     * @return the ticketId.
     */
    public String getTicketId() {
        return (checkinInfo != null ? checkinInfo.getTicketId() : null);
    }

    /**
     * @return the origTicketId.
     */
    public String getOriginalTicketId() {
        return (checkinInfo != null ? checkinInfo.getOriginalTicketId() : null);
    }

    /**
     * @return the veteransAdministrationReimbursementPlansInd.
     */
    public boolean isVARPlan() {
        return (checkinInfo != null && checkinInfo.getVeteransAdministrationReimbursementPlansInd() == YesOrNo.Y);
    }

    /**
     * @return the biq responses
     */
    public CompleteSurveyQuestionInfo getSurveyResponses() {
        return (checkinInfo != null ? surveyResponses : null);
    }

    /**
     * @return an indicator of whether the XML returned from CLEPportal is an error.
     */
    public boolean isError() {
        return (errorObj != null);
    }

    /**
     * @return the completeErrorInfo, if any
     */
    public CompleteErrorInfo getCompleteErrorInfo() {
        return (completeErrorInfo != null ? completeErrorInfo : null);
    }

    /**
     * @return the original string representing the XML that the CLEPportal service returned.
     */
    public String getXml() {
        return xml;
    }

    /**
     * @return the XML for the log: the candidate's social security number, date of birth and
     *         e-mail address are masked
     */
    public String getXmlForLogging() {
        // Replaces the text inside each ssn, dob and emailAddress element with five asterisks and
        // keeps each tag name through $1 and $2, so "<dob>x</dob>" becomes "<dob>*****</dob>".
        // Only plain start tags with no attributes or prefix match the pattern.
        return xml == null ? null : xml.replaceAll("<(ssn|dob|emailAddress)>[^<]*</(ssn|dob|emailAddress)>", "<$1>*****</$2>");
    }

    /**
     * @return the ADA accommodations the portal sent with the check-in, as
     *         {@code <adaAccommodation code=".." timeMultiplier=".."/>} elements; empty when there
     *         are none
     */
    public List<ADAData> getADAList() {
        List<ADAData> list = new ArrayList<ADAData>();
        // With no XML or an error answer there is nothing to read, so the list is empty, never
        // null.
        if (xml == null || checkinInfo == null) {
            return list;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE in the stored text, so such a document fails to parse and ends
            // in the IllegalStateException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The factory is not namespace aware by default, so the search matches the literal tag
            // name "adaAccommodation" anywhere in the document.
            NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getElementsByTagName("adaAccommodation");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element ada = (Element) nodes.item(i);
                String multiplier = ada.getAttribute("timeMultiplier");
                // getAttribute returns "" for a missing attribute: a missing timeMultiplier
                // becomes a null multiplier, "1.5" becomes 1.5f, and a missing code is passed on
                // as "".
                list.add(new ADAData(ada.getAttribute("code"), multiplier.isEmpty() ? null : Float.valueOf(multiplier)));
            }
        } catch (Exception e) {
            // Any parse or number failure, such as timeMultiplier="abc", is wrapped here in an
            // unchecked exception that keeps the cause.
            throw new IllegalStateException("Unreadable ADA accommodations in the check-in response", e);
        }
        return list;
    }

    /** Replaces the error info, for an error found after the portal's answer. */
    public void setCompleteErrorInfo(CompleteErrorInfo completeErrorInfo) {
        // Sets only completeErrorInfo, not errorObj, so isError keeps its value while
        // getCompleteErrorInfo returns the new info.
        this.completeErrorInfo = completeErrorInfo;
    }
}

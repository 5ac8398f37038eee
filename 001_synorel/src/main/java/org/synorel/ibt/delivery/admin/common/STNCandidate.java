package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.clep.CompleteScoreRecipientInfo;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.registration.RegMiscProperties;

/**
 * An appointment of the roster of a program administration at a test center, as the staff
 * station and the cache proxy see it: who the candidate is, the appointment's status at the
 * center, the workstation and cache proxy it was launched on, and its registration data.
 */
public class STNCandidate extends LockableObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Format of {@link #getDateOfBirth()}. */
    public static final SimpleDateFormat FORMATTER_DATE_OF_BIRTH = new SimpleDateFormat("MM/dd/yyyy");

    /** Last number used for the id of a group of linked appointments ("L" + number). */
    public static int linkSequenceNumber;

    /** The ADA code of the second digital accommodation. */
    private static final String DA2_ADA_CODE = "DA2";

    private String apptNum;
    private String regSysId;
    private ProgramAdminKey programAdminKey;
    private Date apptTime;
    private String stnCandidateId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String dateOfBirth;
    private String gender;
    private String ssn;
    private String email1;
    private String telephone1;
    private String telephone2;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String timeZone;
    private String timeZoneId;
    private String stnTestName;
    private String functionCode;
    private STNCandidateStatus status;
    private Date statusUpdateTimestamp;
    /** Appointment status of the delivery system, null when unknown (0 not started, 500 and above finished). */
    private Integer ibtApptStatus;
    private List<STNADAOption> adaOptions = new ArrayList<STNADAOption>();
    private StationId assignedWorkstation;
    private String candidateDataSource;
    private String CPurl;
    private String CPMacAddress;
    private String CPmachineId;
    private boolean testLaunched;
    private String iasToken;
    private String linkedId;
    private String regDataXML;
    private String extraRegDataXML;
    private RegMiscProperties regMiscProperties;
    private Map<String, SKMScoreData> testScore;
    private int scoreFlag;
    private int scoreSuppressCode;
    private CompleteScoreRecipientInfo scoreRecipientInfo;
    private boolean danteIndicator;
    private boolean danteIdRequired;
    private String clepTokenId;
    private boolean roundTrip;
    private boolean clepCheckedInState;
    /** Minutes before and after the appointment time within which it may be launched. */
    private int launchBackward;
    private int launchForward;

    public STNCandidate() {
    }

    public STNCandidate(String apptNum, String regSysId, ProgramAdminKey programAdminKey, Date apptTime,
            String firstName, String lastName, String dateOfBirth) {
        this.apptNum = apptNum;
        this.regSysId = regSysId;
        this.programAdminKey = programAdminKey;
        this.apptTime = apptTime;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
        this.status = STNCandidateStatus.NOT_CHECKED_IN;
    }

    public static synchronized void incrementLinkSequenceNumber() {
        linkSequenceNumber++;
    }

    public String getApptNum() {
        return apptNum;
    }

    public void setApptNum(String apptNum) {
        this.apptNum = apptNum;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public void setRegSysId(String regSysId) {
        this.regSysId = regSysId;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public Program getProgram() {
        return programAdminKey == null ? null : programAdminKey.getProgram();
    }

    public String getAdminCode() {
        return programAdminKey == null ? null : programAdminKey.getAdminName();
    }

    public Date getApptTime() {
        return apptTime;
    }

    public void setApptTime(Date apptTime) {
        this.apptTime = apptTime;
    }

    public String getStnCandidateId() {
        return stnCandidateId;
    }

    public void setStnCandidateId(String stnCandidateId) {
        this.stnCandidateId = stnCandidateId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public void setTelephone1(String telephone1) {
        this.telephone1 = telephone1;
    }

    public void setTelephone2(String telephone2) {
        this.telephone2 = telephone2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setStnTestName(String stnTestName) {
        this.stnTestName = stnTestName;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public STNCandidateStatus getStatus() {
        return status;
    }

    public void setStatus(STNCandidateStatus status) {
        this.status = status;
    }

    public Date getStatusUpdateTimestamp() {
        return statusUpdateTimestamp;
    }

    public void setStatusUpdateTimestamp(Date statusUpdateTimestamp) {
        this.statusUpdateTimestamp = statusUpdateTimestamp;
    }

    public Integer getIbtApptStatus() {
        return ibtApptStatus;
    }

    public List<STNADAOption> getAdaOptions() {
        return adaOptions;
    }

    public void setAdaOptions(List<STNADAOption> adaOptions) {
        this.adaOptions = adaOptions;
    }

    public void addAdaOptions(STNADAOption option) {
        adaOptions.add(option);
    }

    public boolean isAdaCandidate() {
        return adaOptions != null && !adaOptions.isEmpty();
    }

    /** An ADA candidate with the second digital accommodation among its options. */
    public boolean isDA2Candidate() {
        if (adaOptions != null) {
            for (STNADAOption option : adaOptions) {
                if (DA2_ADA_CODE.equals(option.getAdaCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public StationId getAssignedWorkstation() {
        return assignedWorkstation;
    }

    public void setAssignedWorkstation(StationId assignedWorkstation) {
        this.assignedWorkstation = assignedWorkstation;
    }

    /** Name of the station the appointment was entered at, null for one that came with the roster. */
    public String getCandidateDataSource() {
        return candidateDataSource;
    }

    public String getCPurl() {
        return CPurl;
    }

    public void setCPurl(String cPurl) {
        CPurl = cPurl;
    }

    public String getCPMacAddress() {
        return CPMacAddress;
    }

    public void setCPMacAddress(String cPMacAddress) {
        CPMacAddress = cPMacAddress;
    }

    public String getCPmachineId() {
        return CPmachineId;
    }

    public void setCPmachineId(String cPmachineId) {
        CPmachineId = cPmachineId;
    }

    public boolean isTestLaunched() {
        return testLaunched;
    }

    public void setTestLaunched(boolean testLaunched) {
        this.testLaunched = testLaunched;
    }

    public void setIasToken(String iasToken) {
        this.iasToken = iasToken;
    }

    public String getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(String linkedId) {
        this.linkedId = linkedId;
    }

    /** Two appointments of the same person: same first and last name and date of birth. */
    public boolean isSameCandidate(STNCandidate other) {
        return other != null && equalsIgnoreCase(firstName, other.firstName)
                && equalsIgnoreCase(lastName, other.lastName) && equalsIgnoreCase(dateOfBirth, other.dateOfBirth);
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    public String getRegDataXML() {
        return regDataXML;
    }

    public void setRegDataXML(String regDataXML) {
        this.regDataXML = regDataXML;
    }

    public String getExtraRegDataXML() {
        return extraRegDataXML;
    }

    public void setExtraRegDataXML(String extraRegDataXML) {
        this.extraRegDataXML = extraRegDataXML;
    }

    public RegMiscProperties getRegMiscProperties() {
        return regMiscProperties;
    }

    public Map<String, SKMScoreData> getTestScore() {
        return testScore;
    }

    public void setTestScore(Map<String, SKMScoreData> testScore) {
        this.testScore = testScore;
    }

    public boolean isScoreAvailable() {
        return testScore != null && !testScore.isEmpty();
    }

    public int getScoreFlag() {
        return scoreFlag;
    }

    public void setScoreFlag(int scoreFlag) {
        this.scoreFlag = scoreFlag;
    }

    public void setScoreSuppressCode(int scoreSuppressCode) {
        this.scoreSuppressCode = scoreSuppressCode;
    }

    public void setScoreRecipientInfo(CompleteScoreRecipientInfo scoreRecipientInfo) {
        this.scoreRecipientInfo = scoreRecipientInfo;
    }

    public void setDanteIndicator(boolean danteIndicator) {
        this.danteIndicator = danteIndicator;
    }

    public void setDanteIdRequired(boolean danteIdRequired) {
        this.danteIdRequired = danteIdRequired;
    }

    public String getClepTokenId() {
        return clepTokenId;
    }

    public void setClepTokenId(String clepTokenId) {
        this.clepTokenId = clepTokenId;
    }

    public boolean getRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public boolean isClepCheckedInState() {
        return clepCheckedInState;
    }

    public void setClepCheckedInState(boolean clepCheckedInState) {
        this.clepCheckedInState = clepCheckedInState;
    }

    public int getLaunchBackward() {
        return launchBackward;
    }

    public int getLaunchForward() {
        return launchForward;
    }

    /** The appointment number as shown to the staff, with the registration system it came from. */
    public String buildApptIdForDisplay() {
        return apptNum + " (" + regSysId + ")";
    }

    @Override
    public String buildLockFailureErrorMessage() {
        return buildLockFailureErrorMessage(getLockedStationId(), getLockedTimestamp(), getLockReason());
    }

    @Override
    public String buildLockFailureErrorMessage(StationId lockedStationId, long lockedTimestamp, String lockReason) {
        return "Appointment " + buildApptIdForDisplay() + " is locked by station "
                + (lockedStationId == null ? null : lockedStationId.getName()) + "\n" + "Lock Time: "
                + new Date(lockedTimestamp) + "\n" + "Lock Reason: " + lockReason;
    }

    /**
     * The appointment as the XML document {@link STNCandidateSaxParser} reads.
     */
    public String convertToXML() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<STNCandidate>\n");
        element(sb, "apptNum", apptNum);
        element(sb, "apptTime", apptTime == null ? null : dateFormat.format(apptTime));
        element(sb, "statusUpdateTimestamp", statusUpdateTimestamp == null ? null : dateFormat.format(statusUpdateTimestamp));
        element(sb, "stnTestName", stnTestName);
        element(sb, "lastName", lastName);
        element(sb, "firstName", firstName);
        element(sb, "address1", address1);
        element(sb, "address2", address2);
        element(sb, "address3", address3);
        element(sb, "city", city);
        element(sb, "state", state);
        element(sb, "country", country);
        element(sb, "zipcode", zipCode);
        element(sb, "dateOfBirth", dateOfBirth);
        element(sb, "ssn", ssn);
        element(sb, "status", status == null ? null : status.getName());
        element(sb, "danteIndicator", String.valueOf(danteIndicator));
        element(sb, "scoreFlag", String.valueOf(scoreFlag));
        element(sb, "scoreSuppressCode", String.valueOf(scoreSuppressCode));
        if (adaOptions != null) {
            for (STNADAOption option : adaOptions) {
                sb.append("<adaOption adaCode=\"").append(escape(option.getAdaCode())).append("\" adaAltCode=\"")
                        .append(escape(option.getAdaAltCode())).append("\"/>\n");
            }
        }
        if (testScore != null) {
            sb.append("<skmScoreDataList>\n");
            for (SKMScoreData data : testScore.values()) {
                sb.append("<skmScoreData scoreType=\"").append(data.getScoreType()).append("\" scoreId=\"")
                        .append(escape(data.getScoreId())).append("\" scoreName=\"").append(escape(data.getScoreName()))
                        .append("\" value=\"").append(escape(data.getScoreValue())).append("\" displayable=\"")
                        .append(data.isScoreReportableToScreen()).append("\" printable=\"")
                        .append(data.isScoreReportableToPrinter()).append("\"/>\n");
            }
            sb.append("</skmScoreDataList>\n");
        }
        if (scoreRecipientInfo != null) {
            sb.append("<scoreRecipient doNotSend=\"").append(scoreRecipientInfo.getDoNotSend()).append("\">\n");
            for (CompleteScoreRecipientInfo.RecipientInfo recipient : scoreRecipientInfo.getRecipientList()) {
                sb.append("<recipient code=\"").append(escape(recipient.getInstitutionCode())).append("\" name=\"")
                        .append(escape(recipient.getInstitutionName())).append("\" isCustom=\"")
                        .append(recipient.isCustomRecipient()).append("\"/>\n");
            }
            sb.append("</scoreRecipient>\n");
        }
        sb.append("</STNCandidate>\n");
        return sb.toString();
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return "STNCandidate[apptNum=" + apptNum + ", regSysId=" + regSysId + ", programAdminKey=" + programAdminKey
                + ", status=" + status + ", assignedWorkstation=" + assignedWorkstation + ", CPurl=" + CPurl
                + ", linkedId=" + linkedId + "]";
    }
}

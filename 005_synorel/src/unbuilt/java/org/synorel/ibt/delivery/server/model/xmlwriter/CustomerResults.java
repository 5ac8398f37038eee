package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.AudioResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.AudioType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CompositeCRType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CompositeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerNameType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.InstitutionCodes;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.NonStandardAccomodations;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.Session;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.Session.ScoreResults;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData.Session.Test;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.FillinBlankType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.InstitutionCodeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.InstitutionCodeType.ScoreReporting;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResponseType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MultipleFillinBlankType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.PartResponseType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.PartType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ScoreResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.SectionResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.SessionResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestCenterType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.VideoResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.VideoType;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.system.server.Mailer;
import org.synorel.iset.audio.AudioRecorderJavasoundVorbisNative;
import org.synorel.iset.audio.AudioRecorderJavasoundVorbisNative.AudioConversionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerResults {
    /** Handle for Monitor to application logging */
    private static final Logger logger = LoggerFactory.getLogger(CustomerResults.class);
	
    /**
     * Tracks statistics for audio conversion
     */
    private final static ServiceStatusMonitor audioConversionMonitor =
    	new ServiceStatusMonitor("XMLGenerationAudioConversion");
    
    public static final String SECTION_RESULT_TYPE_OPERATIONAL = "Operational";
    public static final String SECTION_RESULT_TYPE_PRETEST = "Pretest";
    public static final String SECTION_RESULT_TYPE_RESEACH = "Reseach";
    public static final String SECTION_RESULT_TYPE_EXAMINEE_COLLECTION = "ExamineeCollection";
    public static final String SECTION_RESULT_TYPE_SAMPLE = "Sample";
    
    private CustomerResultData results;
    private final XMLWriter xmlWriter;
    private final ObjectFactory objectFactory;
    private Session currentSession;
    private Session.Test currentTest;
    private Session.Test.Section currentSection;
    private AudioType currentAudio;
    private ItemType currentItem;
    private EssayType currentEssay;
    private VideoType currentVideo;
    private CompositeType currentComposite;
    private CompositeCRType currentCompositeCR;
    private FillinBlankType currentFillinBlank;
    private MultipleFillinBlankType currentMultipleFillinBlank;
    private boolean timingCalcError;
    private int operationalAudioCount;
    private int operationalEssayCount;
    private int operationalVideoCount;
    private byte[] candidatePhoto;

    private String testCenterLabCode;
    private String testCenterSeatCode;
    private CalculationsType sessionTimings;
    
    /**
     * Prepares an in-memory representation of an XML document, to be filled up
     * as candidate session info is processed.
     * 
     * @param xmlWriter
     *            handle to parent xmlWriter
     * @param objectFactory
     *            handle to parent objectFactory
     * @throws JAXBException
     *             for unmarshalling issues
     */
    public CustomerResults(final XMLWriter xmlWriter, final ObjectFactory objectFactory)
            throws JAXBException {
        this.xmlWriter = xmlWriter;
        this.objectFactory = objectFactory;
 
        results = new CustomerResultData();
        
        // The timing error flag is read once here. Later changes on the events object are not seen
        // by this instance.
        timingCalcError = xmlWriter.getEvents().isTimingCalcError();
    }
    
    /**
     * Return a pointer to the data held in memory.
     * 
     * @return a reference to the stored data
     */
    public CustomerResultData getResults() {
        return results;
    }

    public byte[] getCandidatePhoto() {
		return this.candidatePhoto;
	}
    
    /**
     * Creates an AdminInfo node for the customer record document.
     * 
     * @param code
     *            admin code
     * @param date
     *            Gmt admin date
     * @throws XMLWriterException
     *             for invalid arguments
     */
    public void setAdminData(final String code, final Calendar date)
            throws XMLWriterException {
        results.setAdministrationCode(code);
        if (date != null) {
            try {
                // convert local time date to UTC (assume is local GMT)
                final Calendar gmtCal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
                gmtCal.setTimeInMillis(date.getTimeInMillis());
                final XMLGregorianCalendar gCal = DatatypeFactory
                        .newInstance().newXMLGregorianCalendarDate(
                                gmtCal.get(Calendar.YEAR),
                                gmtCal.get(Calendar.MONTH) + 1,
                                gmtCal.get(Calendar.DAY_OF_MONTH), DatatypeConstants.FIELD_UNDEFINED);
                
                results.setAdministrationDate(gCal);
            } catch (DatatypeConfigurationException e) {
                throw new XMLWriterException(e);
            }
        }
    }
    
    /**
     * Creates an AppointmentInfo node for the customer record document.
     * 
     * @param appNum
     *            APP>NUM value
     * @param regSysId
     *            appointment registration system id
     * @param pkgCode
     *            test package code
     * @param testName
     *            test name
     * @param formCode
     *            test form code
     * @param testDate
     *            test date/time
     * @throws XMLWriterException
     *             for invalid arguments
     */
    public void setAppointmentInfo(final String appNum, String regSysId,
            final String pkgCode, final String testName,
            final String formCode, final Calendar testDate, String fieldScoreConfigVersion) throws XMLWriterException {
        try {

            // pad the appointment number to 16 characters
            String usename = appNum + "                ";
            results.setAppointmentNumber(usename.substring(0, 16));
            results.setRegistrationSystemId(regSysId);
            // A missing form code becomes eight underscores.
            results.setFormCode(formCode != null ? formCode : "_______________________".substring(0, 8));
            results.setTestDate(XMLGenUtility.getGregCal(testDate));
            results.setTestName(testName);
            results.setTestPackageCode(pkgCode);

            // An empty version is treated like null and omitted.
            if (fieldScoreConfigVersion != null && fieldScoreConfigVersion.length() > 0) {
            	results.setFieldScoreConfigVersion(fieldScoreConfigVersion);
            }
            
        } catch (DatatypeConfigurationException e) {
            throw new XMLWriterException(e);
        }
    }
    
    /**
     * Creates a CandidateInfo node for the customer record document.
     * 
     * @param fn
     *            first name
     * @param mid
     *            middle name
     * @param ln
     *            last name
     * @param testCenterSC
     *            test center seat code
     * @param testCenterLC
     *            test center lab code
     * @param candidatePhoto
     *            byte-array of the candidate's passport photo
     * @throws XMLWriterException
     *             for invalid args
     */
    public void setCandidateData(final String fn, final String mid,
            final String ln, final String testCenterSC,
            final String testCenterLC, final byte[] candidatePhoto)
            throws XMLWriterException {

        this.testCenterSeatCode = testCenterSC;
        this.testCenterLabCode = testCenterLC;
        this.candidatePhoto = candidatePhoto;

        final CustomerNameType cni = new CustomerNameType();
        cni.setFirstName(fn);
        cni.setMiddleName(mid);
        cni.setLastName(ln);

        results.setCustomerName(cni);
    }
    
	/**
	 * Accounts for ADA accommodations, by quering the registration interface.
	 * 
	 * @param data appointment data map
	 * @throws XMLWriterException if a problem occurs while obtaining data
	 */
	public void setADAInfo(final AppointmentData data) throws XMLWriterException {
		// The accommodations node is always created, even when the candidate has no ADA entries,
		// so an empty element is written.
		if (results.getNonStandardAccomodations() == null) {
			results.setNonStandardAccomodations(new NonStandardAccomodations());
		}
		// query reg. interface about this candidate
		RegData rd;
		try {
			rd = ServerUtility.getResult1AccessRegistration().getRegistrationData(
					data.getCandidateId(), data.getRegistrationSystemId());
		} catch (Exception e) {
			logger.error("setADAInfo()...cannot get registration data for candidate {}, regSysId = {}; exception message = {}",
                    new Object[] {data.getCandidateId(), data.getRegistrationSystemId(), e });
			throw new XMLWriterException(e);
		}

		// rd is assumed non-null when the lookup does not throw.
		RegData.ADAParameter[] adas = rd.getAdaParameters();
		if (adas != null && adas.length > 0) {
			for (RegData.ADAParameter ada: adas) {
				XMLGenUtility.createNSAT(results, objectFactory, ada.getCode(),
						ada.getDescription(), ada.getTimeMultiplier());
			}
		}
	}
	
	/**
	 * Adds appointment metadata to the InstitutionCodes node
	 * 
	 * @param candidateId
	 * @param registrationSystemId
	 * @throws XMLWriterException 
	 */
	public void setAppointmentMetaData(final String candidateId, final String registrationSystemId) throws XMLWriterException {
		try {
			ExtraRegData regData = ServerUtility.getResult1AccessRegistration().getExtraRegData(candidateId, registrationSystemId);
			XMLGenUtility.createMetaData(results, objectFactory, regData);

		} catch (Exception e) {
			logger.error("setAppointmentMetaData(): cannot get data for candidate {}",
					(candidateId + "," + registrationSystemId), e);
            throw new XMLWriterException(e);
		}
		
	}

    
    /**
     * Creates a TestCenter node for the customer record document.
     * 
     * @param code
     *            test center code
     * @param name
     *            test center name
     * @param addressLine1
     *            test center address line 1
     * @param addressLine2
     *            test center address line 2
     * @param city
     *            test center city
     * @param stateProvince
     *            test center state
     * @param countryCode
     *            test center country
     * @param postalCode
     *            test center postal code
     * @param timeZone
     *            test center time zone
     * @param daylightSavingsIndicator
     *            whether daylight savings apply at the test center
     * @throws XMLWriterException
     *             for invalid args
     */
    public void setTestCenterInfo(final String code, final String name,
            final String addressLine1, final String addressLine2,
            final String city, final String stateProvince,
            final String countryCode, final String postalCode,
            final String timeZone, final boolean daylightSavingsIndicator) throws XMLWriterException {
        
        final TestCenterType tc = new TestCenterType();
        
        // Nulls become whatever checkForNull yields, and tabs are stripped, presumably because
        // tabs cannot go into the output unaltered.
        String line1 = XMLGenUtility.checkForNull(addressLine1).replaceAll("\t", "");
        String line2 = XMLGenUtility.checkForNull(addressLine2).replaceAll("\t", "");
        String townOrCity = XMLGenUtility.checkForNull(city).replaceAll("\t", "");
        String country = XMLGenUtility.checkForNull(countryCode).replaceAll("\t", "");
        String tcName = XMLGenUtility.checkForNull(name).replaceAll("\t", "");
        String postcode = XMLGenUtility.checkForNull(postalCode).replaceAll("\t", "");
        String state = XMLGenUtility.checkForNull(stateProvince).replaceAll("\t", "");
        String tc_code = XMLGenUtility.checkForNull(code).replaceAll("\t", "");
        
        tc.setAddressLine1(line1);
        tc.setAddressLine2(line2);
        tc.setCity(townOrCity);
        tc.setCountryCode(XMLGenUtility.checkForNull(country));
        tc.setName(XMLGenUtility.checkForNull(tcName));
        tc.setPostalCode(postcode);
        tc.setStateProvince(state);
        tc.setTestCenterCode(XMLGenUtility.checkForNull(tc_code));
        tc.setTimeZone(XMLGenUtility.checkForNull(timeZone));
        tc.setDaylightSavingsIndicator(daylightSavingsIndicator);

        results.setTestCenter(tc);
    }
    
    /**
     * Creates a root Session node for the customer record document on the
     * active result data object.
     * 
     * @throws XMLWriterException
     *             for invalid args or incorrect file content
     */
    public void createNewSession() throws XMLWriterException {
        currentSession = new Session();
        currentSession.setSessionResult(new SessionResultType());
        results.setSession(currentSession);
    }
    
    /**
     * Creates a root Session node for the customer record document on the
     * active result data object.
     * 
     * @param restartCode
     *            value of the restart code
     * @param restartCnt
     *            value of the restart count
     * @param seqNo
     *            value of the sequence number
     * @param scCompId
     *            test session script component id
     * @param termType
     *            value of the session termination type
     * @throws XMLWriterException
     *             for invalid args or incorrect file content
     */
    public void createNewSession(final String scCompId, final int seqNo,
			final int restartCnt, final int restartCode, final int termType, final int audioCount,
			final int citizenshipCode, final int eligibilityCode, final int tcExtCode)
            throws XMLWriterException {
        // Reuses the session created by the no-arg overload, so its fields are filled in on the
        // same node.
        if (currentSession == null) {
            createNewSession();
        }
        
        final SessionResultType srt = currentSession.getSessionResult();
        srt.setLastRestartCode(XMLGenUtility.getBigInt(restartCode));
        srt.setRestartCount(XMLGenUtility.getBigInt(restartCnt));
        srt.setSessionNumber(XMLGenUtility.getBigInt(seqNo));
        srt.setTerminationType(XMLGenUtility.getBigInt(termType));
        srt.setTestSessionScriptComponentID(scCompId);
        srt.setScoreReportingFlag(XMLGenUtility.getBigInt(eligibilityCode));
        srt.setResearchPermissionFlag(XMLGenUtility.getBigInt(tcExtCode));
		// Lab and seat codes are cut to at most 10 characters. They must be set through
		// setCandidateData before this call, or they are left out.
		if (testCenterLabCode != null) {
			srt.setTestCenterLabCode(testCenterLabCode.substring(0, Math.min(testCenterLabCode.length(), 10)));
		}
        if (testCenterSeatCode != null) {
            srt.setTestCenterSeatCode(testCenterSeatCode.substring(0, Math.min(testCenterSeatCode.length(), 10)));
        }
        
        // When events reported a timing calculation error at construction, no timings node is
        // written at any level.
        if (!timingCalcError) {
            sessionTimings = xmlWriter.getEvents().getTimingsNode(scCompId);
            currentSession.setTimings(sessionTimings);
        }
        // Audio counts add up over repeated calls. Essay and video totals are only republished
        // here; addItem increments them.
        operationalAudioCount += audioCount;
        results.setOperationalAudioCount(XMLGenUtility.getBigInt(operationalAudioCount));
        results.setOperationalEssayCount(XMLGenUtility.getBigInt(operationalEssayCount));
        results.setOperationalVideoCount(XMLGenUtility.getBigInt(operationalVideoCount));
    }
    
    /**
     * Creates a root Test node for the customer record document on the active
     * result data object, without giving it a test result.
     * 
     * @throws XMLWriterException
     *             for invalid arguments or incorrect file content
     */
    public void createNewTest() throws XMLWriterException {
        if (currentSession == null) {
            throw new XMLWriterException(
                    "No session was created prior to this test."
                    );
        }
        
        currentTest = new Test();
    }
    
    /**
     * Creates a root Test node for the customer record document on the active
     * result data object, and adds a TestResult subnode to it.
     * 
     * @param testUnitLogicalName
     *            test unit logical name
     * @param skmDataVersionID
     *            test version data of the content of this test
     * @param skmPinComponentID
     *            test subskill component id
     * @param testScriptComponentID
     *            test component id
     * @param testSequenceNo
     *            order of occurrence of this test in the session
     * @param termType
     *            test termination type
     * @throws XMLWriterException
     *             for invalid arguments or incorrect file content
     */
    public void createNewTest(final String testScriptComponentID,
            final int testSequenceNo, final String skmDataVersionID,
            final String skmPinComponentID, final String testUnitLogicalName,
            final int termType) throws XMLWriterException {
        // A test already begun by createNewTest() is reused. Since endTest() is the only reset,
        // calling this twice without it adds the same Test to the session twice.
        if (currentTest == null) {
            createNewTest();
        }
        
        final TestResultType trt = new TestResultType();
        trt.setSKMDataVersionID(skmDataVersionID);
        trt.setSKMPinComponentID(skmPinComponentID);
        trt.setTerminationType(XMLGenUtility.getBigInt(termType));
        trt.setTestScriptComponentID(testScriptComponentID);
        trt.setTestSequenceNo(XMLGenUtility.getBigInt(testSequenceNo));
        trt.setTestUnitLogicalName(testUnitLogicalName);
        
        currentTest.setTestResult(trt);
        if (!timingCalcError) {
            currentTest.setTimings(xmlWriter.getEvents().getTimingsNode(
                    testScriptComponentID));
        }
        // currentSession is assumed non-null; the bare createNewTest() is the only place that
        // checks it.
        currentSession.getTest().add(currentTest);
    }
    
    /**
     * Adds a ScoreResults>ScoreResult subnode to the current session.
     * 
     * @param scoreType
     *            category code for score type
     * @param scoreSequenceNo
     *            a string representing the sequence of displaying the scores
     * @param scoreValue
     *            a text display of the scores
     * @param isPrintable
     *            whether the score info could be printed for the candidate
     * @param isDisplayable
     *            whether the score info could be displayed for the candidate
     * @param scoreName
     *            short title of the score
     * @param scoreDescription
     *            detailed description of the score
     * @throws XMLWriterException
     *             for invalid arguments or incorrect file content
     */
    public void addScoreResult(final int scoreType,
            final String scoreSequenceNo, final String scoreValue, final boolean isPrintable, 
            final boolean isDisplayable, final String scoreName, final String scoreDescription) throws XMLWriterException {
    	if (currentSession == null) {
    		throw new XMLWriterException(
    		"No session was created prior to this score result."
    		);
    	}
        final ScoreResultType srt = new ScoreResultType();
        srt.setScoreType(String.valueOf(scoreType));
        srt.setScoreSequenceNo(scoreSequenceNo);
        srt.setScoreValue(scoreValue);
        srt.setSKMScoreDisplayableFlag(isDisplayable);
        srt.setSKMScorePrintableFlag(isPrintable);
        // A null name is replaced by the literal "Score Name". The description may stay null.
        if (scoreName == null) {
        	srt.setScoreName("Score Name");
        } else {
            srt.setScoreName(scoreName);
        }
        srt.setScoreDescription(scoreDescription);
        ScoreResults scoreResults = currentSession.getScoreResults();
        if (scoreResults == null) {
        	currentSession.setScoreResults(new Session.ScoreResults());
        	scoreResults = currentSession.getScoreResults();
        }
        scoreResults.getScoreResult().add(srt);
    }
    
    /**
     * Creates a root Section node for the customer record document on the
     * active result data object, without giving it a section result.
     * 
     * NB: This method does not actually create a section in the node hierarchy.
     * 
     * @throws XMLWriterException
     *             for invalid arguments or incorrect file content
     */
    public void createNewSection() throws XMLWriterException {
        if (currentTest == null) {
            throw new XMLWriterException(
                    "No test was created prior to this section.");
        }
        currentSection = new Test.Section();
    }
    
    /**
     * Creates a Section element for the given test, either delivered, or to be
     * delivered in the future. A section that has been reached will contain an
     * additional SectionResult child element.
     * 
     * Subsequent calls to this method during the processing of a test events from
     * an on-disk CMDF file, require the ending of the previous section via a
     * endSection() call to this class.
     * 
     * @param data
     *            section data value object
     * @throws XMLWriterException
     *             for invalid arguments, or no test created
     */
    public void createNewSection(final SectionResultData data)
            throws XMLWriterException {
        if (currentTest == null) {
            throw new XMLWriterException(
                    "No test was created prior to this section.");
        }
        
        try {
            // A section prepared by a bare createNewSection() is reused here. Otherwise a new one
            // is made. endSection() must clear it between calls, or the same object is added to
            // the test twice.
            if (currentSection == null) {
                createNewSection();
            }
            
            final String type;
            // The codes map 1 to ExamineeCollection, 2 to Operational, 3 to Pretest, 4 to Sample
            // and 5 to Reseach, spelled as the constant has it. Any other code aborts the section.
            if (data.getSectionType() == 2) {
                type = SECTION_RESULT_TYPE_OPERATIONAL;
            } else if (data.getSectionType() == 3) {
                type = SECTION_RESULT_TYPE_PRETEST;
            } else if (data.getSectionType() == 5) {
                type = SECTION_RESULT_TYPE_RESEACH;
            } else if (data.getSectionType() == 1) {
                type = SECTION_RESULT_TYPE_EXAMINEE_COLLECTION;
            } else if (data.getSectionType() == 4) {
                type = SECTION_RESULT_TYPE_SAMPLE;
            } else {
                final String errMsg = "XMLWriter.writeSectionResult(). SectionType is invalid -> "
                        + data.getSectionType();
                throw new ResultWriteException(errMsg);
            }
            
            // add required response time elements
            final SectionResultType srt = new SectionResultType();
            srt.setSectionComponentID(XMLGenUtility.getValidCompID(data.getCompId()));
            srt.setSectionSequenceNo(XMLGenUtility.getBigInt(data
                    .getSequenceNum()));
            
            // Times arrive in seconds and durations take milliseconds, so 90 s becomes
            // getDuration(90000). The int multiply overflows past about 24.8 days' worth of
            // seconds.
            srt.setSectionAllotedTime(XMLGenUtility.getDuration(data.getOriginalTime() * 1000));
            srt.setSectionDeliveryMode(XMLGenUtility.getInt(data.getDeliveryMode()));
            
            // times are given in seconds, durations in milliseconds
            srt.setRemainingTime(XMLGenUtility.getDuration(data.getRemainingTime() * 1000));
            
            srt.setItemOperationalCnt(XMLGenUtility.getBigInt(data.getTotalOperational()));
            srt.setItemPretestCnt(XMLGenUtility.getBigInt(data.getTotalPretest()));
            
            final int termCode = XMLGenUtility.getTerminationCode(data
                    .getTerminationCode());
            srt.setTerminationType(XMLGenUtility.getBigInt(termCode));
            srt.setSectionType(type);
            
            srt.setOperationalComponentCode(XMLGenUtility.getValidCompID(data
                    .getOperationalCompId()));
            srt.setNonOperationalComponentCode(XMLGenUtility.getValidCompID(data
                    .getPretestCompId()));
            
            currentSection.setSectionResult(srt);
            if (!timingCalcError) {
                currentSection.setTimings(xmlWriter.getEvents()
                        .getTimingsNode(data.getCompId()));
            }
            
            // The section joins the test only after its result is fully built, so an invalid type
            // leaves the test untouched.
            currentTest.getSection().add(currentSection);
            
        } catch (DatatypeConfigurationException e) {
            logger.error("createNewSection()", e);
            throw new XMLWriterException(e);
        }
    }
    
    /**
     * Signals the end of the processing of a section.
     */
    public void endSection() {
        
        // This reads getSectionResult(), so a section begun only by createNewSection() without
        // data gives a NullPointerException when XML logging is on.
        if (ServerProperties.isLogXMLFlag()) {
            XMLGenUtility.logXMLNode(currentSection, currentSection
                    .getSectionResult().getSectionComponentID());
        }
        
        // Only section-scoped holders are cleared. Video, composite and fill-in-blank holders
        // carry over to the next section.
        currentSection = null;
        currentItem = null;
        currentAudio = null;
        currentEssay = null;
        
    }
    
    /**
     * Signals the end of the processing of a test.
     */
    public void endTest() {
        currentTest = null;
    }
    
    /**
     * Processes an item result type value object, by adding to it the
     * TimingData child node from the event information.
     * 
     * @param data
     *            result data value object
     * @throws XMLWriterException
     *             for invalid argument, or state mismatches
     */
    public void addItem(final ItemResultData data) throws XMLWriterException {
        if (currentSection == null) {
            throw new XMLWriterException(
                    "No section was created prior to this item."
                    );
        }
        
        // Only essay, audio and video replace this with their own result subtype, because the
        // switch below casts them back. Composite, fill-in-blank and plain items keep the base
        // ItemResultType.
        ItemResultType rt = new ItemResultType();
        switch (data.getRespType()) {
        case 6: // essay
            currentEssay = new EssayType();
            rt = new EssayResultType();
            break;
        case 21: // audio
            currentAudio = new AudioType();
            rt = new AudioResultType();
            break;
        case 36: // video
            currentVideo = new VideoType();
            rt = new VideoResultType();
            break;
        // Composite and composite CR clear each other, so addItemResponse routes part responses to
        // whichever one was created last. Fill-in-blank and plain item holders are not cleared,
        // and a stale one from an earlier item can still take responses.
        case 34: // composite
            currentComposite = new CompositeType();
            currentCompositeCR = null;
            break;
        case 33: // composite CR
            currentCompositeCR = new CompositeCRType();
            currentComposite = null;
            break;
        case 23: // fill in the blank
            currentFillinBlank = new FillinBlankType();
            break;
        case 24: // multiple fill in the blank
            currentMultipleFillinBlank = new MultipleFillinBlankType();
            break;
        default:
            currentItem = new ItemType();
            break;
        }
        
        rt.setItemComponentID(XMLGenUtility.getValidCompID(data.getCompId()));
        rt.setDeliverySeqNo(XMLGenUtility
                .getBigInt(data.getItemDeliverySeq()));
        rt.setEditCode(XMLGenUtility.getBigInt(data.getEditCode()));
        
        rt.setItemScoreNo(XMLGenUtility.getBigDecimal(data.getScoreValue()));
        
        rt.setItemScoreType(XMLGenUtility.getInt(data.getScoreTypeCode()));
        
        rt.setItemSeqNo(XMLGenUtility.getBigInt(data.getSequenceNum()));
        rt.setItemTableCode(XMLGenUtility.getValidCompID(data.getItemTableCompId()));
        rt.setItemTableItemSequenceNo(XMLGenUtility.getBigInt(data
                .getItemTableSeqNum()));
        
        rt.setItemTypeCode(data.getItemType());
        
        // getItemMarked must not be null; only an exact "Y" sets the flag.
        rt.setMarkedReturnedFlag(data.getItemMarked().equals("Y"));
        // Negative counts, such as unset markers, are clamped to 0 here and for the revised count
        // below.
        rt.setMouseClickCount(XMLGenUtility.getBigInt(Math.max(0, data.getMouseClickCount())));
        
        rt.setResponseCnt(XMLGenUtility.getBigInt(data.getRespCount()));
        rt.setResponseDataFormat(XMLGenUtility.getBigInt(XMLGenUtility
                .checkForNotSeen(data.getRespFormatCode())));
        rt.setResponseType(XMLGenUtility.getInt(data.getRespTypeCode()));
        
        rt.setRevisedCount(XMLGenUtility.getBigInt(Math.max(0, data.getItemRevisedCount())));
        
        rt.setSimulationPoolItemNo(XMLGenUtility.getBigInt(data
                .getSimulationPoolItemNo()));
        
        // termination code 300 is reported as 3
        String term = data.getTerminationCode();
        // getTerminationCode must not be null.
        if (term.equals("300")) {
            term = "3";
        }
        final BigInteger termCode = XMLGenUtility
                .getBigInt(XMLGenUtility.checkForNotSeen(term));
        rt.setTerminationType(termCode);
        rt.setThetaScore(XMLGenUtility.getBigDecimal(data.getThetaScore()));
        
        switch (data.getRespType()) {
        case 6: // essay
            final EssayResultType ert = (EssayResultType) rt;
            ert.setEssayEntryMode(XMLGenUtility.getInt(data.getEssayEntryModeCode()));
            // only delivered essays are counted
            if (data.getItemDeliverySeq() != 0) {
                results.setOperationalEssayCount(
                        XMLGenUtility.getBigInt(++operationalEssayCount)
                        );
            }
            
            // Every essay and composite CR essay part gets this same fixed placeholder as its
            // topic.
            ert.getEssayTopic().add("_______________________");
            currentEssay.setEssayResult(ert);
            if (!timingCalcError) {
                currentEssay.setTimings(xmlWriter.getEvents().getTimingsNode(
                        data.getCompId()));
            }
            
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentEssay);
            break;
        case 21: // audio
            final AudioResultType art = (AudioResultType) rt;
            // process audio file data
            if (data.getAudioFileURL() != null) {
                try {
                    // The reported file size is narrowed to int, so values above Integer.MAX_VALUE
                    // wrap. The converted size is also narrowed before it becomes a BigInteger.
                    final int orig_file_size = (int) data.getAudioFileSize();
                    final long converted_filesize = convertAudioFile(
                    		data.getAudioFileURL(), orig_file_size);
                    art.setAudioFileLocation(data.getAudioFileURL());
                    art.setAudioFileByteSize(XMLGenUtility.getBigInt((int)converted_filesize));
                } catch (Exception e) {
                    throw new XMLWriterException(e);
                }
            }
            
            currentAudio.setAudioResult(art);
            
            if (!timingCalcError) {
                currentAudio.setTimings(xmlWriter.getEvents().getTimingsNode(
                        data.getCompId()));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentAudio);
            break;
        case 36: // video
            final VideoResultType vrt = (VideoResultType) rt;
            // Video items get no timings node and keep no responses, unlike the other types.
            currentVideo.setVideoResult(vrt);
            // only delivered videos are counted
            if (data.getItemDeliverySeq() != 0) {
                results.setOperationalVideoCount(
                        XMLGenUtility.getBigInt(++operationalVideoCount));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentVideo);
            break;
        case 33: // composite CR
            currentCompositeCR.setCompositeResult((ItemResultType) rt);
            if (!timingCalcError) {
                currentCompositeCR.setTimings(xmlWriter.getEvents()
                        .getTimingsNode(data.getCompId()));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentCompositeCR);
            break;
        case 34: // composite
            currentComposite.setCompositeResult((ItemResultType) rt);
            if (!timingCalcError) {
                currentComposite.setTimings(xmlWriter.getEvents()
                        .getTimingsNode(data.getCompId()));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentComposite);
            break;
        case 23: // fill in the blank
            currentFillinBlank.setFillinBlankResult((ItemResultType) rt);
            if (!timingCalcError) {
                currentFillinBlank.setTimings(xmlWriter.getEvents()
                        .getTimingsNode(data.getCompId()));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentFillinBlank);
            break;
        case 24: // multiple fill in the blank
            currentMultipleFillinBlank.setFillinBlankResult((ItemResultType) rt);
            if (!timingCalcError) {
                currentMultipleFillinBlank.setTimings(xmlWriter.getEvents()
                        .getTimingsNode(data.getCompId()));
            }
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentMultipleFillinBlank);
            break;
            
        default:
            currentItem.setItemResult((ItemResultType) rt);
            if (!timingCalcError) {
                currentItem.setTimings(xmlWriter.getEvents().getTimingsNode(
                        data.getCompId()));
            }
            
            currentSection.getCompositeOrCompositeCROrFillinBlank().add(
                    currentItem);
            break;
        }
    }
    
    /**
     * Processes an event depicting an item response within an item/section, by
     * adding an ItemResponse child node within the current item.
     * 
     * @param data
     *            current response data value object
     * @throws XMLWriterException
     *             for invalid arguments, or state mismatches
     */
    public void addItemResponse(final ItemResponseData data)
            throws XMLWriterException {
        final ItemResponseType irt = new ItemResponseType();
        
        irt.setItemResponseSeqNo(XMLGenUtility.getBigInt(data.getSequenceNum()));
        irt.setLength(XMLGenUtility.getBigInt(data.getDataLen()));
        irt.setResponse(data.getRespData());
        
        // A part id always means a composite part. Its respType is not checked against the item
        // that is current.
        if (data.getPartId() != null) {
            // process composite item part
            if (currentComposite != null) {
                addCompositePartResponse(data, irt);
                
                // process composite CR item part
            } else if (currentCompositeCR != null) {
                addCompositeCRPartResponse(data, irt);
                
                // if the above exceptions fail, this is a error for
                // Composite/CompositeCR
            } else {
                final String errMsg = "No composite result was created prior to this response.";
                throw new XMLWriterException(errMsg);
            }
        } else {
            // process regular item
            switch (data.getRespType()) {
            case 6: // essay
                if (currentEssay == null) {
                    throw new XMLWriterException(
                            "No essay result was created prior to essay response."
                            );
                }
                currentEssay.getItemResponse().add(irt);
                break;
            case 21: // audio
                // do nothing with response...
                break;
            case 36: // video
                // do nothing with response...
                break;
            // Composite responses without a part id cannot be placed, so they are rejected
            // outright.
            case 34: // composite
            case 33: // composite CR
                // handled above...
                final String errMsg = "Received an erroneous response for COMPOSITE or COMPOSITE_CR.";
                throw new XMLWriterException(errMsg);
            case 23: // fill in the blank
                if (currentFillinBlank == null) {
                    throw new XMLWriterException(
                            "No fillInTheBlank result was created prior to this response.");
                }
                currentFillinBlank.getItemResponse().add(irt);
                break;
            case 24: // multiple fill in the blank
                if (currentMultipleFillinBlank == null) {
                    throw new XMLWriterException(
                            "No multiFillInTheBlank result was created prior to this response.");
                }
                currentMultipleFillinBlank.getItemResponse().add(irt);
                break;
            default:
                if (currentItem == null) {
                    throw new XMLWriterException(
                            "No item result was created prior to item response."
                            );
                }
                currentItem.getItemResponse().add(irt);
                
                // The survey-question hooks run only when a CMDF is loaded. Each passes the live
                // response list of the current item, so later responses to the same item show up
                // there too. getItemCompId must not be null.
                if (xmlWriter.getCmdf() != null) {
                    if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getHowDidYouPrepareCtlID())) {
                        xmlWriter
                                .setHowDidYouPrepareResponse(
                                        currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getTimeToPrepareCtlID())) {
                        xmlWriter.setTimeToAnswerResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getFrenchBestKnownLangCtlID())) {
                        xmlWriter.setFrenchBestKnownLangResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getSpanishBestKnownLangCtlID())) {
                        xmlWriter.setSpanishBestKnownLangResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getGermanBestKnownLangCtlID())) {
                        xmlWriter.setGermanBestKnownLangResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getFrenchExperienceCtlID())) {
                        xmlWriter.setFrenchExperienceResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getSpanishExperienceCtlID())) {
                        xmlWriter.setSpanishExperienceResponse(
                                currentItem.getItemResponse());
                    } else if (0 == data.getItemCompId().compareToIgnoreCase(
                            xmlWriter.getGermanExperienceCtlID())) {
                        xmlWriter.setGermanExperienceResponse(
                                currentItem.getItemResponse());
                    }
                }
            }
        }
    }
    
    /**
     * Method generates attending institution data based on institution
     * response.
     * 
     * @param aiType
     *            current AI response
     * @return AI node
     */
    public InstitutionCodes.Attending setAIInfo(final InstitutionResponse aiType) {
        final InstitutionCodes.Attending ai = new InstitutionCodes.Attending();
        
        final InstitutionCodeType ait = new InstitutionCodeType();
        ait.setCode(aiType.getInstCode());
        ait.setName(aiType.getInstName());
        
        // Set department code
        if (aiType.getDepartmentCode() != null) {
            final InstitutionCodeType.Departments departments = new InstitutionCodeType.Departments();
            final InstitutionCodeType.Departments.Department department = new InstitutionCodeType.Departments.Department();
            department.setCode(aiType.getDepartmentCode());
            department.setName(aiType.getDepartmentName());
            departments.getDepartment().add(department);
            ait.setDepartments(departments);
        }
        
        // add score reporting data
        final InstitutionCodeType.ScoreReporting sr = new InstitutionCodeType.ScoreReporting();
        
        // Any other type, such as 0, leaves ScoreReporting present but empty.
        String scoreType = "";

        // 1: AI institution, 2: DI institution
        if (aiType.getAiDiType() == 1) {
        	scoreType = "GEN";
        	addTestScore(sr, scoreType, aiType.isSendGeneralScores());

        	scoreType = "SUBJ";
        	addTestScore(sr, scoreType, aiType.isSendSubjectScores());

        } else if (aiType.getAiDiType() == 2) {

        	// For DI type 2, recent scores take precedence over all scores. When neither is set,
        	// one GEN entry with send=false is written.
        	if (aiType.isSendRecentGeneralScores()) {
            	//DI - recent scores only
            	scoreType = "GENREC";
            	addTestScore(sr, scoreType, true);
        	} else if (aiType.isSendAllGeneralScores()) {
            	//DI - all scores
            	scoreType = "GEN";
            	addTestScore(sr, scoreType, true);
        	} else {
            	//DI - no scores
            	scoreType = "GEN";
            	addTestScore(sr, scoreType, false);
        	}
        } //when no AI or DI type information available, don't send score info.

        ait.setScoreReporting(sr);
        ai.getAttendingInstitution().add(ait);
        
        return ai;
    }
    
    
    /**
     * Method generates intended designated institution data based on designated
     * institution response.
     * 
     * @param diType
     *            current DI response
     * @return DI node
     */
    public InstitutionCodes.Designated setDIInfo(
            final DesignatedInstitutionResponse diType) {
        
        final InstitutionCodes.Designated di = new InstitutionCodes.Designated();
        
        // add each designated institution to the DI node
        for (final InstitutionResponse r : diType.getDiList()) {
            final InstitutionCodeType dt = new InstitutionCodeType();
            dt.setCode(r.getInstCode());
            dt.setName(r.getInstName());
            
            // Set department code
            if (r.getDepartmentCode() != null) {
                final InstitutionCodeType.Departments departments = new InstitutionCodeType.Departments();
                final InstitutionCodeType.Departments.Department department = new InstitutionCodeType.Departments.Department();
                department.setCode(r.getDepartmentCode());
                department.setName(r.getDepartmentName());
                departments.getDepartment().add(department);
                dt.setDepartments(departments);
            }
            
            // add score reporting data
            final InstitutionCodeType.ScoreReporting sr = new InstitutionCodeType.ScoreReporting();
            
            String scoreType = "";
            
            // 1: AI institution, 2: DI institution
            if (r.getAiDiType() == 1) {
            	scoreType = "GEN";
            	addTestScore(sr, scoreType, r.isSendGeneralScores());

            	scoreType = "SUBJ";
            	addTestScore(sr, scoreType, r.isSendSubjectScores());

            } else if (r.getAiDiType() == 2) {

            	// Unlike setAIInfo, a DI type 2 entry with neither flag set gets no TestScore at
            	// all, so its ScoreReporting node is left empty.
            	if (r.isSendRecentGeneralScores()) {
                	//DI - recent scores only
                	scoreType = "GENREC";
                	addTestScore(sr, scoreType, true);
            	} else if (r.isSendAllGeneralScores()) {
                	//DI - all scores
                	scoreType = "GEN";
                	addTestScore(sr, scoreType, true);
            	}
            } //when no AI or DI type information available, don't send score info.
            dt.setScoreReporting(sr);
            di.getDesignatedInstitution().add(dt);
        }

        
        return di;
    }
    
	/**
	 * Adds test score to score reporting node
	 * 
	 * @param sr score report node
	 * @param scoreType score type 
	 */
	private void addTestScore(final ScoreReporting sr, final String scoreType, final boolean send) {
		// Each call appends an entry, so the order of calls sets the order of TestScore elements.
		final ScoreReporting.TestScore ast = new ScoreReporting.TestScore();
		ast.setName(scoreType);
		ast.setSend(send);
		sr.getTestScore().add(ast);
	}
    
    /**
     * Performs the internal composite item part response generation for
     * Composite item types.
     * 
     * @param data
     *            response data value object
     * @param irt
     *            newly created response type
     * @throws XMLWriterException
     *             for any errors while processing this data
     */
    private void addCompositePartResponse(final ItemResponseData data,
            final ItemResponseType irt) throws XMLWriterException {
        PartType part = null;
        
        // get the part. If the response starts a new part, create an object
        for (final PartType pt : currentComposite.getPart()) {
            // Parts are matched by sequence number alone, and the first match wins. A later
            // response with the same partSeq but a different part id goes into the existing part.
            if (pt.getPartSeq().intValue() == data.getPartSeq()) {
                part = pt;
                break;
            }
        }
        // The type, class and id of a new part come from the first response seen for that
        // sequence.
        if (part == null) {
            part = new PartType();
            part.setId(data.getPartId());
            part.setPartSeq(BigInteger.valueOf(data.getPartSeq()));
            part.setResponseType(BigInteger.valueOf(data.getRespType()));
            part.setResponseClass(BigInteger.valueOf(data.getRespClass()));
            part.setResponseCnt(BigInteger.valueOf(0L));
            currentComposite.getPart().add(part);
        }
        
        // only count and add non-repeat parts
        if (data.getRespData() != null) {
            part.setResponseCnt(part.getResponseCnt().add(BigInteger.valueOf(1L)));
            
            final PartResponseType prt = new PartResponseType();
            prt.setItemResponseSeqNo(irt.getItemResponseSeqNo());
            prt.setLength(irt.getLength());
            prt.setResponse(irt.getResponse());
            
            switch (data.getRespType()) {
            case 21: // audio
                final long orig_size = data.getAudioFileSize();
                // Unlike addItem, the audio URL is not checked for null here. A null URL fails
                // inside convertAudioFile.
                final long converted_filesize = convertAudioFile(
		                		data.getAudioFileURL(), (int) orig_size);
                prt.setAudioFileLocation(data.getAudioFileURL());
                prt.setAudioFileByteSize(XMLGenUtility
                        .getBigInt((int)converted_filesize));
                break;
            // Essay parts are only valid under composite CR, so they are rejected here.
            case 6: // essay
                final String errMsg = "Getting an"
                        + " essay response within a regular Composite item,"
                        + " and not a CompositeCR item.";
                throw new XMLWriterException(errMsg);
            default:
                // no audio
                break;
            }
            part.getItemResponse().add(prt);
        }
    }
    
    /**
     * Performs the internal composite CR item part response generation for
     * Composite CR item types.
     * 
     * @param data
     *            response data value object
     * @param irt
     *            newly created response type
     * @throws XMLWriterException
     *             for any errors while processing this data
     */
    private void addCompositeCRPartResponse(final ItemResponseData data,
            final ItemResponseType irt) throws XMLWriterException {
        PartType part = null;
        
        // get the part. If the response starts a new part, create an object
        for (final PartType pt : currentCompositeCR.getPart()) {
            if (pt.getPartSeq().intValue() == data.getPartSeq()) {
                part = pt;
                break;
            }
        }
        if (part == null) {
            part = new PartType();
            part.setId(data.getPartId());
            part.setPartSeq(BigInteger.valueOf(data.getPartSeq()));
            part.setResponseType(BigInteger.valueOf(data.getRespType()));
            part.setResponseClass(BigInteger.valueOf(data.getRespClass()));
            part.setResponseCnt(BigInteger.valueOf(0L));
            currentCompositeCR.getPart().add(part);
        }
        
        // only count and add non-repeat parts
        if (data.getRespData() != null) {
            part.setResponseCnt(part.getResponseCnt().add(BigInteger.valueOf(1L)));
            
            final PartResponseType prt = new PartResponseType();
            prt.setItemResponseSeqNo(irt.getItemResponseSeqNo());
            prt.setLength(irt.getLength());
            prt.setResponse(irt.getResponse());
            
            switch (data.getRespType()) {
            case 21: // audio
                final long orig_size = data.getAudioFileSize();
                final long converted_filesize = convertAudioFile(
						data.getAudioFileURL(), (int) orig_size);
                prt.setAudioFileLocation(data.getAudioFileURL());
                prt.setAudioFileByteSize(XMLGenUtility
                        .getBigInt((int)converted_filesize));
                break;
            case 6: // essay
                prt.setEssayEntryMode(XMLGenUtility
                        .getInt(data.getEssayEntryMode()));
                prt.getEssayTopic().add("_______________________");
                break;
            default:
                // no audio
                break;
            }
            part.getItemResponse().add(prt);
        }
    }

	public CalculationsType getSessionTimings() {
		return sessionTimings;
	}

	public static ServiceStatusMonitor getAudioConversionMonitor() {
		return audioConversionMonitor;
	}
	
	/**
	 * Checks if the audio byte counts on client and/or server match.
	 * Handles reporting of mismatches.
	 * 
	 * @param clientCount client audio byte count
	 * @param serverCount server audio byte count
	 * @param audioFileName audio file name (full path)
	 * @return true if both client and server counts are equal, false otherwise
	 */
	public static boolean isAudioByteCountValid(long clientCount, long serverCount, String audioFileName) {
		// Returns false on mismatch but never throws, so callers can go on after a corrupted
		// upload. The mail is sent only when the byte count alert flag is on.
		if (clientCount != serverCount) {
			final String instance = ServerProperties.getServerId();
			String msg = "Possible audio data corruption during audio upload: " + 
			"\n\t instance: " + instance +
			";\n\t audio file: " + audioFileName +
			";\n\t byte counts: client: " + clientCount + "; server: " + serverCount;
			logger.info(msg);
			
			if( ServerProperties.isAudioByteCountAlertEnabled()){
				sendAlertMail("Audio byte count mismatch - "+instance, msg);
			}else{
				logger.info("Bypassing AudioByteCount mismatch alert.");
			}
			return false;
		}

		return true;
	}
		
    /**
     * Converts a spx audio into an ogg file of the same name.
     * 
     * @param spxAudioFile location of the spx audio file, relative to the media directory
     * @param spxFileByteSize size of the spx file reported by the client
     * @return the byte size of the original spx file
     * @throws XMLWriterException if the spx file is missing or cannot be converted
     */
    public static long convertAudioFile(final String spxAudioFile, int spxFileByteSize) throws XMLWriterException {
    	
    	// The ogg path swaps the last "spx" in the name for "ogg", so "a/b.spx" becomes "a/b.ogg"
    	// beside the source file. A name with no "spx" in it makes lastIndexOf return -1 and
    	// substring throw StringIndexOutOfBoundsException before any file check runs.
    	File spxFile = new File(ServerProperties.getMediaDirectory() + File.separator + spxAudioFile);
    	File oggFile = new File(
    			ServerProperties.getMediaDirectory() + File.separator + spxAudioFile.substring(0, spxAudioFile.lastIndexOf("spx"))
    			+"ogg");
    	
    	if (!spxFile.exists()) {
			throw new XMLWriterFileAccessException(
					"Unable to open spxFile audio file at location "
							+ spxFile.getAbsolutePath());
    	}
    	
        getAudioConversionMonitor().requestStarted(
        	"speexToVobisConversion");
        //if files exists - validate the byte count
        //compare bytes transferred vs. bytes on disk
        isAudioByteCountValid(spxFileByteSize, spxFile.length(), spxFile.getAbsolutePath());
               
        //if enabled, send error email on damaged speex (converted) file
        AudioRecorderJavasoundVorbisNative.ProblemListener pl = null;
        if (ServerProperties.isAudioByteCountAlertEnabled()) {
        	// The listener exists only when alerts are enabled; otherwise null is passed to the
        	// converter.
        	pl = new AudioRecorderJavasoundVorbisNative.ProblemListener() {
			
				public void problemOccurred(final File sourceFile, final boolean isCorrected, 
						final Exception originalException) {
					
					final String instance = ServerProperties.getServerId();
					final String msg = "Damaged speex audio file, corrected: " + isCorrected;
					
					final StringBuilder strBuilder = new StringBuilder(1024);
					strBuilder.append("Damaged speex audio file: ")
					.append(sourceFile.getAbsolutePath())
					.append(",\n on instance: ").append(instance)
					.append("\nisCorrected: ").append(isCorrected)
					.append("\nOriginalException: ").append(originalException.getMessage());
					sendAlertMail(msg, strBuilder.toString());
				}
			};
        }else{
        	logger.info("Bypassing speex damage alert.");
        }

		// The monitor request started above is always closed here, with true on success or false
		// on an AudioConversionException. Any other runtime exception from the converter leaves
		// the request open.
		try {
			//process
	        AudioRecorderJavasoundVorbisNative
	        	.convertFileSpeexToVorbisNoStreams(spxFile, oggFile, pl);

			//ok
			getAudioConversionMonitor().requestEnded(true);
			
			//return the original spx file size
			return spxFile.length();
		} catch (AudioConversionException e) {
			//real conversion error
			
			getAudioConversionMonitor().requestEnded(false);
	    	throw new XMLWriterException(
	    			"Problem with audio trans-coding for file: " + spxFile.getAbsolutePath(), e);
		} 	     
	}


	/**
	 * Sends alert, if configured, about an audio byte count discrepancy
	 * between client at server uploads.
	 * 
	 * @param subject alert email subject
	 * @param msg alert email body, provided here as message
	 */
	private static void sendAlertMail(String subject, final String msg) {
		final String emailArray[] = ServerProperties.getAudioByteCountAlertEmailList();
		// With no recipients configured, nothing is sent and nothing is logged.
		if (emailArray != null && emailArray.length > 0) {
			final String host = ServerProperties.getAudioByteCountAlertEmailHost();
			
			logger.info("Sending AudioByteCount mismatch alert to: {}", Arrays.asList(emailArray).toString());

			(new Thread("AudioByteCountMismatchAlertThread") {
				public void run() {

					try {
						Mailer.sendMail(ServerProperties.getEmailSender(), emailArray, subject, msg, host);
					} catch (Exception e) {
						logger.error("Error sending Audio byte count mismatch email.", e);
					}
				}					
			}).start();
		}
	}
}

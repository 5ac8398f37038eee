/*
 * Builds one candidate's result record as a tree of crdsschema objects, rooted at the
 * CustomerResultData that getResults returns. Header data (admin, appointment, candidate,
 * accommodations, metadata, test center) is set directly on that root. The body is built top-down:
 * session, test sets, tests, sections, then items and their responses. Cursor fields hold the node
 * open at each level, and end methods clear them, so calls must follow that nesting. Audio is
 * fetched from S3, transcoded to Ogg Vorbis where needed, optionally copied to a local media
 * directory, and recorded by location and byte size.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.AudioResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.AudioType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.BiometricMetaDataType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.BiometricType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CompositeCRType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CompositeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerNameType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.EssayType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.FillinBlankType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.GenericStringCRType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.InstitutionCodeType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResponseType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTAssessmentResult;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MultipleFillinBlankType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.PartResponseType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.PartType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ScoreResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ScoreResultsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.SectionResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.SessionResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestCenterType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestResultType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestSetType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.TestType;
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
import org.synorel.ibt2.services.common.configuration.EnvironmentPropertiesLoader;
import org.synorel.ibt2.services.common.configuration.NDCServerPropertiesConfiguration;
import org.synorel.iset.audio.AudioRecorderJavasoundVorbisNative;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ws.schild.jave.AudioAttributes;
import ws.schild.jave.DefaultFFMPEGLocator;
import ws.schild.jave.Encoder;
import ws.schild.jave.EncoderException;
import ws.schild.jave.EncodingAttributes;
import ws.schild.jave.MultimediaObject;

/**
 * Holds the mutable state of one record under construction; instance methods read and replace the
 * shared cursor fields without locking, while the static audio helpers share only the conversion
 * monitor.
 */
public class CustomerResults {
	private static final Logger Log = LoggerFactory.getLogger(CustomerResults.class);
	/**
	 * Shared by all instances; each transcoding helper reports requestStarted, then
	 * requestEnded(true) on success or requestEnded(false) when its conversion call fails.
	 */
	private static final ServiceStatusMonitor audioConversionMonitor = new ServiceStatusMonitor(
			"XMLGenerationAudioConversion");
	
	/**
	 * Sixteen spaces appended to the appointment number before it is cut to APT_ID_LENGTH, so
	 * shorter numbers come out space-filled to a fixed width.
	 */
	private static final String  EMPTY_APTID = "                ";
	private static final int     APT_ID_LENGTH = 16;
	
	private static final int    FORM_CODE_LENGTH = 8;
	/**
	 * Holds 23 underscores; its first FORM_CODE_LENGTH characters (eight underscores) are the
	 * default form code, and the whole string is written as the placeholder essay topic.
	 */
	private static final String FORM_CODE_FIELD = "_______________________";

	/**
	 * Section type labels written into a section result; createNewSection maps each
	 * SectionResultData constant to one of these and rejects any other value.
	 */
	public static final String SECTION_RESULT_TYPE_OPERATIONAL = "Operational"; // 2
	public static final String SECTION_RESULT_TYPE_PRETEST = "Pretest"; // 3
	public static final String SECTION_RESULT_TYPE_RESEACH = "Reseach"; // 5
	public static final String SECTION_RESULT_TYPE_EXAMINEE_COLLECTION = "ExamineeCollection"; // 1
	public static final String SECTION_RESULT_TYPE_SAMPLE = "Sample"; // 4

	/**
	 * Score names written under an institution's score reporting by setAIInfo and setDIInfo
	 * through addTestScore.
	 */
	private static final String TEST_SCORE_TYPE_GENEREC = "GENREC";
	private static final String TEST_SCORE_TYPE_GENERAL = "GEN";
	private static final String TEST_SCORE_TYPE_GENERAL_ALL = "GENALL";
	private static final String TEST_SCORE_TYPE_SUBJECT = "SUBJ";

	/**
	 * Institution type values compared with getAiDiType: type 1 reports general and subject flags,
	 * type 2 reports a single general score entry.
	 */
	private static final int AIDI_TYPE_1 = 1;
	private static final int AIDI_TYPE_2 = 2;

	/**
	 * Root of the record; created in the constructor and filled in place by every setter and
	 * builder, never replaced.
	 */
	private CustomerRecord.CustomerResultData results;

	/**
	 * Source of the shared event data; its timing calculations supply the timings nodes for
	 * sessions, tests, sections and items.
	 */
	private final XMLWriter parent;
	private final ObjectFactory factory;

	/**
	 * Replaced wholesale by setBiometricDataList, which stores null when given null.
	 */
	private List<BiometricData> biometricDataList = new ArrayList<BiometricData>();
	
	/**
	 * Filled from the last Voice entry seen by setBiometricDataList; stays an empty object when no
	 * such entry arrives. The face field below follows the same rule for Face entries.
	 */
	private BiometricMetaDataType voiceBiometricMetaDataType = new BiometricMetaDataType();
	
	public BiometricMetaDataType getVoiceBiometricMetaDataType() {
		return voiceBiometricMetaDataType;
	}

	private BiometricMetaDataType faceBiometricMetaDataType = new BiometricMetaDataType();
	
	public BiometricMetaDataType getFaceBiometricMetaDataType() {
		return faceBiometricMetaDataType;
	}

	/**
	 * Walks the list once, copying each Face or Voice entry's attempts, duration, checksum,
	 * quality result and converted capture date into the matching metadata object; entries of any
	 * other modality are skipped. A later entry of the same modality overwrites an earlier one
	 * field by field. The binary payload comes from the zip arguments, not from the entries, so
	 * every face entry carries the same faceZipData.
	 */
	public void setBiometricDataList(List<BiometricData> biometricDataList, byte[] faceZipData, byte[] voiceZipData) {
	    this.biometricDataList = biometricDataList;
	    if(biometricDataList != null) {
	    	for(BiometricData currData : biometricDataList) {
	    		// The capture date goes through a GregorianCalendar because DatatypeFactory builds
	    		// an XMLGregorianCalendar from that type; the default time zone's offset is kept
	    		// in the result.
	    		GregorianCalendar c = new GregorianCalendar();
				c.setTime(currData.getCaptureDate());
		    	XMLGregorianCalendar convertDate;
		    	try {
		    		// A new factory is obtained per entry; if that fails, only this entry is
		    		// skipped after logging, and later entries are still processed.
		    		convertDate = 
				            DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		    		
		    		// The comparison is on the modality's value string and is case-sensitive, so
		    		// only exactly "Face" or "Voice" match.
		    		if(currData.getModalityType().value().equals("Face")) {
		    			faceBiometricMetaDataType.setType(BiometricType.FACE);
		    			faceBiometricMetaDataType.setCaptureAttempts(BigInteger.valueOf(currData.getCaptureAttempts()));
		    			faceBiometricMetaDataType.setCaptureDate(convertDate);
		    			faceBiometricMetaDataType.setCaptureDuration(BigInteger.valueOf(currData.getCaptureDuration()));
		    			faceBiometricMetaDataType.setConfigChecksum(currData.getConfigChecksum());
		    			faceBiometricMetaDataType.setBinaryData(faceZipData);
		    			faceBiometricMetaDataType.setQualityCheckResult(BigInteger.valueOf(currData.getQualityCheckPass()));
		    		}
		    		else if(currData.getModalityType().value().equals("Voice")) {
		    			voiceBiometricMetaDataType.setType(BiometricType.VOICE);
		    			voiceBiometricMetaDataType.setCaptureAttempts(BigInteger.valueOf(currData.getCaptureAttempts()));
		    			voiceBiometricMetaDataType.setCaptureDate(convertDate);
		    			voiceBiometricMetaDataType.setCaptureDuration(BigInteger.valueOf(currData.getCaptureDuration()));
		    			voiceBiometricMetaDataType.setConfigChecksum(currData.getConfigChecksum());
		    			voiceBiometricMetaDataType.setBinaryData(voiceZipData);
		    			voiceBiometricMetaDataType.setQualityCheckResult(BigInteger.valueOf(currData.getQualityCheckPass()));
		    		}
		    	} catch(DatatypeConfigurationException e) {
		    		Log.error("Could not create an XMLGregorianCalendar instance");
		    	}   			
	    	}
	    }
	}

	/**
	 * Returns the list as last stored, which is the caller's own list object.
	 */
	public List<BiometricData> getBiometricDataList() {
	   return biometricDataList;
	}
	
  
	/**
	 * Cursor fields for the node currently open at each level; the create methods set them, the
	 * end methods and addItem clear or replace them, and addItem and addItemResponse attach
	 * children to whichever is current.
	 */
	private CustomerRecord.CustomerResultData.Session session;
	private TestSetType tss;
	private TestType tst;
	private TestType.Section section;
	private AudioType audioType;
	private ItemType itemType;
	private EssayType essayType;
	private VideoType videoType;
	private CompositeType compositeType;
	private CompositeCRType compositeCRType;

	/**
	 * Item wrappers for fill-in and generic string items; addItem replaces them per item, and
	 * addItemResponse requires the one matching the response type to be non-null.
	 */
	private FillinBlankType fillinblanktype;
	private MultipleFillinBlankType multiplefillinblanktype;
	private GenericStringCRType genericStringCRType;

	/**
	 * Read once from the parent's events in the constructor; when true, no timings nodes are
	 * fetched or attached at any level.
	 */
	private boolean isTimingsError;

	/**
	 * Running counts written to the record. The audio count grows by each session's audioRspCnt;
	 * essay and video counts grow in addItem only for items whose delivery sequence is non-zero.
	 */
	private int operationalAudioCount;
	private int essayCount;
	private int videoCount;

	/**
	 * Set by setCandidateData; lab and seat codes are kept until a session is filled, where they
	 * are cut to ten characters.
	 */
	private byte[] candidatePhoto;
	private String labCode;
	private String seatCode;
	/**
	 * Timings of the most recently filled session; left null when timing calculation failed.
	 */
	private CalculationsType sessionTimings;
	/**
	 * Optional preloaded registration data; when set, setADAInfo and setAppointmentMetaData use it
	 * instead of calling the registration service.
	 */
	private RegData regData = null;
	private ExtraRegData  extraRegData = null;

	/**
	 * Starts with an empty record; the parent must already hold its events, since the timing-error
	 * flag is read here and never refreshed.
	 */
	public CustomerResults(final XMLWriter parent, final ObjectFactory factory) throws JAXBException {
		super();
		this.parent = parent;
		this.factory = factory;
		this.results = new CustomerRecord.CustomerResultData();
		this.isTimingsError = parent.getEvents().isTimingCalcError();
	}

	/**
	 * @return the results
	 */
	public CustomerRecord.CustomerResultData getResults() {
		return results;
	}

	/**
	 * @return the candidatePhoto
	 */
	public byte[] getCandidatePhoto() {
		return candidatePhoto;
	}

	/**
	 * The administration code is always set, even when null; the date is written only when
	 * non-null.
	 */
	public void setAdminData(final String adminCode, final Calendar adminDate) throws XMLWriterException {
		this.results.setAdministrationCode(adminCode);
		if (adminDate != null) {
		  
      try {
        // The administration date is written as a GMT calendar date without time zone.
		    Calendar gmt = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		    // Copying only the instant into a GMT calendar makes year, month and day follow GMT;
		    // for example, 20:00 at UTC-5 is 01:00 GMT, so the following day is written.
		    gmt.setTimeInMillis(adminDate.getTimeInMillis()); 
				    // Calendar months start at 0, hence the +1; the time-zone argument is left
				    // undefined so only the date appears in the XML value.
				    XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(
				        gmt.get(Calendar.YEAR), 
				        gmt.get(Calendar.MONTH)+1, 
				        gmt.get(Calendar.DAY_OF_MONTH), DatatypeConstants.FIELD_UNDEFINED);
				    this.results.setAdministrationDate(xmlCal);
			} catch (final DatatypeConfigurationException e) {
				throw new XMLWriterException(e);
			}	
		}
	}

	/**
	 * Writes the appointment header fields onto the record; a failure converting the test date
	 * surfaces as XMLWriterException.
	 */
	public void setAppointmentInfo(
			final String appointmentNum,
			final String regSysID,
			final String testPackageCode,
			final String testName,
			String formCode,
			final Calendar testDate,
			final String skmDataVersion) throws XMLWriterException {
		try {
			// Appending the 16-space pad and taking the first 16 characters fixes the width:
			// "12345" becomes "12345" followed by eleven spaces, and a longer number is cut at 16.
			// A null number becomes the text "null", padded the same way, as StringBuffer.append
			// writes it.
			String appNum = new StringBuffer().append(appointmentNum).append(EMPTY_APTID).toString();
			results.setAppointmentNumber(appNum.substring(0, APT_ID_LENGTH));
			results.setRegistrationSystemId(regSysID);
		// A form code containing a "." carries a 23-character prefix before the dot, which is stripped.
		if(formCode!=null && !formCode.isEmpty() && formCode.contains(".")){
		      // replaceFirst removes the first run of 23 characters that is immediately followed
		      // by a dot, together with that dot; "ABCDEFGHIJKLMNOPQRSTUVW.F1" gives "F1". If no
		      // dot has 23 characters before it, nothing matches and the code is stored unchanged.
		      String adjustedField=formCode.replaceFirst(".{23}\\.", "");
		      results.setFormCode(adjustedField);
		} else {
		      // Null, empty or dot-free codes fall back to eight underscores.
		      results.setFormCode(FORM_CODE_FIELD.substring(0, FORM_CODE_LENGTH));
		}
			results.setTestDate(XMLGenUtility.getGregCal(testDate));
			results.setTestName(testName);
			results.setTestPackageCode(testPackageCode);
		} catch (final DatatypeConfigurationException ex) {
			throw new XMLWriterException(ex);
		}
	}

	/**
	 * Keeps seat code, lab code and photo on the instance for later use, fills the biometric
	 * metadata, and writes the three name parts into a new name node that replaces any earlier
	 * one.
	 */
	public void setCandidateData(
			final String first,
			final String middle,
			final String last,
			final String seatCode,
			final String labCode,
			final byte[] candidateImage,
			List<BiometricData> biometricDataList,
			byte[] faceZipData, byte[] voiceZipData) throws XMLWriterException {
		this.seatCode = seatCode;
		this.labCode = labCode;
		this.candidatePhoto = candidateImage;
		setBiometricDataList(biometricDataList, faceZipData, voiceZipData);
		
		final CustomerNameType custName = new CustomerNameType();
		custName.setFirstName(first);
		custName.setMiddleName(middle);
		custName.setLastName(last);

		this.results.setCustomerName(custName);
	}

	/**
	 * Ensures the record has an accommodations container, then adds one entry per ADA parameter
	 * from the candidate's registration data; the container is created even when there are no
	 * parameters, so an empty element is present.
	 */
	public void setADAInfo(AppointmentData app) throws XMLWriterException {

		if (results.getNonStandardAccomodations() == null) {
			CustomerRecord.CustomerResultData.NonStandardAccomodations nsa = new CustomerRecord.CustomerResultData.NonStandardAccomodations();
			results.setNonStandardAccomodations(nsa);
		}
		RegData regData;
		try {
			// The registration service is called only when no RegData was preset through
			// setRegData; any failure there is logged and rethrown as XMLWriterException.
			if (getRegData() == null) {
			  regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(app.getCandidateId(), app.getRegistrationSystemId());
      } else {
			  regData = getRegData();
      }
			
		} catch (Exception e) {
			Log.error("setADAInfo()...cannot get registration data for candidate {}, regSysId = {}; exception message = {}",
					app.getCandidateId(),
					app.getRegistrationSystemId(),
					e);
			throw new XMLWriterException(e);
		}

		// A null or empty parameter array adds nothing.
		RegData.ADAParameter[] adaParameters = regData.getAdaParameters();
		if (adaParameters != null && adaParameters.length > 0) {
			for (RegData.ADAParameter adaParameter : adaParameters) {
				XMLGenUtility.createNSAT(results, factory, adaParameter.getCode(),
						adaParameter.getDescription(), adaParameter.getTimeMultiplier());
			}
		}
	}

	/**
	 * Uses the preset ExtraRegData when present, otherwise loads it for the appointment; errors
	 * from the load and from building the metadata are both wrapped in XMLWriterException.
	 */
	public void setAppointmentMetaData(String apntmtId, String regSysId, String rpVendorId) throws XMLWriterException {
		try {
			ExtraRegData eR = extraRegData;
			if (eR == null) {
				eR =  ServerUtility.getResult1AccessRegistration().getExtraRegData(apntmtId, regSysId);
			}
			XMLGenUtility.createMetaData(results, factory, eR, rpVendorId);
		} catch (Exception e) {
			Log.error("setAppointmentMetaData(): cannot get data for candidate {}", apntmtId + "," + regSysId, e);
			throw new XMLWriterException(e);
		}
	}
	
	/**
	 * Builds a fresh test center node and replaces any earlier one on the record.
	 */
	public void setTestCenterInfo(
			String testCenterCode,
			String name,
			String addressLine1,
			String addressLine2,
			String city,
			String stateProvince,
			String countryCode,
			String postalCode,
			final String timeZone,
			final boolean isDaylightSaving
			) throws XMLWriterException {

		final TestCenterType center = new TestCenterType();

		// Each text field is null-checked and has its tab characters removed, so "Main\tCampus" is
		// stored as "MainCampus"; the time zone is only null-checked.
		addressLine1 = XMLGenUtility.checkForNull(addressLine1).replaceAll("\t","");
		addressLine2 = XMLGenUtility.checkForNull(addressLine2).replaceAll("\t","");
		city = XMLGenUtility.checkForNull(city).replaceAll("\t","");
		countryCode = XMLGenUtility.checkForNull(countryCode).replaceAll("\t","");
		name = XMLGenUtility.checkForNull(name).replaceAll("\t","");
		postalCode = XMLGenUtility.checkForNull(postalCode).replaceAll("\t","");
		stateProvince = XMLGenUtility.checkForNull(stateProvince).replaceAll("\t","");
		testCenterCode = XMLGenUtility.checkForNull(testCenterCode).replaceAll("\t","");
		
		center.setAddressLine1(addressLine1);
		center.setAddressLine2(addressLine2);
		center.setCity(city);
		center.setCountryCode(XMLGenUtility.checkForNull(countryCode));
		center.setName(XMLGenUtility.checkForNull(name));
		center.setPostalCode(postalCode);
		center.setStateProvince(stateProvince);
		center.setTestCenterCode(XMLGenUtility.checkForNull(testCenterCode));
		center.setTimeZone(XMLGenUtility.checkForNull(timeZone));
		center.setDaylightSavingsIndicator(isDaylightSaving);

		this.results.setTestCenter(center);
	}

	/**
	 * Starts a bare session with an empty session result and makes it the record's session,
	 * replacing any previous one.
	 */
	public void createNewSession() throws XMLWriterException {

		this.session = new CustomerRecord.CustomerResultData.Session();
		this.session.setSessionResult(new SessionResultType());
		this.results.setSession(this.session);

	}

	/**
	 * Fills the current session's result fields, creating the session first when none exists, then
	 * attaches timings and refreshes the record's count fields.
	 */
	public void createNewSession(
			final String sessionId,
			final int sessionNumber,
			final int restartCount,
			final int lastRestartCode,
			final int terminationType,
			final int audioRspCnt,
			final int essayRspCnt,
			final int scoreReportCancelCode,
			final int permission) throws XMLWriterException {

		// The fields below go to whichever session is current, including one created earlier by
		// the no-argument overload.
		if (this.session == null) {
			createNewSession();
		}

		final SessionResultType sessionResult = this.session.getSessionResult();

		sessionResult.setLastRestartCode(XMLGenUtility.getBigInt(lastRestartCode));
		sessionResult.setRestartCount(XMLGenUtility.getBigInt(restartCount));
		sessionResult.setSessionNumber(XMLGenUtility.getBigInt(sessionNumber));
		sessionResult.setTerminationType(XMLGenUtility.getBigInt(terminationType));
		sessionResult.setTestSessionScriptComponentID(sessionId);
		sessionResult.setScoreReportingFlag(XMLGenUtility.getBigInt(scoreReportCancelCode));
		sessionResult.setResearchPermissionFlag(XMLGenUtility.getBigInt(permission));

		// Lab and seat codes are capped at ten characters: "LAB-0123456789" becomes "LAB-012345",
		// and shorter values are kept whole.
		if (this.labCode != null) {
			sessionResult.setTestCenterLabCode(this.labCode.substring(0,
					Math.min(this.labCode.length(), 10)));
		}
		if (this.seatCode != null) {
			sessionResult.setTestCenterSeatCode(this.seatCode.substring(0,
					Math.min(this.seatCode.length(), 10)));
		}

		// Timings are looked up by the session component id in the parent's events.
		if (!this.isTimingsError) {
			this.sessionTimings = this.parent.getEvents().getTimingsNode(
					sessionId);
			this.session.setTimings(this.sessionTimings);
		}

		// The audio count accumulates across calls, so two sessions with 3 and 2 audio responses
		// leave 5. The essay and video counts are rewritten from the fields addItem maintains.
		this.operationalAudioCount += audioRspCnt;
		this.results.setOperationalAudioCount(XMLGenUtility
				.getBigInt(this.operationalAudioCount));
		this.results.setOperationalEssayCount(XMLGenUtility
				.getBigInt(this.essayCount));
		this.results.setOperationalVideoCount(XMLGenUtility
				.getBigInt(this.videoCount));
	}

	/**
	 * Needs an open session; appends a new test set to it and makes that set current.
	 */
	public void createNewTestSet() throws XMLWriterException {
		if (this.session == null) {
			throw new XMLWriterException(
					"No session was created prior to this test set.");
		}
		this.tss = new TestSetType();
		this.session.getTestSet().add(this.tss);
	}

	/**
	 * Reuses the current test set if one is open, otherwise appends a new one, then overwrites its
	 * identifying fields; endTestSetType must run before the next set so a new one is started.
	 */
	public void createNewTestSet(
			final String componentId,
			final String fieldScoreConfigVersion,
			final BigInteger scoreReportingFlag,
			final MSTAssessmentResult mstResult,
                         String formCode) throws XMLWriterException {

		if (this.tss == null) {
			createNewTestSet();
		}
                
                 
		this.tss.setMSTAssessmentResult(mstResult);
		this.tss.setTestScriptSetComponentID(componentId);
		this.tss.setFieldScoreConfigVersion(fieldScoreConfigVersion);
		this.tss.setScoreReportingFlag(scoreReportingFlag);
                
                this.tss.setFormCode(formCode);
	}

	public void createNewTest() throws XMLWriterException {

		this.tst = new TestType();
	}

	// If comp is ecs, adds a "copy" to each tss in the session.
	private void addTestEcs(TestType ecsTest) {
		// Adds the same TestType object to every test set already in the session; sets added later
		// do not receive it.
		for(TestSetType tss : this.session.getTestSet()) {
			tss.getTest().add(ecsTest);		
		}
	}

	/**
	 * Fills the current test, creating one when none is open, then places it into the current test
	 * set, or into every test set of the session when no set is open.
	 */
	public void createNewTest(final String testId, final int sequenceNumber,
			final String skmDataVersionID, final String skmPinComponentID,
			final String testUnitLogicalName, final int terminationType)
			throws XMLWriterException {

		// An open test is reused, so endTest must run between tests for each call to fill a new
		// TestType.
		if (this.tst == null) {
			createNewTest();
		}

		final TestResultType testResult = new TestResultType();
		testResult.setSKMDataVersionID(skmDataVersionID);
		testResult.setSKMPinComponentID(skmPinComponentID);
		testResult.setTerminationType(XMLGenUtility.getBigInt(terminationType));
		testResult.setTestScriptComponentID(testId);
		testResult
				.setTestSequenceNo(XMLGenUtility.getBigInt(sequenceNumber));
		// "NA" is the default logical name, replaced only by a non-null, non-empty argument.
		testResult.setTestUnitLogicalName("NA");

		if (testUnitLogicalName != null && !testUnitLogicalName.isEmpty()) {
			testResult.setTestUnitLogicalName(testUnitLogicalName);
		}

		this.tst.setTestResult(testResult);

		if (!this.isTimingsError) {
			this.tst.setTimings(this.parent.getEvents()
					.getTimingsNode(testId));
		}

		// Add ecs into every tss of session or tst into its own tss. 
		if(this.tss == null) {
			// No tss so this must be the ecs test.
			
			if (ServerUtility.getCompType(this.tst.getTestResult().getTestScriptComponentID())
					!= 108) {
				// We should always have a TSS for every non-ecs test.
				throw new XMLWriterException(
						"Non-ECS Test should have its own TSS.");
				
			}
			 
			// Reached only when no test set is open and the component type equals 108; any other
			// type throws XMLWriterException.
			addTestEcs(this.tst);
		}
		else {
			// Not ecs, so add the test to the current TSS.
			this.tss.getTest().add(this.tst);
		}
	}

	/**
	 * Requires an open test set and appends one score to its score results, creating that
	 * container on first use. A null name is stored as "Score Name", and the numeric score type is
	 * written as decimal text, so 7 becomes "7".
	 */
	public void addScoreResult(final int scoreType, final String scoreId,
			final String scoreValue, final boolean printable,
			final boolean displayable, String name,
			final String description) throws XMLWriterException {
		if (this.tss == null) {
			throw new XMLWriterException(
					"No session was created prior to this score result.");
		}
		final ScoreResultType scoreResult = new ScoreResultType();
		scoreResult.setScoreType(String.valueOf(scoreType));
		scoreResult.setScoreSequenceNo(scoreId);
		scoreResult.setScoreValue(scoreValue);
		scoreResult
				.setSKMScoreDisplayableFlag(displayable);
		scoreResult.setSKMScorePrintableFlag(printable);
		
		if (name == null) {
		  name = "Score Name";
		}
		scoreResult.setScoreName(name);
		scoreResult.setScoreDescription(description);

		ScoreResultsType scoreResults = this.tss.getScoreResults();
		if (scoreResults == null) {
			scoreResults = new ScoreResultsType();
			this.tss.setScoreResults(scoreResults);			
		}
		scoreResults.getScoreResult().add(scoreResult);

	}

	/**
	 * Requires an open test; starts a blank section without attaching it.
	 */
	public void createNewSection() throws XMLWriterException {
		if (this.tst == null) {
			throw new XMLWriterException("No test was created prior to this section.");
		}
		
		this.section = new TestType.Section();		
	}
	
	/**
	 * Maps the section type, fills a new section result and adds the section to the current test.
	 * An open section object is reused, so endSection must run before the next section.
	 */
	public void createNewSection(
			final SectionResultData sectionResultData)
			throws XMLWriterException {
		
		if (this.tst == null) {
			throw new XMLWriterException("No test was created prior to this section.");
		}
		
		try {
			
			if (this.section == null) {
				createNewSection();
			}
			
			String sectionType;

			if (sectionResultData.getSectionType() == SectionResultData.SECTION_TYPE_OPERATIONAL) {
				sectionType = SECTION_RESULT_TYPE_OPERATIONAL;

			} else if (sectionResultData.getSectionType() == SectionResultData.SECTION_TYPE_PRETEST) {
				sectionType = SECTION_RESULT_TYPE_PRETEST;

			} else if (sectionResultData.getSectionType() == SectionResultData.SECTION_TYPE_RESEACH) {
				sectionType = SECTION_RESULT_TYPE_RESEACH;

			} else if (sectionResultData.getSectionType() == SectionResultData.SECTION_TYPE_ECP) {
				sectionType = SECTION_RESULT_TYPE_EXAMINEE_COLLECTION;

			} else if (sectionResultData.getSectionType() == SectionResultData.SECTION_TYPE_SAMPLE) {
				sectionType = SECTION_RESULT_TYPE_SAMPLE;

			} else {
				// Any section type outside the five known constants aborts with
				// ResultWriteException before anything is added to the test.
				throw new ResultWriteException("XMLWriter.writeSectionResult(). SectionType is invalid -> "
								+ sectionResultData.getSectionType());
			}

			final SectionResultType sectionResult = new SectionResultType();
			sectionResult.setSectionComponentID(XMLGenUtility.getValidCompID(sectionResultData.getCompId()));
			sectionResult.setSectionSequenceNo(XMLGenUtility.getBigInt(sectionResultData.getSequenceNum()));
			// Allotted and remaining times are multiplied by 1000 before conversion, so 90 becomes
			// 90000.
			sectionResult.setSectionAllotedTime(XMLGenUtility.getDuration(sectionResultData.getOriginalTime() * 1000));
			sectionResult.setSectionDeliveryMode(XMLGenUtility.getInt(sectionResultData.getDeliveryMode()));
			sectionResult.setRemainingTime(XMLGenUtility.getDuration(sectionResultData.getRemainingTime() * 1000));
			sectionResult.setItemOperationalCnt(XMLGenUtility.getBigInt(sectionResultData.getTotalOperational()));
			sectionResult.setItemPretestCnt(XMLGenUtility.getBigInt(sectionResultData.getTotalPretest()));
			sectionResult.setTerminationType(XMLGenUtility.getBigInt(XMLGenUtility.getTerminationCode(sectionResultData.getTerminationCode())));
			sectionResult.setSectionType(sectionType);
			sectionResult.setOperationalComponentCode(XMLGenUtility.getValidCompID(sectionResultData.getOperationalCompId()));
			sectionResult.setNonOperationalComponentCode(XMLGenUtility.getValidCompID(sectionResultData.getPretestCompId()));
			
			this.section.setSectionResult(sectionResult);

			if (!this.isTimingsError) {
				this.section.setTimings(this.parent.getEvents()
						.getTimingsNode(sectionResultData.getCompId()));
			}

			// The section is attached to the test only after it is fully filled; a
			// DatatypeConfigurationException from the conversions is logged and wrapped.
			this.tst.getSection().add(this.section);
		} 
		catch (DatatypeConfigurationException e) {
			Log.error("createNewSection()", e);
			throw new XMLWriterException(e);
		}
	}
		
	/**
	 * Closes the current section: when XML logging is on it logs the node, which needs an open
	 * section with a result, then clears the section, item, audio and essay cursors; the video,
	 * composite, fill-in and generic cursors are left as they are.
	 */
	public void endSection() {
	  if (ServerProperties.isLogXMLFlag()) {
	    // examine the structure of Section node via logging
	    XMLGenUtility.logXMLNode(this.section, this.section.getSectionResult().getSectionComponentID());
	  }
		this.section = null;
		this.itemType = null;
		this.audioType = null;
		this.essayType = null;
	}

	/**
	 * Clears the test cursor so the next createNewTest starts a new TestType.
	 */
	public void endTest() {
		this.tst = null;
	}

	/**
	 * Clears the test set cursor and resets the record's form code to eight underscores,
	 * overwriting any code set by setAppointmentInfo.
	 */
	public void endTestSetType() {
		this.tss = null;
		results.setFormCode(FORM_CODE_FIELD.substring(0, FORM_CODE_LENGTH));
	}

	/**
	 * Builds one item node in the current section in two passes: the first switch picks the
	 * wrapper and result class by response type, the common fields are then filled on the result,
	 * and the second switch attaches the result, timings and any audio details to the wrapper and
	 * appends the wrapper to the section.
	 */
	public void addItem(final ItemResultData itemData) throws XMLWriterException {

		if (this.section == null) {
			throw new XMLWriterException(
					"No section was created prior to this item.");
		}

		// Audio, essay and video use their own result subclasses, which the second switch casts
		// back; all other types keep this plain ItemResultType.
		ItemResultType itemResult = new ItemResultType();
		switch (itemData.getRespType()) {
		case 21: // audio
			this.audioType = new AudioType();
			itemResult = new AudioResultType();
			break;
		case 6: // essay
			this.essayType = new EssayType();
			itemResult = new EssayResultType();
			break;
		case 36: // video
			this.videoType = new VideoType();
			itemResult = new VideoResultType();
			break;
		case 34: // composite
			// Opening one composite kind clears the other, so addItemResponse routes part
			// responses to the kind opened last.
			this.compositeCRType = null;
			this.compositeType = new CompositeType();
			break;
		case 33: // composite CR
			this.compositeType = null;
			this.compositeCRType = new CompositeCRType();
			break;
		case 23:
			this.fillinblanktype = new FillinBlankType();
			break;
		case 24:
			this.multiplefillinblanktype = new MultipleFillinBlankType();
			break;
		case 39:
			this.genericStringCRType = new GenericStringCRType();
			break;
		// Any other response type, including codes not listed, becomes a plain ItemType.
		default:
			this.itemType = new ItemType();
			break;
		}

		itemResult.setItemComponentID(XMLGenUtility.getValidCompID(itemData
				.getCompId()));
		itemResult.setDeliverySeqNo(XMLGenUtility.getBigInt(itemData
				.getItemDeliverySeq()));
		itemResult.setEditCode(XMLGenUtility
				.getBigInt(itemData.getEditCode()));
		itemResult.setItemScoreNo(itemData.getScoreValue());
		itemResult.setItemScoreType(XMLGenUtility.getInt(itemData
				.getScoreTypeCode()));
		itemResult.setItemSeqNo(XMLGenUtility.getBigInt(itemData
				.getSequenceNum()));
		itemResult.setItemTableCode(XMLGenUtility.getValidCompID(itemData
				.getItemTableCompId()));
		itemResult.setItemTableItemSequenceNo(XMLGenUtility
				.getBigInt(itemData.getItemTableSeqNum()));
		itemResult.setItemTypeCode(itemData.getItemType());
		// The marked flag is true only for the exact text "Y".
		itemResult.setMarkedReturnedFlag(itemData.getItemMarked().equals("Y"));
		// Negative click and revision counts are written as 0.
		itemResult.setMouseClickCount(XMLGenUtility.getBigInt(Math.max(
				0, itemData.getMouseClickCount())));
		itemResult.setResponseCnt(XMLGenUtility.getBigInt(itemData
				.getRespCount()));
		itemResult.setResponseDataFormat(XMLGenUtility
				.getBigInt(XMLGenUtility.checkForNotSeen(itemData.getRespFormatCode())));
		itemResult.setResponseType(XMLGenUtility.getInt(itemData.getRespTypeCode()));
		itemResult.setRevisedCount(XMLGenUtility.getBigInt(Math.max(0, itemData.getItemRevisedCount())));
		itemResult.setSimulationPoolItemNo(XMLGenUtility.getBigInt(itemData.getSimulationPoolItemNo()));

		// A termination code of "300" is written as "3"; other codes pass through unchanged.
		String termCode = itemData.getTerminationCode();
		if (termCode.equals("300")) {
			termCode = "3";
		}
		itemResult.setTerminationType(XMLGenUtility.getBigInt(XMLGenUtility
				.checkForNotSeen(termCode)));
		itemResult.setThetaScore(XMLGenUtility.getBigDecimal(itemData
				.getThetaScore()));

		switch (itemData.getRespType()) {
		case 21: // audio
			final AudioResultType audioResult = (AudioResultType) itemResult;
			// Audio details are looked up only when the item has a file URL; without one, the
			// result carries no file location or size.
			if (itemData.getAudioFileURL() != null) {

				AmazonS3Client s3Client = null;
				File oggFile = null;
				String bucketName = null;

				try {
					// The bucket comes from a server property in serverless mode and from the
					// environment configuration otherwise; convertAudioFile picks its bucket the
					// same way, so both read the same bucket.
					if(ServerProperties.isServerlessContainer()) {
					    bucketName = ServerProperties.getServerProperties().
					    		getProperty("ibt.xmlgen.serverless.candidate.bucketname");
		            }
					else {
						bucketName = (String) NDCServerPropertiesConfiguration.getProperties().get(EnvironmentPropertiesLoader.S3_BUCKET);
					}
					
		            // Both paths mirror the item's URL: an S3 key under the S3 media directory and
		            // a local path under the media directory.
		            String audioKey = ServerProperties.getS3MediaDirectory() + File.separator + itemData.getAudioFileURL();
		            String nasAudioFile = ServerProperties.getMediaDirectory() + File.separator + itemData.getAudioFileURL();
		            // Starts as the size recorded with the item; for audio that is not already Ogg
		            // it is replaced by the size of the Ogg object or file.
		            long oggFileSize = itemData.getAudioFileSize();
		            
		            if(!itemData.getAudioFileURL().endsWith("ogg")) {
						String fileExt = FilenameUtils.getExtension(itemData.getAudioFileURL());
						// For a URL such as "cand/rec.webm", the key's "webm" becomes "ogg".
						audioKey = audioKey.replace(fileExt,"ogg");
						// The client is created only on this path or later for a local download;
						// the finally block shuts it down when set.
						s3Client = new AmazonS3Client();

						// the .ogg file is kept beside the original audio file under the same name, with only the extension changed
						if(s3Client.doesObjectExist(bucketName, audioKey)) {
			           	// When the converted object already exists, its stored length is used, and
			           	// no conversion or upload happens.
			           	ObjectMetadata objMetaData = s3Client.getObjectMetadata(bucketName, audioKey);
			           	oggFileSize = objMetaData.getContentLength();
			    		}
						else {
                        // convert the source audio and upload the result to S3
				   		oggFile = convertAudioFile(itemData.getAudioFileURL(), (int) itemData.getAudioFileSize());
				   		ObjectMetadata metadata = ServerUtility.populateOneMetaData(this.results);
				   		ServerUtility.writeS3ObjectWithServerSideEncryption(bucketName, audioKey, FileUtils.readFileToByteArray(oggFile), s3Client, metadata);
		   				// The byte size written later is this converted file's length, not the
		   				// size the item reported.
		   				oggFileSize = oggFile.length();
			    		}
			           	// The local path gets the same extension swap so the copy check below
			           	// looks for the Ogg file.
			           	nasAudioFile = nasAudioFile.replace(fileExt,"ogg");
		            }

			    	// With NAS copying on, the local file is downloaded from S3 unless a file of
			    	// the same size is already there, and the result records just the relative
			    	// file name; otherwise the result records an "s3:" location made of bucket and
			    	// key.
			    	if(ServerProperties.isMediaCopytoNas()) {
						String audioFileName = itemData.getAudioFileURL();
						// The relative URL gets its extension swapped too, e.g. "cand/rec.webm"
						// gives "cand/rec.ogg".
						if(!audioFileName.endsWith("ogg")) {
					    	String fileExt = FilenameUtils.getExtension(itemData.getAudioFileURL());
				    		audioFileName = audioFileName.replace(fileExt,"ogg");							
						}
			   				File sourceAudioFile = new File(nasAudioFile);
			   				// A matching size is taken as a complete copy; a file of any other
			   				// size is overwritten with the S3 content.
			   				if (sourceAudioFile.exists() && (sourceAudioFile.length() == oggFileSize)) {
			   					Log.info("Media file exists on NAS. {}", sourceAudioFile.getAbsolutePath());
			   				} else {
			   				    //Read the audio from S3 and write directly to the filesystem
	   	                        if (s3Client == null) {
	   	                        	s3Client = new AmazonS3Client();
	   	                        }
			   				    // The whole object is read into memory before being written to the
			   				    // file.
			   				    GetObjectRequest request = new GetObjectRequest(bucketName, audioKey);
		   	                    S3Object s3Object = s3Client.getObject(request);
		   	                    FileUtils.writeByteArrayToFile(sourceAudioFile, IOUtils.toByteArray(s3Object.getObjectContent()));
			   				}
			   				audioResult.setAudioFileLocation(audioFileName);
		   			} else {
				   		// Bucket "media" and key "audio/cand/rec.ogg" give
				   		// "s3:media/audio/cand/rec.ogg" where the separator is "/".
				   		audioResult.setAudioFileLocation("s3:" + bucketName + File.separator + audioKey);
			   		}

		            // Math.toIntExact throws for sizes beyond the int range; the catch below turns
		            // that, like any failure in this block, into XMLWriterException.
		            audioResult.setAudioFileByteSize(XMLGenUtility.getBigInt(Math.toIntExact(oggFileSize)));

          } catch(Exception convertException) {
			   		throw new XMLWriterException(convertException);
			   	} finally {
		            // The client is shut down and the temporary Ogg deleted whether or not the
		            // block succeeded; oggFile is non-null only when a conversion ran here.
		            if (s3Client != null) {
		            	s3Client.shutdown();
		            }

		            if(oggFile != null) {
				   		if (oggFile.delete()) {
				   			Log.info("Deleted tmp oggFile: " + oggFile.getPath());
				   		} else {
				   			Log.error("Could not delete oggfile" + oggFile.getPath());
				   		}
		            }
			   	}
			  }
				// Runs even without an audio URL, so every audio item carries a result.
				this.audioType.setAudioResult(audioResult);

			if (!this.isTimingsError) {
				this.audioType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			// Wrappers are appended in call order, so item order in the section follows the order
			// of addItem calls.
			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.audioType);
			break;
		case 6: // essay
			final EssayResultType essayResult = (EssayResultType) itemResult;

			essayResult.setEssayEntryMode(XMLGenUtility.getInt(itemData
					.getEssayEntryModeCode()));

			// Only items with a non-zero delivery sequence are counted; the pre-increment makes
			// the first such essay write 1.
			if (itemData.getItemDeliverySeq() != 0) {
				this.results.setOperationalEssayCount(XMLGenUtility
						.getBigInt(++this.essayCount));
			}
			// placeholder essay topic
			essayResult.getEssayTopic().add(FORM_CODE_FIELD);

			this.essayType.setEssayResult(essayResult);

			if (!this.isTimingsError) {
				this.essayType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.essayType);
			break;
		case 36: // video
			// Video items get no timings node, and their responses are later ignored; only the
			// operational count changes.
			final VideoResultType videoResult = (VideoResultType) itemResult;
			this.videoType.setVideoResult(videoResult);

			// Same counting rule as for essays.
			if (itemData.getItemDeliverySeq() != 0) {
				this.results.setOperationalVideoCount(XMLGenUtility
						.getBigInt(++this.videoCount));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.videoType);
			break;
		case 34: // composite
			// Composite items store the plain item result; their parts are added later by
			// addItemResponse.
			this.compositeType.setCompositeResult(itemResult);

			if (!this.isTimingsError) {
				this.compositeType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.compositeType);
			break;
		case 33: // composite CR
			this.compositeCRType.setCompositeResult(itemResult);

			if (!this.isTimingsError) {
				this.compositeCRType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.compositeCRType);
			break;
		case 23:
			this.fillinblanktype.setFillinBlankResult(itemResult);

			if (!this.isTimingsError) {
				this.fillinblanktype.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.fillinblanktype);
			break;
		case 24:
			this.multiplefillinblanktype.setFillinBlankResult(itemResult);

			if (!this.isTimingsError) {
				this.multiplefillinblanktype.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.multiplefillinblanktype);
			break;
		case 39:
			this.genericStringCRType.setGenericStringCRResult(itemResult);

			if (!this.isTimingsError) {
				this.genericStringCRType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.genericStringCRType);
			break;
		default:
			this.itemType.setItemResult(itemResult);

			if (!this.isTimingsError) {
				this.itemType.setTimings(this.parent.getEvents()
						.getTimingsNode(itemData.getCompId()));
			}

			this.section.getCompositeOrCompositeCROrFillinBlank().add(
					this.itemType);
			break;
		}
	}

	/**
	 * Swaps the extension of audioURL for that of the converted file. "cand/rec.spx" with an Ogg
	 * file gives "cand/rec.ogg", and "cand/rec", which has no extension, gives "cand/rec.ogg".
	 */
	private String getFileLocaion(String audioURL, File oggFile) {
		String target;
		String currentExtension = FilenameUtils.getExtension(audioURL);
		String newExtension = FilenameUtils.getExtension(oggFile.getAbsolutePath());
		if (currentExtension.equals("")) {
			target = audioURL + "." + newExtension;
		} else {
			// The quoted pattern anchored with $ replaces only the final extension, and
			// quoteReplacement keeps the new extension literal.
			target = audioURL.replaceFirst(Pattern.quote("." + currentExtension) + "$",
					Matcher.quoteReplacement("." + newExtension));
		}
		Log.info("File name after changing ext is [{}]", target);
		return target;
	}

	/**
	 * Builds a response node from the data and attaches it to the item opened by addItem:
	 * responses with a part id go to the open composite or composite CR, and others go to the
	 * wrapper for their response type.
	 */
	public void addItemResponse(final ItemResponseData itemData) throws XMLWriterException, IOException {

		final ItemResponseType itemResponse = new ItemResponseType();
		itemResponse.setItemResponseSeqNo(XMLGenUtility.getBigInt(itemData.getSequenceNum()));
		itemResponse.setLength(XMLGenUtility.getBigInt(itemData.getDataLen()));
		itemResponse.setResponse(itemData.getRespData());
		itemResponse.setKeystrokeLog(itemData.getEssayKeystroke());
	
		
                if(itemData.getPartId()!=null){
                    // The composite is checked before the composite CR; since addItem clears one
                    // whenever it opens the other, at most one of them is non-null.
                    if(null != compositeType) {
                        addPartItemResponse(itemData, itemResponse);
                        
                    } else if(null != compositeCRType) {
                        addPartItemResponseForCR(itemData, itemResponse);
                           
                    } else {
                        
                         throw new XMLWriterException(
                            "No composite result was created prior to this response.");
                       
                    }
                }   
                
		else {
                    // Audio and video responses are dropped here, as addItem already recorded
                    // their details.
                    switch (itemData.getRespType()) {
                case 21: // audio
                    break;
                case 6: // essay
                    if (essayType == null) {
                        throw new XMLWriterException(
                                    "No essay result was created prior to essay response.");
                    }
                    essayType.getItemResponse().add(itemResponse);
                    break;

                case 23:
                    if (fillinblanktype == null) {
                        throw new XMLWriterException("No fillInTheBlank result was created prior to this response.");
                    }
                    fillinblanktype.getItemResponse().add(itemResponse);
                    break;
                case 39:
                    if (genericStringCRType == null) {
                        throw new XMLWriterException("No genericStringCR result was created prior to this response.");
                    }
                    genericStringCRType.getItemResponse().add(itemResponse);
                    break;
                case 24:
                    if (multiplefillinblanktype == null) {
                        throw new XMLWriterException("No multiFillInTheBlank result was created prior to this response.");
                    }
                    multiplefillinblanktype.getItemResponse().add(itemResponse);
                    break;
                // Composite kinds without a part id are rejected, since their responses belong
                // under parts.
                case 33:
                case 34:
                    throw new XMLWriterException(
                            "Received an erroneous response for COMPOSITE or COMPOSITE_CR.");
                case 36: // video
                    break;
                default:
                    if (itemType == null) {
                        throw new XMLWriterException(
                                "No item result was created prior to item response.");
                    }
                    itemType.getItemResponse().add(itemResponse);
                    break;
                }
              }  
		}

	/**
	 * Builds a standalone attending-institution node for one institution and returns it without
	 * adding it to the record; a type other than 1 or 2 leaves the score reporting empty.
	 */
	public CustomerRecord.CustomerResultData.InstitutionCodes.Attending setAIInfo(InstitutionResponse aiData) {

		final CustomerRecord.CustomerResultData.InstitutionCodes.Attending attending = new CustomerRecord.CustomerResultData.InstitutionCodes.Attending();
		final InstitutionCodeType aiCodeType = new InstitutionCodeType();

		aiCodeType.setCode(aiData.getInstCode());
		aiCodeType.setName(aiData.getInstName());

		// A department is added only when a department code is present, and at most one.
		if (aiData.getDepartmentCode() != null) {
			final InstitutionCodeType.Departments deptList = new InstitutionCodeType.Departments();
			final InstitutionCodeType.Departments.Department dept = new InstitutionCodeType.Departments.Department();
			dept.setCode(aiData.getDepartmentCode());
			dept.setName(aiData.getDepartmentName());
			deptList.getDepartment().add(dept);
			aiCodeType.setDepartments(deptList);
		}

		final InstitutionCodeType.ScoreReporting sr = new InstitutionCodeType.ScoreReporting();

		if (aiData.getAiDiType() == CustomerResults.AIDI_TYPE_1) {
			addTestScore(sr, TEST_SCORE_TYPE_GENERAL, aiData.isSendGeneralScores());
			addTestScore(sr, TEST_SCORE_TYPE_SUBJECT, aiData.isSendSubjectScores());

		} else if (aiData.getAiDiType() == CustomerResults.AIDI_TYPE_2) {
			// Type 2 writes exactly one entry: GENREC if recent scores are sent, else GEN marked
			// true if all general scores are sent, else GEN marked false.
			if (aiData.isSendRecentGeneralScores())
				addTestScore(sr, TEST_SCORE_TYPE_GENEREC, true);
			else if (aiData.isSendAllGeneralScores())
				addTestScore(sr, TEST_SCORE_TYPE_GENERAL, true);
			else
				addTestScore(sr, TEST_SCORE_TYPE_GENERAL, false);
		}

		aiCodeType.setScoreReporting(sr);
		attending.getAttendingInstitution().add(aiCodeType);

		return attending;
	}

	/**
	 * Builds one designated-institution entry per institution in the list, with the same
	 * department and type 1 rules as setAIInfo; the result is returned, not stored.
	 */
	public CustomerRecord.CustomerResultData.InstitutionCodes.Designated setDIInfo(DesignatedInstitutionResponse diData) {

		final CustomerRecord.CustomerResultData.InstitutionCodes.Designated designated = new CustomerRecord.CustomerResultData.InstitutionCodes.Designated();

		for (InstitutionResponse inst : diData.getDiList()) {
			final InstitutionCodeType diCodeType = new InstitutionCodeType();

			diCodeType.setCode(inst.getInstCode());
			diCodeType.setName(inst.getInstName());

			if (inst.getDepartmentCode() != null) {
				final InstitutionCodeType.Departments deptList = new InstitutionCodeType.Departments();
				final InstitutionCodeType.Departments.Department dept = new InstitutionCodeType.Departments.Department();
				dept.setCode(inst.getDepartmentCode());
				dept.setName(inst.getDepartmentName());
				deptList.getDepartment().add(dept);
				diCodeType.setDepartments(deptList);
			}

			final InstitutionCodeType.ScoreReporting sr = new InstitutionCodeType.ScoreReporting();

			if (inst.getAiDiType() == CustomerResults.AIDI_TYPE_1) {
				addTestScore(sr, TEST_SCORE_TYPE_GENERAL, inst.isSendGeneralScores());
				addTestScore(sr, TEST_SCORE_TYPE_SUBJECT, inst.isSendSubjectScores());

			} else if (inst.getAiDiType() == CustomerResults.AIDI_TYPE_2) {
				// Unlike setAIInfo, a type 2 institution with neither general flag gets no score
				// entry at all.
				if (inst.isSendRecentGeneralScores())
					addTestScore(sr, TEST_SCORE_TYPE_GENEREC, true);
				else if (inst.isSendAllGeneralScores())
					addTestScore(sr, TEST_SCORE_TYPE_GENERAL, true);
			}

			diCodeType.setScoreReporting(sr);
			designated.getDesignatedInstitution().add(diCodeType);
		}

		return designated;
	}

	/**
	 * Appends one named score entry with its send flag; repeated names are not checked.
	 */
	private void addTestScore(InstitutionCodeType.ScoreReporting sr, String scoreName, boolean isSend) {
		final InstitutionCodeType.ScoreReporting.TestScore testScore = new InstitutionCodeType.ScoreReporting.TestScore();
		testScore.setName(scoreName);
		testScore.setSend(isSend);
		sr.getTestScore().add(testScore);
	}

	public CalculationsType getSessionTimings() {
		return this.sessionTimings;
	}

        /**
         * Groups composite part responses by part sequence number, creating a part on first sight
         * with a zero count. Only responses with data are added and counted, so sequence numbers
         * 1, 1 and 2 give parts with counts 2 and 1; a response with null data still creates its
         * part, with count 0.
         */
        private void addPartItemResponse(
            final ItemResponseData itemData,
            final ItemResponseType itemResponse) throws XMLWriterException, IOException {
	    //find PartType with same sequence number
            PartType partType = null;
	    // A linear search in which the first part with a matching number wins.
	    List<PartType> partsList  = this.compositeType.getPart();
	    for (PartType part : partsList) {
		    if (part.getPartSeq().intValue() == itemData.getPartSeq())  {
			    partType = part;
			    break;
		    }
	    }
	    
	    if (partType == null ) {
		partType = new PartType();
		partType.setId(itemData.getPartId());
		partType.setPartSeq(BigInteger.valueOf(itemData.getPartSeq()));
		partType.setResponseType(BigInteger.valueOf(itemData.getRespType()));
		partType.setResponseClass(BigInteger.valueOf(itemData.getRespClass()));
		partType.setResponseCnt(BigInteger.valueOf(0L));
		this.compositeType.getPart().add(partType);   
	    }

	    if (itemData.getRespData()!=null) {
		partType.setResponseCnt(partType.getResponseCnt().add(BigInteger.valueOf(1L)));
		PartResponseType partResponseType = new PartResponseType();
		partResponseType.setItemResponseSeqNo(itemResponse.getItemResponseSeqNo());
		partResponseType.setLength(itemResponse.getLength());
		partResponseType.setResponse(itemResponse.getResponse());
		// Essay responses are rejected here, while audio responses are converted and described by
		// relative location and Ogg size.
		switch (itemData.getRespType()) {
			case 6: // essay
				throw new XMLWriterException(
				    "Getting an essay response within a regular Composite item, and not a CompositeCR item.");
			case 21: // audio
				//convert audio file to ogg
			    File oggFile = convertAudioFile(itemData.getAudioFileURL(), (int) itemData.getAudioFileSize());
			    // The location keeps the item's relative URL with the Ogg extension; the byte size
			    // is that of the converted file, narrowed to int by the cast.
			    String fileLocation = getFileLocaion(itemData.getAudioFileURL(), oggFile);
			    partResponseType.setAudioFileLocation(fileLocation);
			    partResponseType.setAudioFileByteSize(XMLGenUtility.getBigInt( (int) oggFile.length()));
			    break;

			default:
			     break;
		}                    
		// Each response with data appends one part response, in call order.
		partType.getItemResponse().add(partResponseType);
	    }
        }
        
         /**
          * Same grouping and counting as addPartItemResponse, but for composite CR items, where
          * essay parts are accepted.
          */
         private void addPartItemResponseForCR(
            final ItemResponseData itemData,
            final ItemResponseType itemResponse) throws XMLWriterException, IOException {
	    //find PartType with same sequence number
            PartType partType = null;
	    List<PartType> partsList  = this.compositeCRType.getPart();
	    for (PartType part : partsList) {
		    if (part.getPartSeq().intValue() == itemData.getPartSeq())  {
			    partType = part;
			    break;
		    }
	    }
	    
	    if (partType==null) {
		partType = new PartType();
		partType.setId(itemData.getPartId());
		partType.setPartSeq(BigInteger.valueOf(itemData.getPartSeq()));
		partType.setResponseType(BigInteger.valueOf(itemData.getRespType()));
		partType.setResponseClass(BigInteger.valueOf(itemData.getRespClass()));
		partType.setResponseCnt(BigInteger.valueOf(0L));
		this.compositeCRType.getPart().add(partType);		
	    }

	    if (itemData.getRespData()!=null) {
		partType.setResponseCnt(partType.getResponseCnt().add(BigInteger.valueOf(1L)));
		PartResponseType partResponseType = new PartResponseType();
		partResponseType.setItemResponseSeqNo(itemResponse.getItemResponseSeqNo());
		partResponseType.setLength(itemResponse.getLength());
		partResponseType.setResponse(itemResponse.getResponse());
		switch (itemData.getRespType()) {
			// Essay parts get their entry mode and the underscore placeholder topic; arrow cases
			// do not fall through, so the audio handling does not run for essays.
			case 6 -> { // essay
				partResponseType.setEssayEntryMode(XMLGenUtility.getInt(itemData.getEssayEntryMode()));
				//placeholder essay topic
				partResponseType.getEssayTopic().add(FORM_CODE_FIELD);
			       }   
			
			case 21 -> { // audio
				 //convert audio file to ogg
    			   File oggFile = convertAudioFile(itemData.getAudioFileURL(), (int) itemData.getAudioFileSize());
				   String fileLocation = getFileLocaion(itemData.getAudioFileURL(), oggFile);
				   partResponseType.setAudioFileLocation(fileLocation);
			       partResponseType.setAudioFileByteSize(XMLGenUtility.getBigInt( (int) oggFile.length()));				   
			      }

			default -> { }
		}                    
		partType.getItemResponse().add(partResponseType);
	    }
        }
	/**
	 * @return the audioConversionMonitor
	 */
	public static ServiceStatusMonitor getAudioConversionMonitor() {
		// Exposes the shared monitor used by all conversion helpers.
		return audioConversionMonitor;
	}

	/**
	 * Compares the byte count reported by the client with the server file length. On a mismatch it
	 * logs the instance, path and both counts, sends an email alert when alerts are enabled, and
	 * returns false; equal counts return true with no side effects.
	 */
	public static boolean isAudioByteCountValid(long clientAudioByteCount, long serverFileLength,
												String serverFileAbsPth) {
		if (clientAudioByteCount != serverFileLength) {
			String instance = ServerProperties.getServerId();
			String msg = "Possible audio data corruption during audio upload: \n"
					+ "\t instance: " + instance + ";\n"
					+ "\t audio file: " + serverFileAbsPth + ";\n"
					+ "\t byte counts: client: " + clientAudioByteCount + "; server: " + serverFileLength;

			Log.info(msg);

			if (ServerProperties.isAudioByteCountAlertEnabled()) {
				// sent asynchronously so the caller is not blocked
				sendEmailAlertAsynch("Audio byte count mismatch - " + instance, msg);

			} else {
				Log.info("Bypassing AudioByteCount mismatch alert.");
			}
			// Error handling - return the fact that byte counts don't match
			return false;
		}
		return true;
	}

	/**
	 * Downloads the audio object to a temp file and returns an Ogg Vorbis file for it: the
	 * download itself when the URL ends in "ogg", otherwise a file converted by suffix, with
	 * "opus" and "spx" getting their own converters and any other suffix going through FFMPEG.
	 * Each converter deletes the downloaded source.
	 */
	public static File convertAudioFile(String audioURL, int audioFileSize) throws XMLWriterException {
		Log.info("Source Audio conversion : audioUrl = '[{}]', audioFileSize as param = '[{}]'", audioURL, audioFileSize);
		
		String bucketName = null;
		String tmpDir = null;
		
		// The key mirrors the URL under the S3 media directory and is reused as the temp path
		// below, so subdirectories in the URL become subdirectories of the temp directory.
		String key = ServerProperties.getS3MediaDirectory() + File.separator + audioURL;
		
		// Serverless mode uses the JVM temp directory; otherwise the application server's temp
		// directory property is used.
		if(ServerProperties.isServerlessContainer()) {
		    bucketName = ServerProperties.getServerProperties().
		    		getProperty("ibt.xmlgen.serverless.candidate.bucketname");
		    tmpDir  =    System.getProperty("java.io.tmpdir");
        }
		else {
			bucketName = (String) NDCServerPropertiesConfiguration.getProperties().get(EnvironmentPropertiesLoader.S3_BUCKET);
			tmpDir  =    System.getProperty("jboss.server.temp.dir");
		}
		
	    // A new client is made per call and shut down in the finally block.
	    AmazonS3Client s3Client = new AmazonS3Client();

	    // FileUtils.writeByteArrayToFile creates any missing parent directories of this path.
	    File sourceAudioFile = new File(tmpDir + File.separator + key);
	    
	    try {
	    	S3Object object = s3Client.getObject(bucketName, key);
	    	byte[] byteArray = IOUtils.toByteArray(object.getObjectContent());	    	
	    	FileUtils.writeByteArrayToFile(sourceAudioFile, byteArray);
	    	
	    } catch(Exception e1 ) {
	    	// Download errors are only logged; the existence and size check below then turns a
	    	// failed download into XMLWriterFileAccessException.
	    	Log.error("Could not retrieve Audiofile {}:/{} and write to temp directory :{}",bucketName, key, sourceAudioFile);
	    	Log.error(e1.getMessage());
	    	
	    } finally {
	    	s3Client.shutdown();
	    }
	    
		String fileExt = FilenameUtils.getExtension(audioURL);
		Log.info("Source File extension is [{}]", fileExt);
		Log.info("Source File path is [{}]", sourceAudioFile.getAbsolutePath());
		Log.info("Source File length is [{}]", sourceAudioFile.length());

		// These checks only log the file's state; a SecurityException while checking is logged and
		// does not stop the method.
		try {
			// Logging additional traces on the state of the source file
			if (sourceAudioFile.isFile()) {
				Log.info("File [{}] exists and is normal file", sourceAudioFile.getAbsolutePath());
			} else {
				Log.info("File [{}] is NOT normal file", sourceAudioFile.getAbsolutePath());
			}

			if (sourceAudioFile.canRead()) {
				Log.info("File [{}] exists and can be read", sourceAudioFile.getAbsolutePath());
			} else {
				Log.warn("File [{}] either does not exist OR cannot be read", sourceAudioFile.getAbsolutePath());
			}
		} catch (SecurityException e) {
			Log.warn("sourceAudioFile checks failed with exception : " + e, e);
		}
		
		// Verify the source audio file exists and has size > 0
		if (!sourceAudioFile.exists() || (sourceAudioFile.length() <= 0)) {
			// A missing or zero-length file aborts with XMLWriterFileAccessException.
			Log.error("File [{}] does not exist or file size is Zero:  [{}]", sourceAudioFile.getAbsolutePath(), sourceAudioFile.length());
			throw new XMLWriterFileAccessException("Unable to open " + fileExt + "audio file at location " + sourceAudioFile.getAbsolutePath());
		} else
			if (audioURL.endsWith("ogg")) {
				Log.info("File extension is 'ogg' so do NOT do any encoding/decoding");
				return sourceAudioFile;
			} else {
				// decide encoding/decoding outcome file
		    	File oggFile = null;
				// The output path is the temp directory, the media directory and the URL up to its
				// extension, followed by "ogg": "cand/rec.webm" gives ".../cand/rec.ogg".
				oggFile = new File(tmpDir + File.separator + ServerProperties.getMediaDirectory() + File.separator + audioURL.substring(0,audioURL.lastIndexOf(fileExt)) + "ogg" );

				// accept opus formatted file
				if (audioURL.endsWith("opus")) {
					Log.info("File extension is 'opus' so do opusToOgg-decoding");
					return opusToVobisConversion(sourceAudioFile, oggFile);
				} else if (audioURL.endsWith("spx")) {
					Log.info("File extension is 'spx' so do spxToOgg-decoding");
					return speexToVobisConversion(audioFileSize,sourceAudioFile, oggFile);
				} else {
                                    Log.info("File extension is '{}' so do webmToOgg-decoding", fileExt);
				// Every suffix other than ogg, opus and spx reaches this FFMPEG branch, not just
				// webm.
				return webmToVorbisConversion(sourceAudioFile, oggFile);
 				}
                                
			} 
		}        
         
	/**
	 * Transcodes with the FFMPEG-based encoder into an Ogg container using the configured Vorbis
	 * attributes; the locator created here is used only to log the executable path.
	 */
	private static File webmToVorbisConversion(File sourceAudioFile, File oggFile) throws XMLWriterException {
		// The request is recorded as started before the encoder is set up.
		getAudioConversionMonitor().requestStarted("webmToVorbisConversion");
		DefaultFFMPEGLocator locator = new DefaultFFMPEGLocator();
		String exePath = locator.getFFMPEGExecutablePath();
		Log.info("FFMPEG exe found at : " + exePath);
		AudioAttributes audio = getAudioAttributes();
		EncodingAttributes attrs = new EncodingAttributes();
		attrs.setAudioAttributes(audio);
		attrs.setFormat("ogg");
		Encoder encoder = new Encoder();

		try {
			// Encoding failures of either caught type record a failed request and are wrapped; the
			// source file is deleted in every case.
			encoder.encode(new MultimediaObject(sourceAudioFile), oggFile, attrs);
			getAudioConversionMonitor().requestEnded(true);
			Log.info("Webm to OGG file conversion is successful.  Ogg size = '[{}]'", oggFile.length());
			return oggFile;

		} catch (IllegalArgumentException | EncoderException e) {
			getAudioConversionMonitor().requestEnded(false);
			throw new XMLWriterException("Problem with WEBM audio trans-coding for file: " + sourceAudioFile.getAbsolutePath(), e);
		}

		finally {
	   		if (sourceAudioFile.delete()) {
	   			Log.info("Deleted File: " + sourceAudioFile.getPath());
	   		} else {
	   			Log.error("Could not delete file: " + sourceAudioFile.getPath());
	   		}
		}
	}

        /**
         * Builds Vorbis codec attributes with bit rate, channels, sampling rate and volume read
         * from server properties.
         */
        private static AudioAttributes getAudioAttributes() {
		AudioAttributes audio = new AudioAttributes();
		audio.setCodec("libvorbis");
		audio.setBitRate(ServerProperties.getVorbisBitrate());
		audio.setChannels(ServerProperties.getVorbisChannels());
		audio.setSamplingRate(ServerProperties.getVorbisSamplingRate());
		audio.setVolume(ServerProperties.getVorbisVolume());
		return audio;
        }

	/**
	 * Converts Opus to Vorbis through the native recorder helper with no problem listener,
	 * recording success or failure on the monitor; the source is deleted afterwards either way.
	 */
	private static File opusToVobisConversion(File sourceAudioFile, File oggFile) throws XMLWriterException{
        try {
			getAudioConversionMonitor().requestStarted("opusToVobisConversion");
			AudioRecorderJavasoundVorbisNative.convertFileOpusToVorbisNoStreams(sourceAudioFile, oggFile, null);
			getAudioConversionMonitor().requestEnded(true);
			Log.info("Opus to vorbis file conversion is successful.  Ogg size = '[{}]'", oggFile.length());
			return oggFile;
		} catch (AudioRecorderJavasoundVorbisNative.AudioConversionException e) {
			getAudioConversionMonitor().requestEnded(false);
			throw new XMLWriterException("Problem with OPUS audio trans-coding for file: " + sourceAudioFile.getAbsolutePath(), e);
		} finally {
			// The ogg is returned, so the downloaded source is deleted here, as for webm.
			sourceAudioFile.delete();
		}
	}

	
	/**
	 * Runs the byte-count check first only for its logging and alert, since its result does not
	 * stop the conversion; a problem listener is supplied only when alerts are enabled.
	 */
	private static File speexToVobisConversion(int audioFileSize, File sourceAudioFile, File oggFile) throws XMLWriterException{
		getAudioConversionMonitor().requestStarted("speexToVobisConversion");

		isAudioByteCountValid(audioFileSize, sourceAudioFile.length(), sourceAudioFile.getAbsolutePath());

		AudioRecorderJavasoundVorbisNative.ProblemListener problemListener;

		// The listener emails an alert naming the file, the instance, whether the damage was
		// corrected, and the original exception message.
		if (ServerProperties.isAudioByteCountAlertEnabled()) {
			problemListener = new AudioRecorderJavasoundVorbisNative.ProblemListener() {
				@Override
				public void problemOccurred(File sourceFile, boolean isCorrected, Exception originalException) {
					String instance = ServerProperties.getServerId();
					sendEmailAlertAsynch("Damaged speex audio file, corrected: " + isCorrected,
										 "Damaged speex audio file: " + sourceFile.getAbsolutePath() + ",\n"
										 + " on instance: " + instance + "\n"
										 + "isCorrected: " + isCorrected + "\n"
										 + "OriginalException: " + originalException.getMessage());
				}
			};

		} else {
			problemListener = null;
			Log.info("Bypassing speex damage alert.");
		}

		try {
			AudioRecorderJavasoundVorbisNative.convertFileSpeexToVorbisNoStreams(sourceAudioFile, oggFile, problemListener);
			getAudioConversionMonitor().requestEnded(true);
			return oggFile;
		} catch (AudioRecorderJavasoundVorbisNative.AudioConversionException e) {
			getAudioConversionMonitor().requestEnded(false);
			throw new XMLWriterException("Problem with SPX audio trans-coding for file: " + sourceAudioFile.getAbsolutePath(), e);
		} finally {
			// The ogg is returned, so the downloaded source is deleted here, as for webm.
			sourceAudioFile.delete();
		}
	}

	/**
	 * Sends nothing when the recipient list is null or empty; otherwise starts a new named thread
	 * per alert, so the caller returns at once, and mail errors are only logged on that thread.
	 */
	private static void sendEmailAlertAsynch(String subject, String msg) {
		final String[] toEmailAddresses = ServerProperties.getAudioByteCountAlertEmailList();

		if ((toEmailAddresses != null) && (toEmailAddresses.length > 0)) {
			final String emailHost = ServerProperties.getAudioByteCountAlertEmailHost();
			Log.info("Sending AudioByteCount mismatch alert to: {}", Arrays.asList(toEmailAddresses).toString());

			// send on a separate thread so the caller is not blocked
			new Thread("AudioByteCountMismatchAlertThread") {
				@Override
				public void run() {
					try {
						// Sender address and mail host come from server properties; the recipients
						// were read before the thread started.
						Mailer.sendMail(ServerProperties.getEmailSender(), toEmailAddresses, subject, msg, emailHost);
					} catch (Exception e) {
						Log.error("Error sending Audio byte count mismatch email.", e);
					}
				}
			}.start();
		}
	}

	/**
	 * Preset registration data for setADAInfo; null means it is fetched from the registration
	 * service.
	 */
	public RegData getRegData() {
		return this.regData;
	}

	public void setRegData(RegData regData) {
		this.regData = regData;
	}

  public ExtraRegData getExtraRegData() {
    return extraRegData;
  }

  /**
   * Preset extra registration data read by setAppointmentMetaData; null means it is loaded on
   * demand.
   */
  public void setExtraRegData(ExtraRegData extraRegData) {
    this.extraRegData = extraRegData;
  }
}

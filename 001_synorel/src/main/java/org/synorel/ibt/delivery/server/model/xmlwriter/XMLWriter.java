/*
 * Builds one CRDS customer record per appointment from ResultWriterIF callbacks, then validates it
 * against an XSD schema, gzips the marshalled XML and hands it to S3ResultsAccessLambda for
 * storage at resultLocation. writeAppointment fills in candidate, test center and program
 * metadata. Session, test set, test, section, item and score callbacks all feed one shared
 * CustomerResults builder, and event log entries go to CustomerEvents. MST step and
 * assessment-unit data collected in writeSectionResult is kept in fields until writeTestSetResult
 * attaches it and writeTestSetEnd clears it. Timing errors from the event log are held back and
 * rethrown only after writeSessionEnd has stored the record; writeAppointmentEnd then builds a
 * CRDSWebService summary from the same result data.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDemographicResponse;
import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.XMLGenerationProcessInstructions;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.BiometricMetaDataType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTAssessmentResult;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.mst.componentdata.AssemblerUnitData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * One instance serves one appointment: record, events and results build up across calls, so the
 * callback order decides what lands in the XML.
 */
public class XMLWriter implements Serializable, ResultWriterIF {

    private static final long serialVersionUID = 8269622909331091191L;
    private static final Logger LOGGER = LoggerFactory.getLogger(XMLWriter.class);

    // version of the crds schema for this set of files
    public static final String CRDS_SCHEMA_VERSION = "01.70";

  // MST specific const data
    public static final String MST_DELTEMP_ID_MD = "DeliveryTemplateID";
    public static final String MST_DELGROUP_ID_MD = "DeliveryGroupID";
    /**
     * Field names for the two metadata entries that writeSectionResult adds to a step when its
     * first assembler unit has a routing score name.
     */
    private static final String MST_ROUTING_SCORE_NAME_MD = "RoutingScoreName";
    private static final String MST_ROUTING_SCORE_VALUE_MD = "RoutingScoreValue";
  /**
   * Appointment-level metadata field names; createMetaDataEntry skips them when the value is null
   * or empty.
   */
  private static final String CURRENT_EDUCATION_STATUS = "CurrentEducationStatus";
  private static final String PROOF_OF_LIFE = "ProofofLife";

    /**
     * Root JAXB object that writeSessionEnd fills with the event log, the results, the photo and
     * biometrics before validating and marshalling it.
     */
    private CustomerRecord record;

    /**
     * Both builders receive this writer and the shared ObjectFactory in the constructor; if
     * construction failed, they stay null and later calls fail with NullPointerException.
     */
    private CustomerEvents events;
    private CustomerResults results;

    /**
     * Target key passed to S3ResultsAccessLambda.writeResultXml and returned in the CRDSWebService
     * summary.
     */
    private final String resultLocation;
    private final TimeZone timeZone;
    private final Locale locale;
    /**
     * Running event sequence; writeEventLog replaces it with any nonzero log sequence, then
     * post-increments it for each entry.
     */
    private int eventSequence = 1; // starting sequence
    /**
     * Latest timing error caught in writeEventLog; a later one overwrites an earlier one, and
     * writeSessionEnd throws it only after the record is stored.
     */
    private XMLTimingCalcException timingException;
    /**
     * Built once per instance from the crdsschema package; it is used both for the JAXBSource that
     * is validated and for the marshaller.
     */
    private JAXBContext jaxbCtx;

    private final String appointmentNum;
    private final String regSysId;

    // MST fields
    private MSTAssessmentResult mstResults;
    /**
     * Step and assessment-unit containers are created lazily with mstResults on the first section
     * that has delivery steps; writeTestSetEnd resets all three to null.
     */
    private MSTAssessmentResult.Steps xmlStepList;
    private MSTAssessmentResult.AssessmentUnits xmlAssessUnits;
    private ObjectFactory objFac;
    /**
     * Stays null unless the registration system id is "CLI"; writeSessionEnd checks it for null to
     * decide whether to write the extra session results.
     */
    private ClepMetaDataFields cmdf;
    /**
     * Set only when the extra registration data is a ParaPro or ParaPro-GA type; it is not read
     * again after writeAppointment.
     */
    private ParaProMetaDataFields paraProMetaDataFields;
    
    /*
     * @param resultLocationParam  the location that the result XML is written to
     * @param appNum candidate appointment number, for logging
     * @param regSysIdParam the registration system id
     * @param tz the timezone of the test center
     * @param locale defines the language spoken at the test center
     */
    public XMLWriter(String resultLocationParam, String appNum, String regSysIdParam, TimeZone tz, Locale locale) {

        // Times are converted with the given zone and locale: timeZone gives the test center
        // offset and daylight flag, and both build the event calendars.
        this.resultLocation = resultLocationParam;

        this.appointmentNum = appNum;
        this.regSysId = regSysIdParam;
        this.timeZone = tz;
        this.locale = locale;
        mstResults = null;
        xmlStepList = null;
        xmlAssessUnits = null;

        // The factory is created outside the try, so it is always set; fields created inside the
        // try stay null if JAXBContext creation fails.
        objFac = new ObjectFactory();
        try {

            // create JAXBContext and all subcomponents
            jaxbCtx = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
            record = objFac.createCustomerRecord();
            events = new CustomerEvents(this, objFac);
            results = new CustomerResults(this, objFac);
            cmdf = null;

        } catch (Exception e) {
            // The exception is only logged, so construction always returns; a failed context shows
            // up later as a NullPointerException in the first write call.
            LOGGER.error("XMLWriter constructor exception", e);
        }
    }

    /*
     * @param resultLocationParam  the location that the result XML is written to
     * @param appNum candidate appointment number, for logging
     * @param regSysIdParam the registration system id
     * @param tz the timezone of the test center
     * @param locale defines the language spoken at the test center
     * @param props not used
     */
    public XMLWriter(
        String resultLocationParam,
        String appNum,
        String regSysIdParam,
        TimeZone tz,
        Locale locale,
        Properties props
    ) {
 
        // Same setup as the five-argument constructor; the props argument is accepted but never
        // read.
        this.resultLocation = resultLocationParam;

        this.appointmentNum = appNum;
        this.regSysId = regSysIdParam;
        this.timeZone = tz;
        this.locale = locale;
        mstResults = null;
        xmlStepList = null;
        xmlAssessUnits = null;

        objFac = new ObjectFactory();
        try {

            // create JAXBContext and all subcomponents
            jaxbCtx = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
            record = objFac.createCustomerRecord();
            events = new CustomerEvents(this, objFac);
            results = new CustomerResults(this, objFac);
            cmdf = null;

        } catch (Exception e) {
            // As in the other constructor, a failure here is only logged, leaving record, events
            // and results possibly null.
            LOGGER.error("XMLWriter constructor exception", e);
        }
    }

    /**
     * @return regSysId
     */
    public String getRegistrationSystemId() {
        // Returns the id given to the constructor, not the one read from the appointment data.
        return regSysId;
    }

    /**
     * @return ClepMetaDataFields object
     */
    public ClepMetaDataFields getCmdf() {
        // Non-null only after writeAppointment has seen a "CLI" registration system id.
        return cmdf;
    }

    public String getAppointmentNum() {
        return appointmentNum;
    }

    public JAXBContext getJaxbCtx() {
        return jaxbCtx;
    }

    public CustomerEvents getEvents() {
        return events;
    }

    public CustomerResults getResults() {
        return results;
    }

    @Override
    public void writeHeader() throws ResultWriteException {
        // Nothing to write here: the header fields are set later from the appointment data in
        // writeAppointment.
        return;
    }

    @Override
    public void writeAppointmentStart() throws ResultWriteException {
        return;
    }

    /**
     * Normal end of appointment processing
     *
     * @return results data for reporting to external components to the server
     * @throws ResultWriteException
     */
    @Override
    public CRDSWebService writeAppointmentEnd() throws ResultWriteException {

        // Reads everything from the result data, so writeAppointment and writeSessionResult must
        // have run first; a missing session or customer name ends in a NullPointerException.
        CustomerRecord.CustomerResultData custResultData = results.getResults();

        // The termination type is sent as a decimal string, and the timing flag is 1 when
        // CustomerEvents saw no timing calculation error and 0 otherwise.
        return new CRDSWebService(
            // from appointment
            custResultData.getAppointmentNumber(),
            custResultData.getRegistrationSystemId(),
            XMLGenUtility.getCalendar(custResultData.getTestDate()),
            custResultData.getCustomerName().getFirstName(),
            custResultData.getCustomerName().getMiddleName(),
            custResultData.getCustomerName().getLastName(),
            custResultData.getTestPackageCode(),
            custResultData.getFormCode(),
            custResultData.getTestName(),
            custResultData.getTestCenter().getTestCenterCode(),
            // result
            custResultData.getSession().getSessionResult().getTerminationType().toString(10),
            (short) (!events.isTimingCalcError() ? 1 : 0),
            custResultData.getSession().getSessionResult().getScoreReportingFlag().shortValue(),
            custResultData.getSession().getSessionResult().getResearchPermissionFlag().shortValue(),
            custResultData.getOperationalEssayCount().intValue(),
            custResultData.getOperationalAudioCount().intValue(),
            resultLocation);
    }

    // start each appointment
    @Override
    public void writeAppointment(AppointmentData appointmentData, TestAppointmentData testApptData)
            throws ResultWriteException {

        // Collects candidate, administration, test center and program-specific metadata. Any
        // XMLWriterException or RegistrationException is logged and rethrown as
        // ResultWriteException; other runtime exceptions pass through unwrapped.
        LOGGER.info("XMLWriter.writeAppointment [{}] XML generation starting", appointmentNum);

        try {

            // add CandidateProfileID
            String candProfID = appointmentData.getCandidateProfileID();
            // The profile id is written only when it is non-null and non-empty, so the XML element
            // stays absent otherwise.
            if (candProfID != null && candProfID.length() > 0) {
                results.getResults().setCandidateProfileID(candProfID);
            }

            // The package id passed to setAppointmentInfo just below must have at least six
            // characters; its first six become the second code, and a shorter id throws
            // StringIndexOutOfBoundsException, which is not caught here.
            createMetaDataEntry(results.getResults(), CURRENT_EDUCATION_STATUS,
                XMLGenUtility.getEducationalStaus(appointmentData.getCurEdStatus()));

            // candidate
            results.setAppointmentInfo(
                appointmentData.getCandidateId(),
                appointmentData.getRegistrationSystemId(),
                appointmentData.getPkgId(),
                appointmentData.getPkgId().substring(0, 6),
                appointmentData.getFormCode(),
                appointmentData.getTestDate(),
                testApptData.getScoreConfigVersionString()
            );

            results.setCandidateData(
                appointmentData.getFirstName(),
                appointmentData.getMiddleName(),
                appointmentData.getLastName(),
                appointmentData.getSeatCode(),
                appointmentData.getLabCode(),
                appointmentData.getCandidatePhoto(),
                appointmentData.getBiometricDataList(),
                appointmentData.getFaceData(),
                appointmentData.getVoiceData()
            );

            // Proof of life goes in as an appointment metadata entry; createMetaDataEntry also
            // drops an empty string.
            if (appointmentData.getProofOfLife() != null) {
                //populating Proof of Life data in the appointment Meta Data fields
                createMetaDataEntry(results.getResults(), PROOF_OF_LIFE,
                        appointmentData.getProofOfLife());
            }
            
            // administration
            results.setAdminData(appointmentData.getAdminCode(), appointmentData.getAdminDate());

            // In the case of ADA, reset proctor settings
            if (appointmentData.isADACandidate()) {
                // Runs after setAdminData, so the ADA settings are applied on top of the
                // administration data already written.
                results.setADAInfo(appointmentData);
            }

            // record program, registration, and test center
            String rpVendorID = null;
            // The vendor id lookup runs only when the server property enables it; otherwise
            // rpVendorID stays null for both setAppointmentMetaData and the CLEP metadata.
            if (ServerProperties.isEnablePostVendorId()) {
                try {
                    rpVendorID = ServerUtility.getResult1AccessRegistration().getAppointmentRpVendorId(appointmentData.getRegistrationSystemId(), appointmentData.getCandidateId());
                } catch (Exception e) {
                    // A lookup failure is logged without the exception, and processing continues
                    // with a null vendor id, so one missing id does not stop XML generation.
                    LOGGER.error("An error occurred when attempting to get the 'RP Vendor ID' for Appt={}  RegSysId={}, so continue with empty rpVendorID.",
                            appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
                }
            }

            results.setAppointmentMetaData(
                appointmentData.getCandidateId(),
                appointmentData.getRegistrationSystemId(),
                rpVendorID
            );

            // Without test center data, every test center field is written as an empty string and
            // the daylight flag as false.
            RegData.TestCenterType testCenter = appointmentData.getTestCenterInfo();
            if (testCenter == null) {
                results.setTestCenterInfo("", "", "", "", "", "", "", "", "", false);
            } else {

                String[] address = appointmentData.getTestCenterInfo().getAddress();
                // Daylight state and offset are both taken at the test date in the writer's time
                // zone, not at the current time.
                boolean isInDaylight = timeZone.inDaylightTime(appointmentData.getTestDate().getTime());
                // timeZone.getOffset(long timeMilli) returns offset diff with GMT milli-second value
                long offset = timeZone.getOffset(appointmentData.getTestDate().getTimeInMillis()) / (60 * 60 * 1000);
                // The offset is whole hours, truncated toward zero by long division: -18,000,000
                // ms gives "-5", and a +5:30 zone (19,800,000 ms) gives "5".
                String tz = String.valueOf(offset);

                // Only the first two address lines are used; a missing array, a missing element or
                // a null element becomes "".
                results.setTestCenterInfo(
                    appointmentData.getTestCenterInfo().getTestCenterCode(),
                    appointmentData.getTestCenterInfo().getName(),
                    ((address != null) && (address.length > 0) && (address[0] != null) ? address[0] : ""),
                    ((address != null) && (address.length > 1) && (address[1] != null) ? address[1] : ""),
                    appointmentData.getTestCenterInfo().getCity(),
                    appointmentData.getTestCenterInfo().getStateProvince(),
                    appointmentData.getTestCenterInfo().getCountryCode(),
                    appointmentData.getTestCenterInfo().getPostalCode(),
                    tz,
                    isInDaylight);
            }

            // for CLEP Writers, write the metadata only from the appointment and leave the session generation 
            // to the clep metadata fields class
            if (0 == appointmentData.getRegistrationSystemId().compareToIgnoreCase("CLI")) {
                // The CLEP fields object receives the live result data, so its entries land in the
                // same record; it is kept in cmdf so writeSessionEnd can add session results
                // later.
                cmdf = new ClepMetaDataFields(results.getResults(), appointmentData);
                cmdf.generateClepMetaData(rpVendorID);
                
                // set MD for clep fields
                if (appointmentData.getHowDidYouPrepareResponse() != null
                    && appointmentData.getHowDidYouPrepareResponse().isEmpty() == false) {
                    // Each survey answer list is added only when non-empty; its response strings
                    // are concatenated by getResponseString under the given field code.
                    cmdf.createMetaDataEntry("CLP00009", getResponseString(appointmentData.getHowDidYouPrepareResponse()));
                }
                if (appointmentData.getTimeToAnswerResponse() != null
                    && appointmentData.getTimeToAnswerResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00010", getResponseString(appointmentData.getTimeToAnswerResponse()));
                }
                if (appointmentData.getSpanishBestKnownLangResponse() != null
                    && appointmentData.getSpanishBestKnownLangResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00011", getResponseString(appointmentData.getSpanishBestKnownLangResponse()));
                }
                if (appointmentData.getFrenchBestKnownLangResponse() != null
                    && appointmentData.getFrenchBestKnownLangResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00012", getResponseString(appointmentData.getFrenchBestKnownLangResponse()));
                }
                if (appointmentData.getGermanBestKnownLangResponse() != null
                    && appointmentData.getGermanBestKnownLangResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00013", getResponseString(appointmentData.getGermanBestKnownLangResponse()));
                }
                if (appointmentData.getSpanishExperienceResponse() != null
                    && appointmentData.getSpanishExperienceResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00014", getResponseString(appointmentData.getSpanishExperienceResponse()));
                }
                if (appointmentData.getFrenchExperienceResponse() != null
                    && appointmentData.getFrenchExperienceResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00015", getResponseString(appointmentData.getFrenchExperienceResponse()));
                }
                if (appointmentData.getGermanExperienceResponse() != null
                    && appointmentData.getGermanExperienceResponse().isEmpty() == false) {
                    cmdf.createMetaDataEntry("CLP00016", getResponseString(appointmentData.getGermanExperienceResponse()));
                }
                
            }
			
			// Set MD entries for ParaPro and ParaPro-GA
			ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(
					testApptData.getCandidateId(), testApptData.getRegistrationSystemId());
			// The extra registration data is looked up for every appointment, not only ParaPro
			// ones, so a RegistrationException from this lookup fails writeAppointment.
			if (extraRegData instanceof ParaProExtraRegData || extraRegData instanceof ParaProGAExtraRegData) {
				LOGGER.info("Found one of the ParaPro extra reg types, so handling xml gen with ParaPro metadata");
				paraProMetaDataFields = new ParaProMetaDataFields(results.getResults(), appointmentData);
				paraProMetaDataFields.generateParaProMetaData(extraRegData);
			}
             // Get TOEFL ServerInstructions
            Iterator<ServerInstruction> instrIterator = 
                XMLGenerationProcessInstructions.getInstance().getServerInstructions().iterator();
            // Every SetDemographicResponse queued in the shared XMLGenerationProcessInstructions
            // singleton adds TOEFL metadata; other instruction types are skipped. The list is
            // cleared afterwards so a later appointment does not apply these instructions again.
            while (instrIterator.hasNext()) {
                ServerInstruction inst = instrIterator.next();
                if (inst instanceof SetDemographicResponse) {
                    SetDemographicResponse setDemographicResponse = (SetDemographicResponse) inst;
                    TOEFLMetaDataFields toeflMetaDataFields = new TOEFLMetaDataFields(results.getResults(),
                        setDemographicResponse);
                    toeflMetaDataFields.generateToeflMetaData();
                }
            }
            // Clear the process instruction list
            XMLGenerationProcessInstructions.getInstance().clearAll();

        } catch (XMLWriterException | RegistrationException e) {
            LOGGER.error("XMLWriter.writeAppointment [{}]", appointmentNum, e);
            // Only the method name goes into the new exception; the cause is recorded solely in
            // the log line above.
            throw new ResultWriteException("XMLWriter.writeAppointment()");
        }
    }

    /**
     * Joins the response data of all entries with no separator, e.g. "A" and "C" give "AC"; an
     * empty list gives "".
     */
    private String getResponseString(List<ItemResponseData> responseDataList) {
        String s = "";

        for (ItemResponseData response: responseDataList) {
            s += response.getRespData();             
        }

        return s;
    }

    // start each session
    @Override
    public void writeSessionStart() throws ResultWriteException {

        try {
            // Opens a new session container in the shared results builder; writeSessionResult then
            // fills it with data.
            results.createNewSession();
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeSessionStart [{}]", appointmentNum, e);
            throw new ResultWriteException("writeSessionStart()..." + e.toString());
        }
    }

    /**
     * Finishes the record and stores it. The steps run in order: CLEP session fields, schema
     * version, events, results, photo and biometrics, then schema validation, gzip marshalling and
     * upload, and finally any held timing error is rethrown.
     */
    @Override
    public void writeSessionEnd()
        throws ResultWriteException, XMLTimingCalcException, XMLValidationException {

        CustomerRecord.CustomerResultData custResultData = results.getResults();

        // if Clep then we have to create the metadata section for all clep based XML writers
        if (cmdf != null) {
            // Uses the session result already set by writeSessionResult; a CLEP writer error here
            // is reported as XMLValidationException instead of ResultWriteException.
            try {
                cmdf.writeSessionResults(
                    custResultData.getSession().getSessionResult().getTerminationType().toString(),
                    custResultData.getSession().getSessionResult().getScoreReportingFlag().toString(),
                    results.getSessionTimings());

            } catch (XMLWriterException e) {
                LOGGER.error("{}", e.getMessage());
                throw new XMLValidationException(e);
            }
        }

        // set utility classes into instance
        record.setSchemaVersion(CRDS_SCHEMA_VERSION); // Schema change goes here

        // The event log and result data are attached to the record only at this point, so every
        // earlier callback must have completed before writeSessionEnd.
        record.setCustomerEventData(events.getLog());
        record.setCustomerResultData(results.getResults());

        byte[] image = results.getCandidatePhoto();
        // A null or zero-length photo leaves the image element out of the record.
        if (image != null && image.length > 0) {
            record.setCustomerImage(image);
        }

        // add biometric data
        List<BiometricMetaDataType> biometricDataTypeList = new ArrayList();
        List<BiometricMetaDataType> cusRecbiometricDataTypeList = new ArrayList();

        // get individual biometric data
        BiometricMetaDataType faceBiometriData = results.getFaceBiometricMetaDataType();
        // Face and voice data are each optional; when both are null the record's biometrics are
        // left as they were.
        if (faceBiometriData != null) {
            biometricDataTypeList.add(faceBiometriData);
        }

        BiometricMetaDataType voiceBiometriData = results.getVoiceBiometricMetaDataType();
        if (voiceBiometriData != null) {
            biometricDataTypeList.add(voiceBiometriData);
        }

        // set the biometric data in Customer record
        if ((biometricDataTypeList != null) && (biometricDataTypeList.size() > 0)) {

            // The Biometrics container is created only when there is data to put in it, so an
            // empty Biometrics element is never added by this method.
            if (record.getBiometrics() == null) {
                record.setBiometrics(new CustomerRecord.Biometrics());
            }

            cusRecbiometricDataTypeList = record.getBiometrics().getBiometricMetaData();
            // Clearing first means a repeated writeSessionEnd replaces the earlier biometric
            // entries instead of adding them twice.
            cusRecbiometricDataTypeList.clear(); // remove existing ones
            for (BiometricMetaDataType currType : biometricDataTypeList) {
                cusRecbiometricDataTypeList.add(currType);
            }
        }

        // validate before writing to S3
        // convert to xml from CRDS schema and write it out
        try {
            Marshaller marsh = jaxbCtx.createMarshaller();

            // Outside a serverless container, a single XSD file is read from the configured
            // directory; inside one, three schema sources are loaded as resources from the jar.
            Schema schema;
            //Non serverless uses XSD files from file location
            //Serverless uses XSD files from within the jar
            if (!ServerProperties.isServerlessContainer()) {
                String xsdFile = ServerProperties.getXSDDirectory() + File.separator
                    + ServerProperties.getXSDFilename();
                SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                schema = sf.newSchema(new File(xsdFile));
            } else {
                String xsdFile = ServerProperties.getServerProperties().getProperty("ibt.delivery.server.xsd.filename");
                String xsdFileLoc = ServerProperties.getServerProperties().getProperty("ibt.delivery.server.xsd.dir");
                // Exactly the first three comma-separated names are used; fewer than three throws
                // ArrayIndexOutOfBoundsException, which the generic catch below turns into a
                // ResultWriteException.
                String[] xsdFiles = xsdFile.split(",");
                InputStream xsd1 = this.getClass().getResourceAsStream(File.separator + xsdFileLoc + File.separator
                    + xsdFiles[0]);
                InputStream xsd2 = this.getClass().getResourceAsStream(File.separator + xsdFileLoc + File.separator
                    + xsdFiles[1]);
                InputStream xsd3 = this.getClass().getResourceAsStream(File.separator + xsdFileLoc + File.separator
                    + xsdFiles[2]);

                Source[] xsds = new Source[3];
                xsds[0] = new StreamSource(xsd1);
                xsds[1] = new StreamSource(xsd2);
                xsds[2] = new StreamSource(xsd3);

                SchemaFactory sf = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
                schema = sf.newSchema(xsds);
            }

            // The handler counts problems instead of throwing, so validation runs to the end and
            // every message is logged before the count is checked.
            ValidationErrorHandler newHandler = new ValidationErrorHandler();
            Validator validator = schema.newValidator();
            validator.setErrorHandler(newHandler);
            // The in-memory record is validated straight from JAXB, so no XML text is produced
            // unless validation passes or the failure dump below is logged.
            Source src = new JAXBSource(jaxbCtx, record);
            validator.validate(src); //throws SAXparser exception, in case of invalid structure

            // Any warning, error or fatal error counts: one warning alone blocks the upload.
            if (newHandler.getErrorCount() > 0) {
                marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marsh.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The record is wrapped in a JAXBElement with a placeholder QName so it can be
                // marshalled for the log even if it does not validate.
                marsh.marshal(new JAXBElement(new QName("uri", "local"), record.getClass(), record), bos);
                LOGGER.info("{}", bos.toString());
                throw new XMLValidationException("XML validation error. See iBT log for details.");
            }

            LOGGER.info("XMLWriter.writeSessionEnd(): Saving {}", resultLocation);
            // write data to S3 with lambda service API call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The XML is gzipped in memory. The stream must be closed before toByteArray so the
            // final compressed block and trailer are in the bytes that get uploaded.
            GZIPOutputStream gZip = new GZIPOutputStream(baos);
            marsh.marshal(record, gZip);
            gZip.close();
            // The storage access object is told whether the server runs serverless, matching the
            // schema-loading choice above.
            final S3ResultsAccessLambda access = new S3ResultsAccessLambda(
                    ServerProperties.isServerlessContainer());
            access.writeResultXml(baos.toByteArray(), resultLocation);
        } catch (XMLValidationException e) {
            // Rethrown as is so the caller gets the validation failure rather than the generic
            // ResultWriteException below.
            throw e;
        } catch (JAXBException e) {
            // JAXB failures, from creating the marshaller, building the source or marshalling, are
            // reported as validation errors.
            LOGGER.error("writeSessionEnd() [{}], validation error", appointmentNum, e);
            throw new ResultWriteException("writeSessionEnd(), validation error: " + e.getMessage());
        } catch (Exception e) {
            LOGGER.error("writeSessionEnd() [{}], marshaller error", appointmentNum, e);
            // Everything else, including schema loading, SAX errors that escape validate and
            // upload failures, becomes a ResultWriteException labelled as a marshaller error.
            throw new ResultWriteException("writeSessionEnd(), marshaller error: " + e.getMessage());
        }

        // return timing exception here, at last, because only details are needed to be written
        if (timingException != null) {
            // Thrown only after a successful upload, so the stored XML still holds the event
            // details that caused the timing error.
            throw timingException;
        }
    }

    // write session result data
    @Override
    public void writeSessionResult(SessionResultData sessionResultData)
            throws ResultWriteException {

        // Fills the session opened by writeSessionStart with ids, restart and termination data,
        // response counts and flags; component ids and codes pass through XMLGenUtility first.
        try {
            results.createNewSession(
                XMLGenUtility.getValidCompID(sessionResultData.getCompId()),
                sessionResultData.getSessionNumber(),
                sessionResultData.getRestartCount(),
                XMLGenUtility.getInt(sessionResultData.getLastRestartCode()),
                XMLGenUtility.getTerminationCode(sessionResultData.getTerminationCode()),
                sessionResultData.getAudioResponseCount(),
                sessionResultData.getEssayResponseCount(),
                sessionResultData.getScoreReportCancelCode(),
                sessionResultData.getResearchPermissionCode());

            CustomerRecord.CustomerResultData.InstitutionCodes instCodes = new CustomerRecord.CustomerResultData.InstitutionCodes();

            InstitutionResponse aiData = sessionResultData.getAiResponse();
            // Attending institution data is written only when both code and name are non-empty.
            if (aiData != null && aiData.getInstCode() != null && aiData.getInstCode().length() > 0
                    && aiData.getInstName() != null && aiData.getInstName().length() > 0) {
                CustomerRecord.CustomerResultData.InstitutionCodes.Attending attending = results.setAIInfo(aiData);
                instCodes.setAttending(attending);
            }

            DesignatedInstitutionResponse diData = sessionResultData.getDiResponse();
            // Designated institution data is written whenever a list is present, even an empty
            // one.
            if (diData != null && diData.getDiList() != null) {
                CustomerRecord.CustomerResultData.InstitutionCodes.Designated designated = results.setDIInfo(diData);
                instCodes.setDesignated(designated);
            }
            // The InstitutionCodes element is attached only when at least one of attending or
            // designated was set, so no empty element appears.
            if (instCodes.getAttending() != null || instCodes.getDesignated() != null) {
                results.getResults().setInstitutionCodes(instCodes);
            }

            List<MajorFieldResponse> mfrList = sessionResultData.getMajorFieldResponse();
            if (mfrList != null) {

                // write out
                for (MajorFieldResponse mfr : mfrList) {

                    // Each major field with a non-empty code adds two metadata entries: its
                    // description under the name field and its code under the code field. Because
                    // createMetaDataEntry keeps the first value per name, a repeated major type
                    // keeps its first answer.
                    if (mfr != null && !mfr.getCode().equals("")) {
                        String xmlFldName = mfr.getMajorTypeConstant().getXmlMajorName();
                        String xmlFldValue = mfr.getMajorTypeConstant().getXmlMajorCode();
                        createMetaDataEntry(results.getResults(), xmlFldName, mfr.getDescription());
                        createMetaDataEntry(results.getResults(), xmlFldValue, mfr.getCode());
                    }
                }
            }
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeSessionResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeSessionResult()..." + e.toString());
        }
    }

    // start of each test
    @Override
    public void writeTestStart() throws ResultWriteException {
        try {
            // Opens a new test container in the shared results builder; writeTestResult then fills
            // it with metadata.
            results.createNewTest();
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeTestStart [{}]", appointmentNum, e);
            throw new ResultWriteException("writeTestStart()..." + e.toString());
        }
    }

    // end of each test
    @Override
    public void writeTestEnd() throws ResultWriteException {
        // Closes the test opened by writeTestStart in the results builder.
        results.endTest();
    }

    // write test result (i.e., metadata)
    @Override
    public void writeTestResult(TestResultData testResultData)
            throws ResultWriteException {

        try {
            // Data version and pin component codes go through the same component id check as the
            // component id itself.
            results.createNewTest(
                XMLGenUtility.getValidCompID(testResultData.getCompId()),
                testResultData.getSequenceNumber(),
                XMLGenUtility.getValidCompID(testResultData.getSkmDataVersionCode()),
                XMLGenUtility.getValidCompID(testResultData.getPinCompCode()),
                testResultData.getSkmUnitLogicalName(),
                XMLGenUtility.getTerminationCode(testResultData.getTerminationCode()));
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeTestResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeTestResult()..." + e.toString());
        }
    }

    // beginning of each section
    @Override
    public void writeSectionStart() throws ResultWriteException {
        try {
            // Opens a new section container in the shared results builder.
            results.createNewSection();
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeSectionStart [{}]", appointmentNum, e);
            throw new ResultWriteException("writeSectionStart()..." + e.toString());
        }
    }

    // end of each section
    @Override
    public void writeSectionEnd() throws ResultWriteException {
        // Closes the section opened by writeSectionStart in the results builder.
        results.endSection();
    }

    // write section results (i.e., meta data)
    @Override
    public void writeSectionResult(SectionResultData sectionResultData)
            throws ResultWriteException {

        try {
            // The section is written first; MST step and unit data is only gathered here and
            // attached later by writeTestSetResult.
            results.createNewSection(sectionResultData);
            List<Integer> steps = sectionResultData.getDeliverySteps();
            // Sections without delivery steps leave the MST fields untouched, so a test set with
            // no stepped section has mstResults null.
            if (steps != null && steps.size() > 0) {

                // The MST containers are created once per test set, and later sections append to
                // them until writeTestSetEnd resets them.
                if (mstResults == null) {
                    mstResults = new MSTAssessmentResult();
                    xmlStepList = new MSTAssessmentResult.Steps();
                    xmlAssessUnits = new MSTAssessmentResult.AssessmentUnits();
                }

                // create the step list and add data
                for (Integer step : steps) {

                    MSTAssessmentResult.Steps.Step xmlStep = new MSTAssessmentResult.Steps.Step();
                    xmlStep.setId(step.toString());
                    // Each step must have at least one delivered assembler unit; the routing score
                    // of the first unit describes the whole step, and an empty list throws
                    // IndexOutOfBoundsException.
                    AssemblerUnitData aud = sectionResultData.getAssemblerUnitDeliveried(step).get(0);

                    String name = aud.getRoutingScoreName();
                    // A step is added to the step list only when its routing score name is
                    // non-empty, though its assessment units below are always recorded.
                    if (name != null && name.length() > 0) {
                        MSTMetaDataFieldType mdName = new MSTMetaDataFieldType();
                        mdName.setMetaDataFieldName(MST_ROUTING_SCORE_NAME_MD);
                        mdName.setMetaDataFieldValue(name);
                        xmlStep.getMetaDataField().add(mdName);

                        MSTMetaDataFieldType mdValue = new MSTMetaDataFieldType();
                        mdValue.setMetaDataFieldName(MST_ROUTING_SCORE_VALUE_MD);
                        mdValue.setMetaDataFieldValue(aud.getRoutingScore());
                        xmlStep.getMetaDataField().add(mdValue);
                        xmlStepList.getStep().add(xmlStep);
                    }

                    // create the AU entries
                    List<AssemblerUnitData> audList = sectionResultData.getAssemblerUnitDeliveried(step);
                    // Every delivered unit of the step becomes an assessment unit tagged with this
                    // section's component id, so units from several sections end up in one list.
                    for (AssemblerUnitData au : audList) {

                        MSTAssessmentResult.AssessmentUnits.AssessmentUnit auXML = new MSTAssessmentResult.AssessmentUnits.AssessmentUnit();
                        auXML.setId(au.getAUId());
                        auXML.setDeliverySequenceNo(au.getDeliverySeq());
                        auXML.setDeliveryStepID(String.valueOf(au.getDeliveryStep()));
                        auXML.setGroupID(au.getAUGId());
                        auXML.setSelectionSequenceNo(au.getSelectSeq());
                        auXML.setSectionID(sectionResultData.getCompId());
                        xmlAssessUnits.getAssessmentUnit().add(auXML);
                    }
                }
            }
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeSectionResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeSectionResult()..." + e.toString());
        }
    }

    // beginning of each item
    @Override
    public void writeItemStart() throws ResultWriteException {
        // Item data is written only through writeItemResult, so start and end need no action.
        return;
    }

    // end each item
    @Override
    public void writeItemEnd() throws ResultWriteException {
        return;
    }

    // write item results (i.e., scores)
    @Override
    public void writeItemResult(ItemResultData itemResultData)
            throws ResultWriteException, XMLWriterFileAccessException {
        try {
            // Item scores are added to the current section in the results builder; only
            // XMLWriterException is wrapped, and the declared XMLWriterFileAccessException can
            // pass through unchanged.
            results.addItem(itemResultData);
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeItemResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeItemResult()..." + e.toString());
        }
    }

    // beginning of each item response
    @Override
    public void writeItemResponseStart() throws ResultWriteException {
        return;
    }

    // end each item response
    @Override
    public void writeItemResponseEnd() throws ResultWriteException {
        return;
    }

    // write item response
    @Override
    public void writeItemResponseResult(ItemResponseData itemRespData)
            throws ResultWriteException {
        try {
            // IOException is wrapped too, since adding a response to the results builder can throw
            // it.
            results.addItemResponse(itemRespData);
        } catch (XMLWriterException | IOException e) {
            LOGGER.error("XMLWriter.writeItemResponseResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeItemResponseResult()..." + e.toString());
        }
    }

    // begin writing test scores
    @Override
    public void writeTestScoreStart() throws ResultWriteException {
        // Scores are written one by one through writeTestScoreResult, so no container needs
        // opening or closing here.
        return;
    }

    // end writng test scores
    @Override
    public void writeTestScoreEnd() throws ResultWriteException {
        return;
    }

    // write a score result
    @Override
    public void writeTestScoreResult(SKMScoreData scoreData) throws ResultWriteException {
        try {
            // Type, id, value, printer and screen reportability, name and description are passed
            // unchanged to the current test in the results builder.
            results.addScoreResult(
                scoreData.getScoreType(),
                scoreData.getScoreId(),
                scoreData.getScoreValue(),
                scoreData.isScoreReportableToPrinter(),
                scoreData.isScoreReportableToScreen(),
                scoreData.getScoreName(),
                scoreData.getScoreDesc());
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeTestScoreResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeTestScoreResult()..." + e.toString());
        }
    }

    // no need to do anything at this point, as there is nothing show in the result XML
    @Override
    public void writeEventLogStart() throws ResultWriteException {
        return;
    }

    // close any event containers still open
    @Override
    public void writeEventLogEnd() throws ResultWriteException {
        // Open event containers are closed before writeSessionEnd attaches the log to the record.
        events.closeAllOpenContainers();
    }

    /**
     * Adds each log entry as an event. A timing calculation error is stored and the loop goes on,
     * while any other writer error stops the loop with a ResultWriteException.
     */
    @Override
    public void writeEventLog(LogData[] eventLogData) throws ResultWriteException, XMLTimingCalcException {
        // A null array adds no events.
        if (eventLogData != null) {
            for (LogData logData : eventLogData) {
                // A new calendar per entry places the millisecond timestamp in the test center's
                // time zone and locale.
                Calendar calendar = Calendar.getInstance(timeZone, locale);
                calendar.setTimeInMillis(logData.getTimeStamp());
                
                // A nonzero log sequence resets the counter: from counter 1, a zero entry uses 1,
                // an entry with 40 uses 40, and the next zero entry uses 41.
                if(logData.getLogSeq() != 0)
                {
                  eventSequence=logData.getLogSeq();
                }
                try {
                    events.addEvent(
                        logData.getEventType(),
                        eventSequence++,
                        calendar,
                        XMLGenUtility.makeValidCompID(logData.getCompId()),
                        XMLGenUtility.makeValidCompID(logData.getParentCompId()),
                        logData.getEventAction(),
                        logData.getCompDesc(),
                        logData.getEventStatus()
                    );
                } catch (XMLWriterException e) {
                    LOGGER.error("XMLWriter.writeEventLog [{}]", appointmentNum, e);
                    throw new ResultWriteException("writeEventLog()..." + e.toString());
                } catch (XMLTimingCalcException e) {
                    LOGGER.error("XMLWriter.writeEventLog [{}]", appointmentNum, e);
                    // The timing error does not stop processing; it is kept so writeSessionEnd can
                    // report it after the XML is stored.
                    timingException = e;
                }
            }
        }
    }

    /**
     * Adds an appointment metadata field unless the name or value is null or empty. If a field
     * with the same name already exists, the new value is dropped, so the first value wins.
     */
    private void createMetaDataEntry(CustomerRecord.CustomerResultData results, String fldName, String fldValue) {

        if ((fldName == null) || (fldValue == null) || (fldName.equals("")) || (fldValue.equals(""))) {
            return;
        }

        try {
            CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();

            // When the container does not exist yet it is created here and only attached to the
            // results once a field is actually added.
            if (amd == null) {
                amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
            }

            ApntmtMetaDataFieldType md = objFac.createApntmtMetaDataFieldType();
            md.setApntmtMetaDataFieldName(fldName);
            md.setApntmtMetaDataFieldValue(fldValue);

            // check exist or not?
            boolean bExists = false;
            List<ApntmtMetaDataFieldType> mdfList = amd.getApntmtMetaDataField();
            for (ApntmtMetaDataFieldType type : mdfList) {
                // Names are matched case-sensitively, so "Major" and "major" are kept as separate
                // fields.
                if (0 == type.getApntmtMetaDataFieldName().compareTo(fldName)) {
                    bExists = true;
                    break;
                }
            }

            // check if the field does not exist yet
            if (!bExists) {
                amd.getApntmtMetaDataField().add(md);
                results.setApntmtMetaData(amd);
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed, so a failed metadata entry never stops the
            // caller.
            LOGGER.error("createMetaData() Exception", e);
        }
    }

    /**
     * Counts SAX validation callbacks for writeSessionEnd and logs each message with the
     * appointment number; no callback throws, so validation continues after a problem is found.
     */
    class ValidationErrorHandler implements ErrorHandler {

        private int warningCount;
        private int errorCount;
        private int fatalCount;

        public ValidationErrorHandler() {
            warningCount = 0;
            errorCount = 0;
            fatalCount = 0;
        }

        /**
         * Returns the total of all three counts, so warnings are treated like errors when
         * writeSessionEnd decides to block the upload.
         */
        public int getErrorCount() {
            return warningCount + errorCount + fatalCount;
        }

        @Override
        public void warning(SAXParseException ex) {
            warningCount++;
            LOGGER.info("{}:XML Validation Warning: {}", appointmentNum, ex.getMessage());
        }

        @Override
        public void error(SAXParseException ex) {
            errorCount++;
            LOGGER.info("{}:XML Validation Error: {}", appointmentNum, ex.getMessage());
        }

        @Override
        public void fatalError(SAXParseException ex) {
            fatalCount++;
            LOGGER.info("{}:XML Validation Fatal Error: {}", appointmentNum, ex.getMessage());
            // Unlike the other callbacks, a fatal error also prints the stack trace to standard
            // error.
            ex.printStackTrace();
        }
    }

    // start of each test set
    @Override
    public void writeTestSetStart() throws ResultWriteException {
        try {
            // Opens a new test set container; MST data for it is gathered in writeSectionResult
            // and attached in writeTestSetResult.
            results.createNewTestSet();
        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeTestSetStart [{}]", appointmentNum, e);
            throw new ResultWriteException("writeTestSetStart()..." + e.toString());
        }
    }

    /**
     * Ends the test set in the results builder and resets the MST fields, so the next test set
     * starts with mstResults null.
     */
    @Override
    public void writeTestSetEnd() throws ResultWriteException, XMLTimingCalcException, XMLValidationException {
        results.endTestSetType();
        // internal MST data has to be nulled out
        mstResults = null;
        xmlStepList = null;
        xmlAssessUnits = null;
    }

    @Override
    // write test set result (i.e., metadata)
    public void writeTestSetResult(TestSetResultData testSetResultData)
            throws ResultWriteException {

        // Adds the MST metadata, units and steps collected since the last writeTestSetEnd, then
        // writes the test set; only sections recorded before this call are included.
        try {
            // if the MST data exists then write it
            if (mstResults != null) {
                String value = testSetResultData.getDeliveryTemplateId();
                if (value != null && value.length() > 0) {
                    MSTMetaDataFieldType mdTemplate = new MSTMetaDataFieldType();
                    mdTemplate.setMetaDataFieldName(MST_DELTEMP_ID_MD);

                    // strip the leading 23-character prefix and its dot
                    String adjustedValue = value;
                    // replaceFirst removes the first run of any 23 characters followed by a dot:
                    // "ABCDEFGHIJKLMNOPQRSTUVW.T1" becomes "T1", while "A.B" has no match and
                    // stays unchanged.
                    if (value.contains(".")) {
                        adjustedValue = value.replaceFirst(".{23}\\.", "");
                    }
                    mdTemplate.setMetaDataFieldValue(adjustedValue);
                    mstResults.getMetaDataField().add(mdTemplate);
                }
                value = testSetResultData.getDeliveryGroupId();
                if (value != null && value.length() > 0) {
                    MSTMetaDataFieldType mdGroup = new MSTMetaDataFieldType();
                    mdGroup.setMetaDataFieldName(MST_DELGROUP_ID_MD);
                    mdGroup.setMetaDataFieldValue(value);
                    mstResults.getMetaDataField().add(mdGroup);
                }

                // Assessment units are always attached when MST data exists, but steps only when
                // at least one step had a routing score name.
                mstResults.setAssessmentUnits(xmlAssessUnits);
                if (xmlStepList.getStep() != null && xmlStepList.getStep().size() > 0) {
                    mstResults.setSteps(xmlStepList);
                }
            }

            // mstResults is null when no section in this test set had delivery steps, and the test
            // set is then written without MST data.
            results.createNewTestSet(
                    XMLGenUtility.getValidCompID(testSetResultData.getCompId()),
                    testSetResultData.getFieldScoreConfigVersion(),
                    XMLGenUtility.getBigInt(testSetResultData.getScoreReportCancelCode()),
                    mstResults,
                    testSetResultData.getFormCode()
            );

        } catch (XMLWriterException e) {
            LOGGER.error("XMLWriter.writeTestSetResult [{}]", appointmentNum, e);
            throw new ResultWriteException("writeTestSetResult()..." + e.toString());
        }
    }
}

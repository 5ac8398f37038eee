/*
 * Turns one test appointment's data into a single customer-record XML document, checks it against
 * an XSD and saves it gzip-compressed. The caller drives it through the result-writer callbacks in
 * order: appointment, then session, test, section, item, response and score data, then event logs,
 * and finally writeSessionEnd. Results and events are built up in the CustomerResults and
 * CustomerEvents objects, which share this writer and one ObjectFactory. Multistage (MST) step and
 * unit data gathered by writeSectionResult is attached by writeSessionResult. For the "CLI"
 * registration system, writeSessionEnd also adds CLEP metadata and background-question answers.
 * writeAppointmentEnd then builds a CRDSWebService summary from the finished record.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.exception.ResultWriteException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord.CustomerResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResponseType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTAssessmentResult;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ObjectFactory;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.mst.componentdata.AssemblerUnitData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public final class XMLWriter implements Serializable, ResultWriterIF {
	private static final long serialVersionUID = 8269622909331091191L;

	private static final Logger logger = LoggerFactory.getLogger(XMLWriter.class);
	
	/**
	 * Stored into the record's schema-version attribute by writeSessionEnd just before validation,
	 * so it must match what the XSD named in ServerProperties accepts.
	 */
	public static final String CRDS_SCHEMA_VERSION = "01.70";
	
	public static final int DAYS_SECONDS = 86400;
	public static final int HOURS_SECONDS = 3600;
	public static final int MINUTES_SECONDS = 60;

	/**
	 * Root JAXB object that receives the event log, the result data and an optional photo only in
	 * writeSessionEnd; it is what gets validated and marshalled.
	 */
	private CustomerRecord record;
	private CustomerEvents events;
	private CustomerResults results;
	private final String resultLocation;
	private final TimeZone timeZone;
	private final Locale locale;
	/**
	 * Next event sequence number handed to events.addEvent; it starts at 1 and a nonzero sequence
	 * from the incoming log data resets it, as traced in writeEventLog.
	 */
	private int eventSequence = 1;
	/**
	 * Holds the last timing error seen while adding events. It is thrown only at the end of
	 * writeSessionEnd, after the file has been written.
	 */
	private XMLTimingCalcException timingException;
	private JAXBContext jaxbCtx;
	private final String appointmentNum;
	private final String regSysId;
	/**
	 * Stays null until writeSectionResult sees a section with delivery steps; after that it and
	 * the two containers below collect steps and units from every later section.
	 */
	private MSTAssessmentResult mstResults;
	private org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTAssessmentResult.Steps xmlStepList;
	private org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.MSTAssessmentResult.AssessmentUnits xmlAssessUnits;
	private ObjectFactory objFac;
	private ClepMetaDataFields cmdf;
	/**
	 * Control IDs read once from ServerProperties in the constructor and exposed through the
	 * getters below.
	 */
	private String howDidYouPrepareCtlID;
	private String timeToPrepareCtlID;
	private String frenchBestKnownLangCtlID;	
	private String spanishBestKnownLangCtlID;
	private String germanBestKnownLangCtlID;
	private String frenchExperienceCtlID;
	private String spanishExperienceCtlID;
	private String germanExperienceCtlID;
		
	/**
	 * Background-question answers set from outside; each non-null list is written through cmdf in
	 * writeSessionEnd, and a list left null is skipped.
	 */
	private List<ItemResponseType> howDidYouPrepareResponse;
	private List<ItemResponseType> timeToAnswerResponse;
	private List<ItemResponseType> frenchBestKnownLangResponse;
	private List<ItemResponseType> spanishBestKnownLangResponse;
	private List<ItemResponseType> germanBestKnownLangResponse;
	private List<ItemResponseType> frenchExperienceResponse;
	private List<ItemResponseType> spanishExperienceResponse;
	private List<ItemResponseType> germanExperienceResponse;

	/**
	 * Copies the identifiers, time zone and locale, loads the CLEP control IDs, then creates the
	 * JAXB context for the schema package plus the empty record, event and result builders. Any
	 * exception here is only logged. The fields assigned after the failing step then stay null,
	 * and later calls that use them fail.
	 */
	public XMLWriter(final String resultFileLocation,
			final String appointmentNumber, final String regSysId,
			final TimeZone tz, final Locale locale) {
		this.resultLocation = resultFileLocation;
		this.appointmentNum = appointmentNumber;
		this.regSysId = regSysId;
		this.timeZone = tz;
		this.locale = locale;		
		
		mstResults = null;
		xmlStepList = null;
		xmlAssessUnits = null;
		
		objFac = new ObjectFactory();
		
		howDidYouPrepareCtlID = ServerProperties.getClepHowDidYouPrepareCtlID();
		timeToPrepareCtlID = ServerProperties.getClepTimeToAnswerCtlID();
		frenchBestKnownLangCtlID = ServerProperties.getClepFrenchBestKnownLanguageCtlID();
		frenchExperienceCtlID = ServerProperties.getClepFrenchExperienceCtlID();
		spanishBestKnownLangCtlID = ServerProperties.getClepSpanishBestKnownLanguageCtlID();
		spanishExperienceCtlID = ServerProperties.getClepSpanishExperienceCtlID();
		germanBestKnownLangCtlID = ServerProperties.getClepGermanBestKnownLanguageCtlID();
		germanExperienceCtlID = ServerProperties.getClepGermanExperienceCtlID();
		
		try {
			jaxbCtx = JAXBContext
					.newInstance("org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema");
			record = objFac.createCustomerRecord();
			// Both builders get this writer so they can read its JAXB context, appointment number
			// and registration-system ID; they share the one ObjectFactory.
			events = new CustomerEvents(this,objFac);			
			results = new CustomerResults(this,objFac);
			cmdf = null;
		} catch (Exception ex) {
			logger.error("XMLWriter constructor exception", ex);
		}
	}
	
	public String getRegistrationSystemId() {
		return this.regSysId;
	}
	
	/**
	 * Null unless writeAppointment ran for the "CLI" registration system; writeSessionEnd uses
	 * null to skip all CLEP output.
	 */
	public ClepMetaDataFields getCmdf() {
		return cmdf;
	}

	public String getTimeToPrepareCtlID() {
		return timeToPrepareCtlID;
	}

	public String getHowDidYouPrepareCtlID() {
		return howDidYouPrepareCtlID;
	}

	public String getFrenchBestKnownLangCtlID() {
		return frenchBestKnownLangCtlID;
	}

	public String getSpanishBestKnownLangCtlID() {
		return spanishBestKnownLangCtlID;
	}
	
	public String getGermanBestKnownLangCtlID() {
		return germanBestKnownLangCtlID;
	}

	public String getFrenchExperienceCtlID() {
		return frenchExperienceCtlID;
	}

	public String getSpanishExperienceCtlID() {
		return spanishExperienceCtlID;
	}
	
	public String getGermanExperienceCtlID() {
		return germanExperienceCtlID;
	}

	public void setHowDidYouPrepareResponse(List<ItemResponseType> howDidYouPrepareResponse) {
		this.howDidYouPrepareResponse = howDidYouPrepareResponse;
	}

	public void setTimeToAnswerResponse(List<ItemResponseType> timeToAnswerResponse) {
		this.timeToAnswerResponse = timeToAnswerResponse;
	}

	public void setFrenchBestKnownLangResponse(List<ItemResponseType> frenchBestKnownLangResponse) {
		this.frenchBestKnownLangResponse = frenchBestKnownLangResponse;
	}

	public void setSpanishBestKnownLangResponse(List<ItemResponseType> spanishBestKnownLangResponse) {
		this.spanishBestKnownLangResponse = spanishBestKnownLangResponse;
	}
	
	public void setGermanBestKnownLangResponse(List<ItemResponseType> germanBestKnownLangResponse) {
		this.germanBestKnownLangResponse = germanBestKnownLangResponse;
	}

	public void setFrenchExperienceResponse(List<ItemResponseType> frenchExperienceResponse) {
		this.frenchExperienceResponse = frenchExperienceResponse;
	}

	public void setSpanishExperienceResponse(List<ItemResponseType> spanishExperienceResponse) {
		this.spanishExperienceResponse = spanishExperienceResponse;
	}
	
	public void setGermanExperienceResponse(List<ItemResponseType> germanExperienceResponse) {
		this.germanExperienceResponse = germanExperienceResponse;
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
		// Does Nothing
	}

	@Override
	public void writeAppointmentStart() throws ResultWriteException {
		// Does Nothing
	}

	/**
	 * Reads the finished result data, so it needs writeAppointment and writeSessionResult to have
	 * filled it; a missing name, test center or session throws a NullPointerException. The timing
	 * flag passed on is 0 when the event builder reports a timing calculation error and 1
	 * otherwise. The termination type is rendered in base 10.
	 */
	@Override
	public CRDSWebService writeAppointmentEnd() throws ResultWriteException {

		CustomerResultData cd = results.getResults();

		CRDSWebService crdsWebService = new CRDSWebService(
				cd.getAppointmentNumber(), cd.getRegistrationSystemId(),
				XMLGenUtility.getCalendar(cd.getTestDate()), 
				cd.getCustomerName().getFirstName(), cd.getCustomerName().getMiddleName(), cd.getCustomerName().getLastName(), 
				cd.getTestPackageCode(), cd.getFormCode(), cd.getTestName(),
				cd.getTestCenter().getTestCenterCode(), 
				cd.getSession().getSessionResult().getTerminationType().toString(10),
				(short) ((events.isTimingCalcError()) ? 0 : 1),
				cd.getSession().getSessionResult().getScoreReportingFlag()
						.shortValue(),
				cd.getSession().getSessionResult().getResearchPermissionFlag()
						.shortValue(), cd.getOperationalEssayCount()
						.intValue(), cd.getOperationalAudioCount().intValue(),
				this.resultLocation);

		return crdsWebService;
	}

	/**
	 * Fills the appointment-level result data from the appointment and test info in a fixed order;
	 * only XMLWriterException is turned into ResultWriteException. At the end it creates the CLEP
	 * metadata helper for the "CLI" system.
	 */
	@Override
	public void writeAppointment(AppointmentData appInfo,
			TestAppointmentData testinfo) throws ResultWriteException {
		
		logger.info("XMLWriter.writeAppointment [{}] XML generation starting", this.appointmentNum);
		try {
			
			String candidateProfileId = appInfo.getCandidateProfileID();
			// The candidate profile ID is written only when it is non-null and non-empty;
			// otherwise the element is left unset.
			if (candidateProfileId != null && candidateProfileId.length() > 0) {
				CustomerRecord.CustomerResultData _customerRsltData = results.getResults();
				_customerRsltData.setCandidateProfileID(candidateProfileId);
			}
			
			String eduStatus = XMLGenUtility.getEducationalStaus(appInfo.getCurEdStatus());
			addApntmtMetaData(results.getResults(), "CurrentEducationStatus", eduStatus);
			
			// The fourth argument is the first six characters of the package ID; an ID shorter
			// than six characters throws StringIndexOutOfBoundsException, which is not caught
			// here.
			results.setAppointmentInfo(appInfo.getCandidateId(), appInfo.getRegistrationSystemId(),
								appInfo.getPkgId(), appInfo.getPkgId().substring(0, 6),
					appInfo.getFormCode(), appInfo.getTestDate(),testinfo.getSkmVersion());
			results.setCandidateData(appInfo.getFirstName(), appInfo.getMiddleName(),
					appInfo.getLastName(), appInfo.getSeatCode(),
					appInfo.getLabCode(), appInfo.getCandidatePhoto());
			
			// Proof of life is recorded only when a candidate photo is also present.
			if (appInfo.getCandidatePhoto() != null && appInfo.getProofOfLife() != null) {			
				addApntmtMetaData(results.getResults(), "ProofOfLife", appInfo.getProofOfLife());
			}
			
			results.setAdminData(appInfo.getAdminCode(), appInfo.getAdminDate());
			if (appInfo.isADACandidate()) {
				results.setADAInfo(appInfo);
			}
			
			results.setAppointmentMetaData(appInfo.getCandidateId(), appInfo.getRegistrationSystemId());

			// With no test-center info, every field gets an empty string and daylight saving
			// false, so the result still carries a complete test-center entry.
			if (appInfo.getTestCenterInfo() == null) {
				results.setTestCenterInfo("", // getTestCenterCode
						"", // getName
						"", // address0
						"", // address1
						"", // city
						"", // state
						"", // country code
						"", // postal
						"", // Time Zone
						false // daylight
				);
			} else {
	            String[] address = appInfo.getTestCenterInfo().getAddress();
	            String address0 = null;
	            String address1 = null;
	            // Daylight status and offset are taken for the test date, not the current time,
	            // using the writer's time zone.
	            boolean daylight = timeZone.inDaylightTime(appInfo.getTestDate().getTime());
	            // The offset in milliseconds is divided by 3600000 with integer division, giving
	            // whole hours truncated toward zero. For example, 19800000 ms gives "5" and
	            // -18000000 ms gives "-5".
	            String timezoneDifference = String.valueOf(timeZone.getOffset(appInfo.getTestDate().getTimeInMillis()) / 3600000);

	            // Missing address lines become empty strings. The second line is read only when
	            // the array has more than one entry, so a one-line address leaves address1 empty.
	            if(address != null && address[0] != null) {
	                address0 = address[0];
	            }
	            else {
	                address0 = "";
	            }
	            if(address != null && address.length > 1 && address[1] != null) {
	                address1 = address[1];
	            }
	            else {
	                address1 = "";
	            }
	            
	            results.setTestCenterInfo(appInfo.getTestCenterInfo().getTestCenterCode(),
	                appInfo.getTestCenterInfo().getName(),
	                address0,
	                address1,
	                appInfo.getTestCenterInfo().getCity(),
	                appInfo.getTestCenterInfo().getStateProvince(),
	                appInfo.getTestCenterInfo().getCountryCode(),
	                appInfo.getTestCenterInfo().getPostalCode(),
	                timezoneDifference,
	                daylight);
			}
			
			// The registration-system ID is compared case-insensitively, so "cli" also triggers
			// CLEP metadata; generateClepMetaData runs right after creation.
			if(0 == appInfo.getRegistrationSystemId().compareToIgnoreCase("CLI")) {
				cmdf = new ClepMetaDataFields(results.getResults(), appInfo);				
				cmdf.generateClepMetaData();
			}    			
		} catch (XMLWriterException xwex) {
			logger.error("XMLWriter.writeAppointment [{}]", appointmentNum, xwex);
			throw new ResultWriteException("XMLWriter.writeAppointment()");
		}
	}

	/**
	 * The parameterless session, test and section start calls open an empty container in the
	 * result builder. Their XMLWriterException is logged and rethrown as ResultWriteException
	 * carrying only its text.
	 */
	@Override
	public void writeSessionStart() throws ResultWriteException {
		try {
			results.createNewSession();
		} catch (XMLWriterException xwex) {
			logger.error("XMLWriter.writeSessionStart [{}]", appointmentNum, xwex);
			throw new ResultWriteException("writeSessionStart()..."
					+ xwex.toString());
		}
	}

	/**
	 * Finishes the appointment. It adds CLEP data if cmdf exists, puts the event log, results and
	 * photo into the record, validates the record against the XSD, and only if that gives no
	 * warnings or errors writes it gzip-compressed to resultLocation. A stored timing exception is
	 * thrown last, so the file is already saved when that happens.
	 */
	@Override
	public void writeSessionEnd() throws ResultWriteException,
			XMLTimingCalcException, XMLValidationException {

        // for CLEP 
        final CustomerRecord.CustomerResultData cd = results.getResults();
		
        if (cmdf != null) {
			try {
				// The termination type and score-reporting flag go in as strings together with the
				// session timings. The background answers follow in a fixed order, and each CLP
				// code is paired with one response list.
				cmdf.writeSessionResults(cd.getSession().getSessionResult().getTerminationType().toString(),
						cd.getSession().getSessionResult().getScoreReportingFlag().toString(), results.getSessionTimings());
				
				if (howDidYouPrepareResponse != null) {
					cmdf.writeBiqResult("CLP00009", howDidYouPrepareResponse);
				}
				if (timeToAnswerResponse != null) {
					cmdf.writeBiqResult("CLP00010", (timeToAnswerResponse));
				}
				if (spanishBestKnownLangResponse != null) {
					cmdf.writeBiqResult("CLP00011", spanishBestKnownLangResponse);
				}
				if (frenchBestKnownLangResponse != null) {
					cmdf.writeBiqResult("CLP00012", frenchBestKnownLangResponse);
				}
				if (germanBestKnownLangResponse != null) {
					cmdf.writeBiqResult("CLP00013", germanBestKnownLangResponse);
				}
				if (spanishExperienceResponse != null) {
					cmdf.writeBiqResult("CLP00014", spanishExperienceResponse);
				}
				if (frenchExperienceResponse != null) {
					cmdf.writeBiqResult("CLP00015", frenchExperienceResponse);
				}
				if (germanExperienceResponse != null) {
					cmdf.writeBiqResult("CLP00016", germanExperienceResponse);
				}
			} catch (XMLWriterException wex) {
				logger.error("{}",wex.getMessage());
				// CLEP writing failures surface as XMLValidationException rather than
				// ResultWriteException.
				throw new XMLValidationException(wex);
			} 
		}
		
		// set the schema version and save results and log data to the record
		record.setSchemaVersion(CRDS_SCHEMA_VERSION);
		record.setCustomerEventData(events.getLog());
		record.setCustomerResultData(results.getResults());
		
		// The photo element is set only for a non-empty byte array; a null or zero-length photo
		// leaves it out.
		byte[] imageData = results.getCandidatePhoto();
		if (imageData != null && imageData.length > 0) {
			record.setCustomerImage(imageData);
		}
		
		try {			
			Marshaller jaxbMarshaller = jaxbCtx.createMarshaller();

			// Load XSD schema			
			String xsdFilePath = ServerProperties.getXSDDirectory()
					+ File.separator + ServerProperties.getXSDFilename();
			// The schema file path is built from the configured directory and file name and loaded
			// again on every call.
			Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsdFilePath));

			// Validate record data against schema.
			ValidationErrorHandler validationEH = new ValidationErrorHandler();
			// The handler only counts and logs, so validation goes on past the first problem and
			// all issues appear in the log.
			final Validator validator = schema.newValidator();						
			validator.setErrorHandler(validationEH);
			validator.validate(new JAXBSource(jaxbCtx, record));
			
			// Warnings count as issues too, so a single warning stops the file from being written.
			if (validationEH.getIssueCount() > 0) {
				jaxbMarshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
				jaxbMarshaller.setProperty("jaxb.encoding", "UTF-8");
				ByteArrayOutputStream jaxb_Out = new ByteArrayOutputStream();
				QName qName = new QName("uri", "local");

				// Wrapping the record in a JAXBElement with a fixed name gives an explicit root
				// element for this formatted dump, which goes only to the log and not to the
				// result file.
				jaxbMarshaller.marshal(new JAXBElement(qName, record.getClass(), record), jaxb_Out);
				logger.info("{}", jaxb_Out.toString());
				throw new XMLValidationException("XML validation error. See iBT log for details.");
			}
			// no validation errors so do the marshalling
			else {
				logger.info("XMLWriter.writeSessionEnd(): Saving {}", resultLocation);
				// Closing the GZIP stream writes the gzip trailer, so a file left unclosed would
				// not decompress completely.
				GZIPOutputStream gzipos = new GZIPOutputStream(new FileOutputStream(resultLocation));
				jaxbMarshaller.marshal(record, gzipos);
				gzipos.close();
			}
		} catch (XMLValidationException xve) {
			throw xve;
		} catch (JAXBException exp) {
			logger.error("writeSessionEnd() [{}], validation error", appointmentNum, exp);
			throw new ResultWriteException(
					"writeSessionEnd(), validation error: " + exp.getMessage());
		} catch (Exception e) {
			logger.error("writeSessionEnd() [{}], marshaller error", appointmentNum, e);
			throw new ResultWriteException("writeSessionEnd(), marshaller error: " + e.getMessage());
		}

		if (timingException != null)
			throw timingException;

	}

	/**
	 * Creates the session result, records attending and designated institutions plus major-field
	 * metadata, and attaches the MST result built by earlier writeSectionResult calls. Section
	 * results must therefore come first, or the MST data is not included.
	 */
	@Override
	public void writeSessionResult(SessionResultData sessionResultData)
			throws ResultWriteException {
		try {
			results.createNewSession(
					XMLGenUtility.getValidCompID(sessionResultData.getCompId()),
					sessionResultData.getSessionNumber(),
					sessionResultData.getRestartCount(),
					XMLGenUtility.getInt(sessionResultData
							.getLastRestartCode()),
					XMLGenUtility.getTerminationCode(sessionResultData
							.getTerminationCode()),
					sessionResultData.getAudioResponseCount(),
					sessionResultData.getEssayResponseCount(),
					sessionResultData.getScoreReportCancelCode(),
					sessionResultData.getResearchPermissionCode());

			CustomerResultData.InstitutionCodes xmlInstitutionCodes = new CustomerRecord.CustomerResultData.InstitutionCodes();
	        
			InstitutionResponse aiResponse = sessionResultData.getAiResponse();
			// An attending institution counts only when both its code and name are non-empty; a
			// designated entry needs only a non-null list.
			if(aiResponse != null && aiResponse.getInstCode() != null
					&& aiResponse.getInstCode().length() > 0 && aiResponse.getInstName() != null
					&& aiResponse.getInstName().length() > 0) {
				xmlInstitutionCodes.setAttending(results.setAIInfo(aiResponse));
			}

			DesignatedInstitutionResponse diResponse = sessionResultData.getDiResponse();
			if(diResponse != null && diResponse.getDiList() != null) {
			    xmlInstitutionCodes.setDesignated(results.setDIInfo(diResponse));
			}
			
			// The institution-codes element is added only when at least one of the two parts was
			// filled, so an empty element never reaches the record.
			if (xmlInstitutionCodes.getAttending() != null || xmlInstitutionCodes.getDesignated() != null)
			    results.getResults().setInstitutionCodes(xmlInstitutionCodes);
			
			List<MajorFieldResponse> majorFieldResponse = sessionResultData.getMajorFieldResponse();
			if (majorFieldResponse != null) {
				
				Iterator<MajorFieldResponse> iter = majorFieldResponse.iterator();				
				while(iter.hasNext()) {
					
					MajorFieldResponse majorField = iter.next();
					// Entries that are null or have an empty code are skipped. Each accepted entry
					// adds two metadata fields, a name/description pair and a code pair, whose
					// field names come from the entry's major-type constant.
					if (majorField != null && !majorField.getCode().equals("")) {
						String majorFieldName = majorField.getMajorTypeConstant().getXmlMajorName();
						String majorFieldCode = majorField.getMajorTypeConstant().getXmlMajorCode();
						
						addApntmtMetaData(results.getResults(), majorFieldName, majorField.getDescription());
						addApntmtMetaData(results.getResults(), majorFieldCode, majorField.getCode());
					}
				}
			}			
			
			// Template and group IDs are added as metadata only when non-empty. The step list is
			// attached only when it holds at least one step, while the units container is always
			// attached.
			if (mstResults != null) {
				String templateID = sessionResultData.getDeliveryTemplateId();
				if (templateID != null && templateID.length() > 0) {
					MSTMetaDataFieldType mstMetaData = new MSTMetaDataFieldType();
					mstMetaData.setMetaDataFieldName("DeliveryTemplateID");
					mstMetaData.setMetaDataFieldValue(templateID);
					mstResults.getMetaDataField().add(mstMetaData);
				}
				
				String groupID = sessionResultData.getDeliveryGroup();
				if (groupID != null && groupID.length() > 0) {
					MSTMetaDataFieldType groupMetaData = new MSTMetaDataFieldType();
					groupMetaData.setMetaDataFieldName("DeliveryGroupID");
					groupMetaData.setMetaDataFieldValue(groupID);
					mstResults.getMetaDataField().add(groupMetaData);
				}
				
				mstResults.setAssessmentUnits(xmlAssessUnits);
				if (xmlStepList.getStep() != null && xmlStepList.getStep().size() > 0) 
					mstResults.setSteps(xmlStepList);
				
				results.getResults().getSession().setMSTAssessmentResult(mstResults);
			}
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeSessionResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeSessionResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeTestStart() throws ResultWriteException {
		try {
			results.createNewTest();
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeTestStart [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeTestStart()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeTestEnd() throws ResultWriteException {
		results.endTest();
	}

	/**
	 * Test and session results pass their component IDs and codes through XMLGenUtility validation
	 * or conversion before the result builder creates the matching element.
	 */
	@Override
	public void writeTestResult(TestResultData testResultData)
			throws ResultWriteException {
		try {
			results.createNewTest(XMLGenUtility.getValidCompID(testResultData
					.getCompId()), testResultData.getSequenceNumber(),
					XMLGenUtility.getValidCompID(testResultData
							.getSkmDataVersionCode()), XMLGenUtility
							.getValidCompID(testResultData.getPinCompCode()),
							testResultData.getSkmUnitLogicalName(),
							XMLGenUtility.getTerminationCode(testResultData
									.getTerminationCode()));
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeTestResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeTestResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeSectionStart() throws ResultWriteException {
		try {
			results.createNewSection();
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeSectionStart [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeSectionStart()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeSectionEnd() throws ResultWriteException {
		results.endSection();
	}

	/**
	 * Adds the section to the results and, when the section has delivery steps, records MST data.
	 * Each step ID gets a Step entry, and every assembler unit delivered in that step gets an
	 * AssessmentUnit entry tagged with this section's component ID.
	 */
	@Override
	public void writeSectionResult(SectionResultData sectionResultData)
			throws ResultWriteException {
		try {
			results.createNewSection(sectionResultData);
			List deliverySteps = sectionResultData.getDeliverySteps();
			if (deliverySteps != null && deliverySteps.size() > 0) {
				// The MST containers are created only once per writer, so steps and units from all
				// sections collect in the same lists.
				if (mstResults == null) {
					mstResults = new MSTAssessmentResult();
					xmlStepList = new MSTAssessmentResult.Steps();
					xmlAssessUnits = new MSTAssessmentResult.AssessmentUnits();
				}
				
				Iterator stepIter = deliverySteps.iterator();
				while(stepIter.hasNext()) {
					// Delivery steps are expected to be Integer values; any other type throws
					// ClassCastException here.
					Integer stepID = (Integer)stepIter.next();
					
					MSTAssessmentResult.Steps.Step xmlStep = new MSTAssessmentResult.Steps.Step();
					xmlStep.setId(stepID.toString());

					List aulist = sectionResultData.getAssemblerUnitDeliveried(stepID);
					// The routing score is read from the first delivered unit only, so the step's
					// assembler-unit list must be non-empty or get(0) throws.
					AssemblerUnitData top = (AssemblerUnitData)aulist.get(0);
					String routingScoreName = top.getRoutingScoreName();
					// A step is added to the step list only when the first unit has a non-empty
					// routing score name. Its units are still added below either way, so units can
					// refer to a step ID missing from the step list.
					if (routingScoreName != null && routingScoreName.length() > 0) {
						MSTMetaDataFieldType stpMetaRtScrN = new MSTMetaDataFieldType();
						stpMetaRtScrN.setMetaDataFieldName("RoutingScoreName");
						stpMetaRtScrN.setMetaDataFieldValue(routingScoreName);
						xmlStep.getMetaDataField().add(stpMetaRtScrN);
						
						MSTMetaDataFieldType stpMetaRtScrV = new MSTMetaDataFieldType();
						stpMetaRtScrV.setMetaDataFieldName("RoutingScoreValue");
						stpMetaRtScrV.setMetaDataFieldValue(top.getRoutingScore());
						xmlStep.getMetaDataField().add(stpMetaRtScrV);
						 
						xmlStepList.getStep().add(xmlStep);
					}
								
					// One AssessmentUnit is written per delivered unit. For example, steps [1, 2]
					// with three and two units give two Step entries at most and five
					// AssessmentUnit entries.
					Iterator aulistIter = aulist.iterator();
					while(aulistIter.hasNext()) {
						AssemblerUnitData au = (AssemblerUnitData)aulistIter.next();
						
						MSTAssessmentResult.AssessmentUnits.AssessmentUnit mstAU = new MSTAssessmentResult.AssessmentUnits.AssessmentUnit();
						mstAU.setId(au.getAUId());
						mstAU.setDeliverySequenceNo(au.getDeliverySeq());
						mstAU.setDeliveryStepID(String.valueOf(au.getDeliveryStep()));
						mstAU.setGroupID(au.getAUGId());
						mstAU.setSelectionSequenceNo(au.getSelectSeq());
						mstAU.setSectionID(sectionResultData.getCompId());
						
						xmlAssessUnits.getAssessmentUnit().add(mstAU);
					}
				}	
			}
						
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeSectionResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeSectionResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeItemStart() throws ResultWriteException {
		// Does Nothing
	}

	@Override
	public void writeItemEnd() throws ResultWriteException {
		// Does Nothing
	}

	/**
	 * Item, response and score data are handed straight to the result builder, which places them
	 * under the currently open test and section. XMLWriterException becomes ResultWriteException.
	 */
	@Override
	public void writeItemResult(ItemResultData itemResultData)
			throws ResultWriteException, XMLWriterFileAccessException {
		try {
			results.addItem(itemResultData);
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeItemResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeItemResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeItemResponseStart() throws ResultWriteException {
		// Does Nothing
	}

	@Override
	public void writeItemResponseEnd() throws ResultWriteException {
		// Does Nothing
	}

	@Override
	public void writeItemResponseResult(ItemResponseData itemResponseData)
			throws ResultWriteException {
		try {
			results.addItemResponse(itemResponseData);
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeItemResponseResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeItemResponseResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeTestScoreStart() throws ResultWriteException {
		// Does Nothing
	}

	@Override
	public void writeTestScoreEnd() throws ResultWriteException {
		// Does Nothing
	}

	@Override
	public void writeTestScoreResult(SKMScoreData skmScoreData)
			throws ResultWriteException {
		try {
			results.addScoreResult(skmScoreData.getScoreType(),
					skmScoreData.getScoreId(), skmScoreData.getScoreValue(),skmScoreData.isScoreReportableToPrinter(),
					skmScoreData.isScoreReportableToScreen(),skmScoreData.getScoreName(),skmScoreData.getScoreDesc());
		} catch (XMLWriterException wex) {
			logger.error("XMLWriter.writeTestScoreResult [{}]", appointmentNum, wex);
			throw new ResultWriteException("writeTestScoreResult()..."
					+ wex.toString());
		}
	}

	@Override
	public void writeEventLogStart() throws ResultWriteException {
		// Does Nothing
	}

	/**
	 * Closes any event containers the event builder still has open, so the log is complete before
	 * writeSessionEnd copies it into the record.
	 */
	@Override
	public void writeEventLogEnd() throws ResultWriteException {
		events.closeAllOpenContainers();
	}

	/**
	 * Turns each log entry into an event, with its timestamp as a Calendar in the writer's time
	 * zone and locale. A null array adds nothing. A timing error is kept and processing goes on,
	 * while any other XMLWriterException stops the loop at once.
	 */
	@Override
	public void writeEventLog(final LogData[] logData)
			throws ResultWriteException, XMLTimingCalcException {

		if (logData != null) {
			LogData nextElement;
			for (int i = 0; i < logData.length; i++) {
				nextElement = (LogData) logData[i];
				Calendar gcal = Calendar.getInstance(timeZone, locale);
				gcal.setTimeInMillis(nextElement.getTimeStamp());
				
				// A nonzero log sequence replaces the running counter, and the counter is then
				// post-incremented. Sequences 0, 0, 7, 0 starting from 1 give events 1, 2, 7, 8.
				if(nextElement.getLogSeq() != 0) {
				    eventSequence = nextElement.getLogSeq();
				}

				try {
					events.addEvent(nextElement.getEventType(), eventSequence++,
							gcal, XMLGenUtility.makeValidCompID(nextElement
									.getCompId()), XMLGenUtility
									.makeValidCompID(nextElement
											.getParentCompId()), nextElement
											.getEventAction(), nextElement.getCompDesc(),
											nextElement.getEventStatus());
				} catch (XMLWriterException wex) {
					logger.error("XMLWriter.writeEventLog [{}]", appointmentNum, wex);
					throw new ResultWriteException("writeEventLog()..."
							+ wex.toString());
				} catch (XMLTimingCalcException wex) {
					logger.error("XMLWriter.writeEventLog [{}]", appointmentNum, wex);
					// Only the most recent timing error is kept; it is thrown later by
					// writeSessionEnd.
					timingException = wex;
				}
			}
		}
	}

	/**
	 * Appends one name/value field to the appointment metadata, creating the container on first
	 * use and storing it back on the result data. Null or empty names or values are ignored, and
	 * any Throwable is only logged, so this never fails its caller.
	 */
	private void addApntmtMetaData(CustomerResultData cd, String fieldName, String fieldValue) {
		if (fieldName != null && fieldValue != null && !fieldName.equals("") && !fieldValue.equals("")) {
			try {
				CustomerResultData.ApntmtMetaData appointmentMetaData = cd.getApntmtMetaData();
				if (appointmentMetaData == null)
					appointmentMetaData = new CustomerResultData.ApntmtMetaData();
                            
				ApntmtMetaDataFieldType appntmtMetaDataFieldType = objFac.createApntmtMetaDataFieldType();
				appntmtMetaDataFieldType.setApntmtMetaDataFieldName(fieldName);             
				appntmtMetaDataFieldType.setApntmtMetaDataFieldValue(fieldValue);             
				appointmentMetaData.getApntmtMetaDataField().add(appntmtMetaDataFieldType);
                            
				cd.setApntmtMetaData(appointmentMetaData);
			} catch (Throwable e) {
				logger.error("createMetaData() Exception", e);
			}
		}
	}
	
	/**
	 * Collects schema-validation problems for writeSessionEnd. Each callback counts and logs its
	 * problem and returns normally, so getIssueCount reports warnings, errors and fatal errors
	 * together.
	 */
	class ValidationErrorHandler implements ErrorHandler {
		private int warningCount = 0;
		private int errorCount = 0;
		private int fatalErrorCount = 0;

		public ValidationErrorHandler() {}
		
		public int getIssueCount() {
			return warningCount + errorCount + fatalErrorCount;
		}

		@Override
		public void warning(SAXParseException exception) {
			warningCount += 1;
			logger.info("{}:XML Validation Warning: {}", appointmentNum,
					exception.getMessage());
		}

		@Override
		public void error(SAXParseException exception) {
			errorCount += 1;
			logger.info("{}:XML Validation Error: {}", appointmentNum,
					exception.getMessage());
		}

		@Override
		public void fatalError(SAXParseException exception) {
			fatalErrorCount += 1;
			logger.info("{}:XML Validation Fatal Error: {}", appointmentNum,
					exception.getMessage());
			// Unlike the other callbacks, a fatal error also prints its stack trace to standard
			// error.
			exception.printStackTrace();
		}
	}
}

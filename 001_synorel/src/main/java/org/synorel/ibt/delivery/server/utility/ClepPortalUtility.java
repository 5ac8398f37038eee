package org.synorel.ibt.delivery.server.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.admin.common.ClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.clep.ADAData;
import org.synorel.ibt.delivery.admin.common.clep.CancelPortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.CancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.CheckinPortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.CheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepFinalStatusRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepRPRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.admin.common.clep.CompleteErrorInfo;
import org.synorel.ibt.delivery.admin.common.clep.ConsumePortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.ConsumeResponse;
import org.synorel.ibt.delivery.admin.common.clep.DantesMilitaryInfo;
import org.synorel.ibt.delivery.admin.common.clep.FinalStatusPortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.FinalStatusResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalCancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalCheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalConsumeResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalFinalStatusResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalRPCheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalRequest;
import org.synorel.ibt.delivery.admin.common.clep.RPCheckinResponse;
import org.synorel.ibt.delivery.common.ClepPortalServiceClient;
import org.synorel.ibt.delivery.server.common.UnifyOAuthCognitoServiceImpl;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.external.clients.clep.ClepPortalWebServiceClientImpl;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.util.jwk.UnifyOathService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the generic check-in, check-out methods for the CLEP
 * tickets processing. This class prepares the check-in, consume, cancel and
 * final status requests to be sent to the CLEP portal (directly or through
 * the serverless service) and handles the responses received.
 */
public class ClepPortalUtility {

	/**
	 * Shared by all static methods of this class; every call site logs through this one logger.
	 */
	private static Logger Log = LoggerFactory.getLogger(ClepPortalUtility.class);

	// Hold the mappings for exam names
	private static Properties examDescMappings;

	// Hold the mappings of exam code -> function code
	private static Properties functionCodeMappings;
	/**
	 * One serverless client is shared by every request; both the static initializer and the
	 * constructor assign it, so the last assignment is the one all callers use.
	 */
	private static ClepPortalServiceClient serverLessClient;

	static {
		String url = ServerProperties.getClepServerLessServiceUrl();
		Log.info("Clep Serverless URL:={}", url);
		String userId = ServerProperties.getClepServerLessServiceUserId();
		String password = ServerProperties.getClepServerLessServicePasswd();
		serverLessClient = new ClepPortalServiceClient(url, userId,
				password);
	}

	/**
	 * Builds a new serverless client from the current server properties and stores it in the
	 * shared static field, replacing the one every static method uses.
	 */
	public ClepPortalUtility() {
		String url = ServerProperties.getClepServerLessServiceUrl();
		Log.info("Clep Serverless URLa:={}", url);
		String userId = ServerProperties.getClepServerLessServiceUserId();
		String password = ServerProperties.getClepServerLessServicePasswd();
		serverLessClient = new ClepPortalServiceClient(url, userId,
				password);
	}

	/**
	 * This method executes the check-in process for the generic CLEP ticket's.
	 * It has three phases -
	 * 
	 * 1. Prepare the generic check-in request object to be sent to the server.
	 * 
	 * 2. Submit the check-in request to the server and process the response
	 * received.
	 * 
	 * 3. Create the STNCandidate along with the RegData & ClepExtraRegData
	 * information of the candidate.
	 * 
	 * The response from this method to a calling method is a CheckinResponse
	 * containing one of the following -
	 * 
	 * 1. The STNCandidate with the RegData & ClepExtraRegData XML.
	 * 
	 * 2. The error info : If there is an error generated from the server.
	 * 
	 * @param request
	 *            The check-in request object containing the check-in time, last
	 *            name, testcentercode and the ticketId.
	 * @return A CheckinResponse containing the STNCandidate (in case of
	 *         success) or the error info (in case of error)
	 * @throws Exception
	 *             Exception
	 */
	public static ClepResponse clepCheckinTicket(ClepRequest request) throws Exception {
		// Serialize the generic checkIn Request object to a string for the
		// client - server communication

		SiteInfoData siteInfo = ServerUtility.getResult1AccessAdmin()
				.getSiteInfoData(request.getTestCenterCode());

		// The institution code from the site record goes into the request before it is serialized,
		// because the check-in XML is built from the request.
		String instCode = siteInfo.getInstitutionCode();
		request.setClepDICode(instCode);

		// The XML is built only after the institution code is set on the request; building it
		// earlier would leave that code out.
		String requestXML = ClepWSHelper.createCheckinRequestXML(request);

		Log.info("The check-in request object:\n{}", requestXML);

		ClepPortalWebServiceClientImpl wsImpl = new ClepPortalWebServiceClientImpl();

		String responseXML;
		// The portal is called only when neither the server-wide skip flag nor the per-request
		// skip flag is set; otherwise a canned response is read from the template file.
		Log.info("Skip CLEP Portal call:" + ServerProperties.isSkipCollegePortalCall());
		// Check flag to to skip delivery website authentication for development
		if ( !ServerProperties.isSkipCollegePortalCall() && !request.getSkipClepPortalCall()) {
			responseXML = wsImpl.checkin(request.getTicketID(), requestXML);
		} else {
			// Obtain the response template
			responseXML = getCheckinResponseTemplate();

			// Substitute with appropriate values
			responseXML = responseXML.replaceAll("LAST_NAME", request.getLastName());
			// replaceAll treats its second argument as a regular-expression replacement, so a '$'
			// or '\' in the substituted value is interpreted rather than copied as written.
			responseXML = responseXML.replaceAll("TICKET_ID", request.getTicketID());
			// The template's ROUND_TRIP marker becomes "Y" or "N" from the request flag, so the
			// parsed response reports round trip exactly as the caller asked.
			responseXML = responseXML.replaceAll("ROUND_TRIP", request.isRoundTripTestInd() ? "Y" : "N");
		}

		// Both the live response and the template response go through the same parser, so the rest
		// of the method treats them the same way.
		CheckinPortalResponse portalResp = ClepWSHelper.getCheckinObjFromXML(responseXML);

		// Check error info
		if (portalResp.isError()) {
			// On a portal error nothing else is built; only the error info goes back to the
			// caller.
			Log.warn("Error response object received from the CLEP portal:\n{}", portalResp.getXmlForLogging());
			return new CheckinResponse(portalResp.getCompleteErrorInfo());
		} 

		Log.info("Valid checkinInfo object received from the CLEP portal:\n{}", portalResp.getXmlForLogging());

		String appointNum = null;
		// Now that we have got the checkinInfo object, create the
		// STNCandidate object
		appointNum = ServerUtility.getResult1AccessUtilities().findLastUnusedAppointment(request.getTicketID(), "CLI");
		// The unused appointment is always looked up first, but a round-trip response replaces it
		// with a generated launch id; a quick-launch request gets the "QL0" prefix and any other
		// gets "RND".
		if( portalResp.isRoundTrip()) {
			appointNum = generateRoundtripLaunchId(request.getSkipClepPortalCall());
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// The portal sends the date of birth as yyyyMMdd, for example "19900215", and it is
		// reformatted to the STNCandidate format. A value in any other layout, or a null, throws
		// here, and the exception reaches the caller.
		String formatedDOB = STNCandidate.FORMATTER_DATE_OF_BIRTH.format(format.parse(portalResp.getDob()));
		STNCandidate candidate = null;
		// Quick-launch requests, which skip the portal call, get a ClepQuickLaunchCandidate with
		// registration system "QUICK" and first name "QuickLaunch" instead of the portal's first
		// name. All other requests use "CLI".
		if ( ! request.getSkipClepPortalCall() ) {
			candidate = new STNCandidate(appointNum, "CLI", request.getProgAdmin().getProgramAdminKey(), request
					.getCheckinTime().getTime(), portalResp.getFirstName(), request.getLastName(), formatedDOB);
		} else {
			candidate = new ClepQuickLaunchCandidate(appointNum, "QUICK", request.getProgAdmin().getProgramAdminKey(),
					request.getCheckinTime().getTime(), "QuickLaunch", 
					request.getLastName(), formatedDOB);
		}

		// The date of birth is set again after construction so both candidate types carry the
		// reformatted value.
		candidate.setDateOfBirth(formatedDOB);
		candidate.setEmail1(portalResp.getEmailAddress());
		candidate.setGender(portalResp.getGender());
		candidate.setMiddleName(portalResp.getMiddleInitial());
		candidate.setSsn(portalResp.getSsn());

		// Set the time zone info
		candidate.setTimeZone(request.getCheckinTime().getTimeZone().getDisplayName());
		// Both the display name and the zone ID are kept; the display name alone cannot be turned
		// back into a TimeZone.
		candidate.setTimeZoneId(request.getCheckinTime().getTimeZone().getID());

		// Mark military candidates and decide whether a DANTES id is required
		if (portalResp.getMilitaryInfo() != null) {
			candidate.setDanteIndicator(true);

			// Funded civilians of the listed categories need no DANTES id
			boolean danteIdRequired = true;
			DantesMilitaryInfo info = portalResp.getMilitaryInfo();
			String fundingStatus = portalResp.getMiltaryOrFundingStatus();
			if (fundingStatus != null && fundingStatus.trim().equals("2")) {
				String category = info.getFundedCivilianCategory();
				if (category != null
						&& (category.trim().equals("0501") || category.trim().equals("0502")
								|| category.trim().equals("0503") || category.trim().equals("0504") || category.trim()
								.equals("0508"))) {
					danteIdRequired = false;
				}
			}
			candidate.setDanteIdRequired(danteIdRequired);
		}

		// Address fields are copied only when the portal sends a mailing address; otherwise the
		// candidate's address stays unset.
		if (portalResp.getCompleteMailingAddress() != null) {
			candidate.setAddress1(portalResp.getCompleteMailingAddress().getStreetAddress1());
			candidate.setAddress2(portalResp.getCompleteMailingAddress().getStreetAddress2());
			candidate.setAddress3(portalResp.getCompleteMailingAddress().getStreetAddress3());
			candidate.setCity(portalResp.getCompleteMailingAddress().getCity());
			candidate.setCountry(portalResp.getCompleteMailingAddress().getCountryName());
			candidate.setState(portalResp.getCompleteMailingAddress().getStateProvince());
			candidate.setZipCode(portalResp.getCompleteMailingAddress().getZipCode());
		}

		if (portalResp.getCompletePrimaryPhoneInfo() != null) {
			// Phone numbers are stored as NDC and local number joined by a dot. A part that is
			// null appears as the text "null".
			candidate.setTelephone1(portalResp.getCompletePrimaryPhoneInfo().getNdc() + "."
					+ portalResp.getCompletePrimaryPhoneInfo().getLocalNumber());
		}

		if (portalResp.getCompleteSecondaryPhoneInfo() != null) {
			candidate.setTelephone2(portalResp.getCompleteSecondaryPhoneInfo().getNdc() + "."
					+ portalResp.getCompleteSecondaryPhoneInfo().getLocalNumber());
		}

		candidate.setScoreRecipientInfo(portalResp.getScoreRecipientInfo());

		String scoreSuppress = portalResp.getScoreSuppressionCode();
		try {
			// A null or non-numeric suppression code is stored as 0 rather than failing the
			// check-in.
			int suppressFlag = Integer.parseInt(scoreSuppress);
			candidate.setScoreSuppressCode(suppressFlag);

		} catch (Exception e) {
			Log.info("Error parsing score suppress code:{}. Setting to 0.", scoreSuppress);
			candidate.setScoreSuppressCode(0);

		}

		// Find the function code
		try {
			// If the function code mapping is missing, or its file cannot be read, the exam code
			// itself is used as the function code.
			candidate.setFunctionCode(getFunctionCode(portalResp.getExamCode()));
		} catch (Exception e) {
			Log.warn("Unable to get the function code, defaulting to exam code:{}", portalResp.getExamCode());
			candidate.setFunctionCode(portalResp.getExamCode());
		}

		// Find about The exam name
		String examName = null;
		try {
			// A missing exam name mapping does not stop check-in; the name "DEMO" is used instead.
			examName = getExamName(portalResp.getExamCode());
		} catch (Exception e) {
			Log.info("No exam name mapping exists for:{}. Setting to Demo Exam", portalResp.getExamCode());
			examName = "DEMO";
		}
		candidate.setStnTestName(examName);
		// The appointment id is taken from the candidate, so it is the round-trip or quick-launch
		// id when one was generated above.
		RegData regData = new RegData();
		// Set the appointmentID and the admin date
		regData.setAppointmentId(candidate.getApptNum());
		regData.setAdminDate(request.getCheckinTime());

		// Set the test taker name
		RegData.PersonName candidateName = new RegData.PersonName();
		candidateName.setFirstName(candidate.getFirstName());
		candidateName.setMiddleName(candidate.getMiddleName());
		candidateName.setLastName(candidate.getLastName());
		regData.setTestTakerName(candidateName);

		// Set a dummy testcenter, replaced by the site info if it is
		// available
		RegData.TestCenterType center = new RegData.TestCenterType();
		// Placeholder test center values; they stay in place only when no site record was found.
		String[] address = new String[1];
		address[0] = "N/A";
		center.setAddress(address);
		center.setCity("N/A");
		center.setName("N/A");
		center.setCountryCode("N/A");

		candidate.setStnCandidateId(portalResp.getCandidateId());
		// Set RoundTrip info on the STN Candidate
		candidate.setRoundTrip(portalResp.isRoundTrip());
		candidate.setClepTokenId(portalResp.getTicketId());
		// siteInfo was already dereferenced above, so by this point it is always non-null and the
		// placeholder center is always replaced.
		if (siteInfo != null) {
			address = new String[3];
			address[0] = siteInfo.getStreetAdd1();
			address[1] = siteInfo.getStreetAdd2();
			address[2] = siteInfo.getStreetAdd3();
			center.setAddress(address);
			center.setCity(siteInfo.getCity());
			center.setStateProvince(siteInfo.getState());
			center.setName(siteInfo.getSiteName());
			center.setCountryCode(siteInfo.getCountry());
			center.setPostalCode(siteInfo.getZipCode());
		}
		center.setSiteType("clep");
		center.setTestCenterCode(request.getTestCenterCode());
		regData.setTestCenter(center);

		// Set other dummy registration properties
		regData.setRegistrationSystemId(candidate.getRegSysId());
		// Fixed placeholder delivery group; no delivery group comes from the portal.
		regData.setDeliveryGroupId("NA");

		// Generate the extra information from the checkInInfo object
		ClepExtraRegData cerd = new ClepExtraRegData();
		cerd.setBestKnownLanguage(portalResp.getBestKnownLanguage());
		cerd.setCLEPTestCenterCode(instCode);
		cerd.setCandidateID(portalResp.getCandidateId());
		cerd.setPrimaryPhone(portalResp.getCompletePrimaryPhoneInfo());
		cerd.setCurrentEducationLevel(portalResp.getCurrentEducationLevel());
		cerd.setDob(portalResp.getDob());
		cerd.setEmailAddress(portalResp.getEmailAddress());
		cerd.setEthnicity(portalResp.getEthnicityCode());
		cerd.setExamCode(portalResp.getExamCode());

		// Set the exam name
		cerd.setExamName(examName);

		cerd.setFundingCode(portalResp.getFundingCode());
		cerd.setGender(portalResp.getGenderCode());
		cerd.setHighestSchoolYearCompleted(portalResp.getHighestSchoolYearCompleted());
		cerd.setHomeSchooledInd(portalResp.isHomeSchooled());
		cerd.setLinks(portalResp.getLinks());
		cerd.setCompleteAddress(portalResp.getCompleteMailingAddress());
		cerd.setMilitaryInfo(portalResp.getMilitaryInfo());
		cerd.setMilitaryOrFundingStatusCode(portalResp.getMiltaryOrFundingStatus());
		cerd.setScoreRecipients(portalResp.getScoreRecipientInfo());
		cerd.setScoreSuppressionCode(portalResp.getScoreSuppressionCode());
		cerd.setSecondaryPhone(portalResp.getCompleteSecondaryPhoneInfo());
		cerd.setSsn(portalResp.getSsn());
		cerd.setSurveyQuestions(portalResp.getSurveyResponses());
		cerd.setTicketId(portalResp.getTicketId());
		cerd.setOriginalTicketId(portalResp.getOriginalTicketId());
		cerd.setAgreedToExamTermsInd(portalResp.isAgreedToExamTerms());
		cerd.setRoundTripTestInd(portalResp.isRoundTrip());
		cerd.setVARPlan(portalResp.isVARPlan());

		// Look up the test package code and set it on the regdata,
		// if the package mapping doesn't exist , don't allow on-demand to
		// proceed
		try {
			String pkgID = null;
			// The "UNF" suffix is used only when the request is both round trip and unify. A
			// round-trip request that is not unify looks up the plain "CLI:" key.
			if (request.isRoundTripTestInd() && request.isUnify()) {
				// Get unified code for round trip exam
				pkgID = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + portalResp.getExamCode() + "UNF", regData);

			} else {
				pkgID = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + portalResp.getExamCode(), regData);

			}
			// The candidate XML is written only after the package code is set, so the serialized
			// RegData always carries it.
			regData.setTestPackageCode(pkgID);
			candidate.setRegDataXML(ServerUtility.toXML(regData));
			candidate.setExtraRegDataXML(ServerUtility.toXML(cerd));

		} catch (Exception e) {
			// Attempt to cancel the testticket and return client error
			if (!request.isRoundTripTestInd()) {
				// Cancel the ticket since mapping does not exist
				request.setCandidateID(portalResp.getCandidateId());
				String cancelReq = ClepWSHelper.createCancelRequestXML(request);
				wsImpl.cancel(request.getTicketID(), cancelReq);

			}

			Log.error("No package mapping exists for '{}'", portalResp.getExamCode());

			String errorMsg = String.format(
					"The test, '%s', indicated by this ticket is not available on the IAS server.",
					portalResp.getExamCode());
			// Builds a synthetic 412 error so the caller gets the same response type as a portal
			// error, even though the failure happened locally.
			portalResp = ClepWSHelper
					.getCheckinObjFromXML(ClepWSHelper.createErrorResponse("412", errorMsg, "The ticket has been cancelled."));

			return new CheckinResponse(portalResp.getCompleteErrorInfo());
		}

		// Return the response object which contains the STNCandidate object
		return new CheckinResponse(candidate);
	}

	/**
	 * Handles RP check-in. With serverless mode on, the whole call goes through
	 * makeCheckinPortalCall; otherwise the portal is called directly, or the RP template is used
	 * when the server-wide skip flag is set. The per-request skip flag is not checked here.
	 */
	public static RPCheckinResponse ClepRPCheckinTicket(ClepRPRequest request) throws Exception {

		 RPCheckinResponse resp = null;
		 if(!ServerProperties.isServerLessClepPortalCall()) { 
			  SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin()
			  .getSiteInfoData(request.getTestCenterCode());

			 // The site lookup is not checked for null before use here.
			 String instCode = siteInfoData.getInstitutionCode();
			 request.setClepDICode(instCode);

			 String requestXML = ClepWSHelper.createRPCheckinRequestXML(request);

			 Log.info("ClepRPCheckinTicket: The rp check-in request object:\n{}",
			 requestXML);

			 ClepPortalWebServiceClientImpl wsImpl = new ClepPortalWebServiceClientImpl();

			 String responseXML;
			 Log.info("Skip CLEP Portal call:" +
			 ServerProperties.isSkipCollegePortalCall());
			 // Check flag to to skip delivery website authentication for development
			 if (ServerProperties.isSkipCollegePortalCall()) {

			 // Obtain the response template
			 responseXML = getRPCheckinResponseTemplate();

			 // Substitute with appropriate values
			 responseXML = responseXML.replaceAll("TICKET_ID", request.getTicketID());
			 responseXML = responseXML.replaceAll("ROUND_TRIP", request.isRoundTripTestInd() ? "Y"
			 : "N");
			 } else { 
			 responseXML = wsImpl.rpCheckin(request.getTicketID(), requestXML);
			 
			 }

			 CheckinPortalResponse portalResp = ClepWSHelper.getRPCheckinObjFromXML(responseXML);

			 // Check error info
			 if (portalResp.isError()) {
			 Log.warn("Error response object received from the CLEP portal:\n{}",
			 portalResp.getXmlForLogging());
			 resp =  new RPCheckinResponse(portalResp.getCompleteErrorInfo());
			 }

			 else {
				 Log.info("Valid RPCheckinInfo object received from the CLEP portal:\n{}",
						 portalResp.getXmlForLogging());

				 String appointNum = null;
				 // Round-trip tickets always get an "RND" launch id; only non-round-trip tickets
				 // consume an unused appointment.
				 if (portalResp.isRoundTrip()) {
					 appointNum = generateRoundtripLaunchId(false);
				 } else {
					 appointNum = ServerUtility.getResult1AccessUtilities().findLastUnusedAppointment(
							 request.getTicketID(), "CLI");
				 }

				 // Find about The exam name
				 String examName = null;
				 try {
					 examName = getExamName(portalResp.getExamCode());
				 } catch (Exception e) {
					 Log.info("No exam name mapping exists for:{}. Setting to Demo Exam",
							 portalResp.getExamCode());
					 examName = "DEMO";
				 }

				 // Builds the RegData from the portal's name and ADA data, with the appointment
				 // number chosen above.
				 RegData regData = getRegData(request, siteInfoData, portalResp.getFirstName(),
						 portalResp.getMiddleInitial(), portalResp.getLastName(), portalResp.getADAList(),
						 appointNum);

				 // Check that a package mapping exists for the exam code,
				 // if it doesn't exist , don't allow on-demand to
				 // proceed
				 try {
					 // The lookup only checks that a package mapping exists. The stored package
					 // code is the raw exam code, not the looked-up id.
					 String pkgID = null;
					 if (request.isRoundTripTestInd()) {
						 // Get unified code for round trip exam
						 pkgID = TestCodeMapCache.getInstance().lookupTestCode(
								 "CLI:" + portalResp.getExamCode() + "UNF", regData);
					 } else {
						 pkgID = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + portalResp.getExamCode(),
								 regData);
					 }
					 regData.setTestPackageCode(portalResp.getExamCode());

				 } catch (Exception e) {

					 // Attempt to cancel the testticket and return client error
					 if(!request.isRoundTripTestInd()) { 
					 // Non-round-trip tickets are cancelled through clepCancelTicket, so this
					 // cancel follows the serverless and skip flags, unlike the one in
					 // clepCheckinTicket.
					 ClepRequest cancelReq = new ClepRequest(null, portalResp.getTicketId(),
							 portalResp.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd());
					 cancelReq.setCandidateID(portalResp.getCandidateId());
					 clepCancelTicket(cancelReq);
					 }

					 Log.error("No package mapping exists for '{}'", portalResp.getExamCode());

					 String errorMsg = String.format(
							 "The test, '%s', indicated by this ticket is not available on the IAS server.",
							 portalResp.getExamCode());
					 // A synthetic 412 error lets the caller handle a local mapping failure the
					 // same way as a portal error.
					 portalResp = ClepWSHelper.getCheckinObjFromXML(ClepWSHelper.createErrorResponse("412",
							 errorMsg, "The ticket has been cancelled."));

					 return new RPCheckinResponse(portalResp.getCompleteErrorInfo());
				 }

				 // Generate the extra information from the checkInInfo object
				 ClepExtraRegData cerd = new ClepExtraRegData();
				 cerd.setBestKnownLanguage(portalResp.getBestKnownLanguage());
				 cerd.setCLEPTestCenterCode(instCode);
				 cerd.setCandidateID(portalResp.getCandidateId());
				 cerd.setPrimaryPhone(portalResp.getCompletePrimaryPhoneInfo());
				 cerd.setCurrentEducationLevel(portalResp.getCurrentEducationLevel());
				 cerd.setDob(portalResp.getDob());
				 cerd.setEmailAddress(portalResp.getEmailAddress());
				 cerd.setEthnicity(portalResp.getEthnicityCode());
				 cerd.setExamCode(portalResp.getExamCode());

				 // Set the exam name
				 cerd.setExamName(examName);

				 cerd.setFundingCode(portalResp.getFundingCode());
				 cerd.setGender(portalResp.getGenderCode());
				 cerd.setHighestSchoolYearCompleted(portalResp.getHighestSchoolYearCompleted());
				 cerd.setHomeSchooledInd(portalResp.isHomeSchooled());
				 cerd.setLinks(portalResp.getLinks());
				 cerd.setCompleteAddress(portalResp.getCompleteMailingAddress());
				 cerd.setMilitaryInfo(portalResp.getMilitaryInfo());
				 cerd.setMilitaryOrFundingStatusCode(portalResp.getMiltaryOrFundingStatus());
				 cerd.setScoreRecipients(portalResp.getScoreRecipientInfo());
				 cerd.setScoreSuppressionCode(portalResp.getScoreSuppressionCode());
				 cerd.setSecondaryPhone(portalResp.getCompleteSecondaryPhoneInfo());
				 cerd.setSsn(portalResp.getSsn());
				 cerd.setSurveyQuestions(portalResp.getSurveyResponses());
				 cerd.setTicketId(portalResp.getTicketId());
				 cerd.setOriginalTicketId(portalResp.getOriginalTicketId());
				 cerd.setAgreedToExamTermsInd(portalResp.isAgreedToExamTerms());
				 cerd.setRoundTripTestInd(portalResp.isRoundTrip());
				 cerd.setVARPlan(portalResp.isVARPlan());
				 resp  = new RPCheckinResponse(regData, cerd);
			 }
		 }
		 else { 

			 Log.info("CLEP ClepRPCheckinTicket call redirected to Lambda");
			 
			 UnifyOathService authService = new UnifyOAuthCognitoServiceImpl();
			 // A missing or empty token is only logged; the serverless call still goes ahead with
			 // it.
			 final String token = authService.getToken("CLEP");
			 if (token == null || token.length() <= 0) {
				 Log.info("doClepCheckin() token is empty/invalid for #: ", request.getTicketID());
			 }
			 resp = makeCheckinPortalCall(request, token);
		 }
		return resp;

	}

	/**
	 * Shared by both RP check-in paths so the RegData is built the same way. The registration
	 * system is always "CLI".
	 */
	private static RegData getRegData(ClepRPRequest request, SiteInfoData siteInfoData, String fname, String mname, String lname, List<ADAData> respAdaList,
			String appointNum) throws Exception {
		// Create the regData object out of this new object
		RegData regData = new RegData();

		// Set the appointmentID and the admin date
		regData.setAppointmentId(appointNum);
		regData.setAdminDate(request.getCheckinTime());


		// Set the test taker name
		RegData.PersonName candidateName = new RegData.PersonName();

		candidateName.setFirstName(fname);
		candidateName.setMiddleName(mname);
		candidateName.setLastName(lname);
		regData.setTestTakerName(candidateName);

		// Set a dummy testcenter, replaced by the site info if it is
		// available
		RegData.TestCenterType center = new RegData.TestCenterType();
		// Placeholder test center values, used only when no site record is given.
		String[] address = new String[1];
		address[0] = "N/A";
		center.setAddress(address);
		center.setCity("N/A");
		center.setName("N/A");
		center.setCountryCode("N/A");

		if (siteInfoData != null) {
			address = new String[3];
			address[0] = siteInfoData.getStreetAdd1();
			address[1] = siteInfoData.getStreetAdd2();
			address[2] = siteInfoData.getStreetAdd3();
			center.setAddress(address);
			center.setCity(siteInfoData.getCity());
			center.setStateProvince(siteInfoData.getState());
			center.setName(siteInfoData.getSiteName());
			center.setCountryCode(siteInfoData.getCountry());
			center.setPostalCode(siteInfoData.getZipCode());
		}
		center.setSiteType("clep");
		center.setTestCenterCode(request.getTestCenterCode());
		regData.setTestCenter(center);

		// Set other dummy registration properties
		regData.setRegistrationSystemId("CLI");
		regData.setDeliveryGroupId("NA");

		// ADA check

		if (respAdaList != null && !respAdaList.isEmpty()) {
			List<ADAData> list = respAdaList;
			RegData.ADAParameter[] adaList = new RegData.ADAParameter[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ADAData data = list.get(i);
				RegData.ADAParameter param = new RegData.ADAParameter();
				param.setCode(data.getCode());
				if (data.getTimeMultiplier() != null) {
					param.setTimeMultiplier(data.getTimeMultiplier());
				}
				adaList[i] = param;
			}
			regData.setAdaParameters(adaList);
			regData.setAdaCandidate(true);

		}

		return regData;
	}

	/**
	 * This method generates the launchId.This is only used for Quiklaunch
	 * tickets and round trip tickets.
	 * 
	 * @param skipPortalCall
	 *            If this is set to true , it denotes a quicklaunch ticket and
	 *            format is not consistent with that of the round trip ticket
	 *            generation.
	 * @return The zero padded sequence number prefixed with "QL0" or "RND".
	 * @throws Exception
	 *             If the sequence number cannot be obtained or is invalid
	 */
	private static String generateRoundtripLaunchId(boolean skipPortalCall) throws Exception {
		int seqNo;
		try {
			// The sequence must be positive. Any failure, including a non-positive value, is
			// logged and rethrown as a plain Exception that keeps only the message.
			seqNo = ServerUtility.getResult1AccessRegistration().getQuickLaunchNextSeqNumber();
			if (seqNo <= 0) {
				String e = "LSClepCheckinCFHandler : Invalid NEXTVAL when fetching from oracle : " + seqNo;
				throw new Exception(e);
			}
		} catch (Throwable t) {
			Log.error("Error while generating Id for round trip", t);
			throw new Exception(t.getMessage());
		}
		String retVal = "" + seqNo;
		// Left-pads to 13 digits. For example, 42 becomes "0000000000042", and after the prefix
		// the id is "RND0000000000042", 16 characters long. A value already 13 or more digits long
		// is left as is.
		while (retVal.length() < 13) {
			retVal = "0" + retVal;
		}

		if (skipPortalCall) {
			retVal = "QL0" + retVal;
		} else {
			retVal = "RND" + retVal;
		}

		return retVal;
	}

	/**
	 * Gets the better readable exam name for an exam code.
	 * 
	 * First checks if the properties file is loaded, If no, loads it first.
	 * Then, tries to get the match from the properties file
	 * 
	 * @param examCode
	 *            The exam code
	 * @return The mapping information.
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	public static String getExamName(String examCode) throws Exception {

		// If not read already, read in the details of the mappings
		if (examDescMappings == null) {
			// The mappings file is read once, on the first call, from
			// jboss.ibt.conf.dir/properties. If the load throws, the field is already non-null, so
			// later calls skip loading and find no mapping.
			examDescMappings = new Properties();
			examDescMappings.load(new FileInputStream(System.getProperty("jboss.ibt.conf.dir") + File.separator
					+ "properties" + File.separator + "clep.examname.properties"));

		}

		Log.info("Exam Code from the response:{}", examCode);

		// Fetch the appropriate entry for this exam code
		String examName = examDescMappings.getProperty(examCode);

		Log.info("Exam name from the properties file:{}", examName);

		// An unmapped code throws, and every caller in this class catches that and uses "DEMO".
		if (examName == null) {
			throw new Exception("Cannot map the exam code to a valid exam name. "
					+ "Cannot find exam name for exam code '" + examCode + "' in clep.properties");
		}

		return examName;
	}

	/**
	 * Returns the function code for an exam code.
	 * 
	 * First checks if the properties file is loaded, If no, loads it first.
	 * Then, tries to get the match from the properties file
	 * 
	 * @param examCode
	 *            The exam code
	 * @return The mapping information.
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getFunctionCode(String examCode) throws Exception {

		// If not read already, read in the details of the mappings
		if (functionCodeMappings == null) {
			// Loaded once, on the first call, like the exam name mappings. If the load throws, the
			// field is already non-null, so later lookups find no mapping and throw.
			functionCodeMappings = new Properties();
			functionCodeMappings.load(new FileInputStream(System.getProperty("jboss.ibt.conf.dir") + File.separator
					+ "properties" + File.separator + "clep.functioncode.properties"));

		}

		Log.info("Exam code from the response:{}", examCode);

		// Fetch the appropriate entry for this exam code
		String functionCode = functionCodeMappings.getProperty(examCode);

		Log.info("FunctionCode from the properties file:{}", functionCode);

		// An unmapped code throws, and the caller falls back to using the exam code itself.
		if (functionCode == null) {
			throw new Exception("Cannot map the exam code to a valid functionCode. "
					+ "Cannot find exam name for exam code '" + examCode + "' in clep.properties");
		}

		return functionCode;
	}

	/**
	 * Reads in the CheckinResponseTemplate.
	 * 
	 * @return Reads in the template response for test purposes
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getCheckinResponseTemplate() throws Exception {
		// Reads the template line by line and ends every line with "\n", whatever line endings the
		// file uses.
		StringBuffer xml = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator
				+ "properties" + File.separator + "ClepCheckinResponseTemplate.xml"));

		// Load the response xml prepared already.
		String line;
		while ((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}

		// The reader is closed only if reading finishes; an IOException thrown during the read
		// skips the close.
		reader.close();

		return xml.toString();
	}

	/**
	 * Reads in the RPCheckinResponseTemplate.
	 * 
	 * @return Reads in the template response for test purposes
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getRPCheckinResponseTemplate() throws Exception {
		StringBuffer xml = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator
				+ "properties" + File.separator + "ClepRPCheckinResponseTemplate.xml"));

		// Load the response xml prepared already.
		String line;
		while ((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}

		reader.close();

		return xml.toString();
	}

	/*
	 * This method consumes the generic CLEP ticket after the candidate has been
	 * check-in the clep.
	 * 
	 * 
	 * @param request The request send to consume a particular ticket.
	 * 
	 * @return The consume response, holding the error info if the consume
	 * failed.
	 * 
	 * @throws CacheServiceException If the consume call fails.
	 */
	public static ConsumeResponse clepConsumeTicket(ClepRequest request) throws CacheServiceException, IOException {
		// Any failure, whether from the portal, the site lookup or the serverless client, is
		// rethrown as a CacheServiceException that keeps only the message.
		Log.info("Invoked with:\n" + request);
		try {
			ConsumeResponse response = null;
			ClepPortalWebServiceClientImpl wsImpl = new ClepPortalWebServiceClientImpl();

			
			if(!ServerProperties.isServerLessClepPortalCall()) {

				String responseXML;

				// Check flag to to skip delivery website authentication for development
				if ( ServerProperties.isSkipCollegePortalCall() || request.getSkipClepPortalCall()) {

					// Obtain the response template
					responseXML = getConsumeResponseTemplate();
				} else {
					// Create the request docuemnt
					if(request.getClepDICode() == null) { 
						SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
						String instCode = siteInfoData.getInstitutionCode();
						request.setClepDICode(instCode);
					}
					String requestXML = ClepWSHelper.createConsumeRequestXML(request);
					Log.info("The consume request object:\n" + requestXML);

					// Post the request, get the response
					responseXML = wsImpl.consume(request.getTicketID(), requestXML);
				}

				final ConsumePortalResponse portalResp = ClepWSHelper.getConsumeObjFromXML(responseXML);
				Log.info("XML response received from the CLEP consume call:\n" + portalResp.getXml());

				// Check error info
				if (portalResp.isError()) {
					// The live or template response's error info goes back unchanged; a response
					// without an error produces an empty ConsumeResponse.
					return new ConsumeResponse(portalResp.getCompleteErrorInfo());
				} else {
					return new ConsumeResponse();
				}
			}
			else { 
				Log.info("CLEP consume call redirected to Lambda");
				UnifyOathService authService = new UnifyOAuthCognitoServiceImpl();
				final   String token = authService.getToken("CLEP");
				if (token == null || token.length() <= 0) {
					// An empty token is only logged; the request is still sent.
					Log.info("doClepCheckin() token is empty in #: ", request.getTicketID());
				}
				// Request type 3 is the value this class sends for consume; the other serverless
				// calls here use 2, 4 and 5.
				PortalRequest lambdaReq = new PortalRequest(3 ,request.getTicketID(), request.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd(), request.getSkipClepPortalCall());
				lambdaReq.setCognitoToken(token);
				lambdaReq.setClepDICode(request.getClepDICode());
				lambdaReq.setCandidateID(request.getCandidateID());
				if(lambdaReq.getClepDICode() == null) { 
					SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
					String instCode = siteInfoData.getInstitutionCode();
					lambdaReq.setClepDICode(instCode);
				}
				
				// The cast assumes the serverless client returns the consume response type for
				// request type 3; any other type throws ClassCastException, which is wrapped
				// below.
				final PortalConsumeResponse consumeResp = (PortalConsumeResponse) serverLessClient.makePortalRequest(lambdaReq);
				if (consumeResp.isError()) {
					response = new ConsumeResponse(consumeResp.getCompleteErrorInfo());
				} else {
					response = new ConsumeResponse();
				}
			}
			
			
			return response;
			
		} catch (Exception e) {
			Log.error("Error consuming clepticket=" + request.getTicketID(), e);
			throw new CacheServiceException(e.getMessage());
		}
	}

	/**
	 * Reads in the ClepConsumeResponseTemplate.
	 * 
	 * @return Reads in the template response for test purposes
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getConsumeResponseTemplate() throws Exception {
		StringBuffer xml = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator
				+ "properties" + File.separator + "ClepConsumeResponseTemplate.xml"));

		// Load the response xml prepared already.
		String line;
		while ((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}

		reader.close();

		return xml.toString();
	}

	/**
	 * This method is used to mark the final status of a generic CLEP ticket.
	 * This marks the end of life of a particular generic CLEP ticket.
	 * 
	 * @param request
	 *            Request to send the final status of the candidate to the
	 *            server.
	 * @return The final status response, holding the error info if the call
	 *         failed.
	 * @throws CacheServiceException
	 *             If sending the final status fails.
	 */
	public static FinalStatusResponse clepTicketFinalStatus(ClepFinalStatusRequest request) throws CacheServiceException,
			IOException {
		Log.info("Invoked with:\n" + request);
		try {
			FinalStatusResponse response;
			
			
			if(!ServerProperties.isServerLessClepPortalCall() )  {
				ClepPortalWebServiceClientImpl wsImpl = new ClepPortalWebServiceClientImpl();
				String responseXML;
	
				// Check flag to to skip delivery website authentication for development
				if ( ServerProperties.isSkipCollegePortalCall() || request.getSkipClepPortalCall()) {
					// Obtain the response template
					responseXML = getFinalStatusResponseTemplate();
				} else {
					
					// The institution code is filled in only when missing, and it is written back
					// to the caller's request.
					if(request.getClepDICode() == null) { 
						 SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
						 String instCode = siteInfoData.getInstitutionCode();
						 request.setClepDICode(instCode);
					}
					 String requestXML = ClepWSHelper.createFinalStatusRequestXML(request); 
					 Log.info("The finalStatus request object:\n" + requestXML);
	 
	
					// Post the request and get the response
					responseXML = wsImpl.finalStatus(request.getTicketID(), requestXML);
				}
				final FinalStatusPortalResponse portalResp = ClepWSHelper.getFinalStatusObjFromXML(responseXML);
				Log.info("XML response received from the CLEP final status call:\n" + portalResp.getXml());
	
				// Check error info
				if (portalResp.isError()) {
					response = new FinalStatusResponse(portalResp.getCompleteErrorInfo());
				} else {
					response = new FinalStatusResponse();
				}
			}
			else { 
				Log.info("CLEP FinalStatus call redirected to Lambda");
				Log.info("Invoked with:\n" + request);
				UnifyOathService authService = new UnifyOAuthCognitoServiceImpl();
				final   String token = authService.getToken("CLEP");
				if (token == null || token.length() <= 0) {
					Log.info("FinalStatus token is empty in #: ", request.getTicketID());
				}
				// Request type 5 is used for final status; the status and the candidate id are
				// sent along with it.
				PortalRequest lambdaReq = new PortalRequest(5 ,request.getTicketID(), request.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd(), request.getSkipClepPortalCall());
				if(request.getClepDICode() == null) { 
					 SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
					 String instCode = siteInfoData.getInstitutionCode();
					 request.setClepDICode(instCode);
				}
				lambdaReq.setClepDICode(request.getClepDICode());
				lambdaReq.setCognitoToken(token);
				lambdaReq.setCandidateID(request.getCandidateID());
				lambdaReq.setStatus(request.getStatus());
				Log.info("Final status candidateID={} status={}", lambdaReq.getCandidateID(), lambdaReq.getStatus());
				final PortalFinalStatusResponse portallambResp = (PortalFinalStatusResponse) serverLessClient
					.makePortalRequest(lambdaReq);
				Log.info("XML response received from the CLEP final status call:\n" + portallambResp.getXml());
				if (portallambResp.isError()) {
					response = new FinalStatusResponse(portallambResp.getCompleteErrorInfo());
				} else {
					response = new FinalStatusResponse();
				}
			}
			return response;
		} catch (Exception e) {
			Log.error("Error sending final status for clepticket=" + request.getTicketID(), e);
			throw new CacheServiceException(e.getMessage());
		}

	}

	/**
	 * This method cancels a particular generic CLEP ticket and inacts the
	 * ticket. Thereby the ticket is removes from the system.
	 * 
	 * @param request
	 *            Request object to cancel the ticket.
	 * @return Response information on how the cancellation of generic CLEP
	 *         ticket has been handled by the server.
	 * @throws Exception
	 *             On generation of any exceptions, the exception is thrown to
	 *             the calling method.
	 */
	public static CancelResponse clepCancelTicket(ClepRequest request) throws Exception {
		Log.info("Clep cancel ticket Invoked with:\n" + request);
		
		ClepPortalWebServiceClientImpl wsImpl = new ClepPortalWebServiceClientImpl();
		CancelResponse response;
		
		// The non-serverless path answers from the template when either the server-wide or the
		// per-request skip flag is set.
		if(!ServerProperties.isServerLessClepPortalCall()) {
			String responseXML;
	
			// Check flag to to skip delivery website authentication for development
			if (ServerProperties.isSkipCollegePortalCall() || request.getSkipClepPortalCall()) {
				// Obtain the response template
				responseXML = getCancelResponseTemplate();
			} else {
	
				// Create the request docuemnt
				if(request.getClepDICode() == null) { 
					 SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
					 String instCode = siteInfoData.getInstitutionCode();
					 request.setClepDICode(instCode);
				}
				final String requestXML = ClepWSHelper.createCancelRequestXML(request);
				Log.info("The cancellation request object:\n" + requestXML);
	
				// Post the request to be cancelled and get the response
				responseXML = wsImpl.cancel(request.getTicketID(), requestXML);
			}
	
	
			final CancelPortalResponse portalResp = ClepWSHelper.getCancelObjFromXML(responseXML);
			Log.info("XML response received from the CLEP cancellation call:\n" + portalResp.getXml());
	
			// Check error info
			
			if (portalResp.isError()) {
				response = new CancelResponse(portalResp.getCompleteErrorInfo());
			} else {
				// A successful cancel passes the portal's links back to the caller.
				response = new CancelResponse(portalResp.getLinks());
			}
		}
		else {
			Log.info("CLEP Cancel call redirected to Lambda");
			UnifyOathService authService = new UnifyOAuthCognitoServiceImpl();
			String token = authService.getToken("CLEP");
			if (token == null || token.length() <= 0) {
				Log.info("clepCancelTicket() token is empty in #: ", request.getTicketID());
			}
			PortalRequest lambdaReq = new PortalRequest(2 ,request.getTicketID(), request.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd(), request.getSkipClepPortalCall());
			
			lambdaReq.setCognitoToken(token);
			lambdaReq.setClepDICode(request.getClepDICode());
			lambdaReq.setCandidateID(request.getCandidateID());
			lambdaReq.setCognitoToken(token);
			// The appointment is removed only for tickets that are neither round trip nor rejected
			// under the CLEP policy.
			lambdaReq.setRemoveAppt(!request.isRoundTripTestInd() && !request.isRejectedClepPolicy());
			Log.info("CLEP Cancel call - setRemoveAppt={}", lambdaReq.isRemoveAppt());
			// The institution code is looked up only when the request did not carry one.
			if(lambdaReq.getClepDICode() == null) { 
				 SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
				 String instCode = siteInfoData.getInstitutionCode();
				 lambdaReq.setClepDICode(instCode);
			}
			PortalCancelResponse cancelResp = (PortalCancelResponse) serverLessClient
					.makePortalRequest(lambdaReq);
			Log.info("XML response received from the CLEP cancellation call:\n" + cancelResp.isError());
		
			if (cancelResp.isError()) {
				response = new CancelResponse(cancelResp.getCompleteErrorInfo());
			} else {
				response = new CancelResponse(cancelResp.getLinks());
			}
		}
		return response;
	}

	/**
	 * Reads in the ClepCancelResponseTemplate.
	 * 
	 * @return Reads in the template response for test purposes
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getCancelResponseTemplate() throws Exception {
		StringBuffer xml = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator
				+ "properties" + File.separator + "ClepCancelResponseTemplate.xml"));

		// Load the response xml prepared already.
		String line;
		while ((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}

		reader.close();

		return xml.toString();
	}

	public static boolean isClepRPSite(final String siteCode) {
		// A null siteCode throws NullPointerException. The match ignores case against both the
		// regular and the PPV RP site codes.
		if (siteCode.equalsIgnoreCase(ServerProperties.getRPClepRegularSiteCode())
				|| siteCode.equalsIgnoreCase(ServerProperties.getRPClepPPVSiteCode())) {
			return true;
		}

		return false;
	}

	/**
	 * Reads in the ClepFinalStatusResponseTemplate.
	 * 
	 * @return Reads in the template response for test purposes
	 * @throws Exception
	 *             Java.io.IOException ;
	 */
	private static String getFinalStatusResponseTemplate() throws Exception {
		StringBuffer xml = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator
				+ "properties" + File.separator + "ClepFinalStatusResponseTemplate.xml"));

		// Load the response xml prepared already.
		String line;
		while ((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}

		reader.close();

		return xml.toString();
	}
	
	
	/**
	 * Performs the RP check-in through the serverless portal service and
	 * builds the RegData & ClepExtraRegData from its response.
	 */
	public static RPCheckinResponse makeCheckinPortalCall(final ClepRPRequest request,  final String token ) throws Exception { 
		
		RPCheckinResponse resp = null;
		// Request type 4 is the RP check-in call. No last name is sent, and the skip flag comes
		// only from the server-wide property, not from the request.
		PortalRequest req= new PortalRequest(4 ,request.getTicketID(), null, request.getTestCenterCode(), request.isRoundTripTestInd());
		req.setSkipClepPortalCall(ServerProperties.isSkipCollegePortalCall());
		req.setCognitoToken(token); 
		SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin()
				.getSiteInfoData(request.getTestCenterCode());
		String instCode = siteInfoData.getInstitutionCode();
		req.setClepDICode(instCode);
		req.setPassword(request.getPassword());
		req.setTestCenterCode(request.getTestCenterCode());
		final PortalRPCheckinResponse portalResp = (PortalRPCheckinResponse) serverLessClient
		.makePortalRequest(req);

		//Check error info 
		if (portalResp.isError()) {
			Log.info("Error response object received from the CLEP portal:\n{}", portalResp.getXmlloggingStr());
			return new RPCheckinResponse(portalResp.getCompleteErrorInfo());
		}
		else { 

			// The appointment number comes from the serverless response; none is generated or
			// looked up locally.
			final RegData regData = getRegData(request, siteInfoData,  portalResp.getFirstName(),  portalResp.getMiddleInitial(),  portalResp.getLastName(),  portalResp.getAdaList(),  portalResp.getAppointmentNumber());

			try {
				String pkgID = null;
				if (request.isRoundTripTestInd()) {
					// Get unified code for round trip exam
					pkgID = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + portalResp.getExamCode() + "UNF", regData);
				} else {
					pkgID = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + portalResp.getExamCode(), regData);
				}
				// The lookup only checks that a package mapping exists; the raw exam code is
				// stored as the package code.
				regData.setTestPackageCode(portalResp.getExamCode());

			} catch (Exception e) {

				// Attempt to cancel the testticket and return client error
				if(!request.isRoundTripTestInd()) { 
					// Cancel the ticket since mapping does not exist
					final ClepRequest cancelReq = new ClepRequest(null, portalResp.getTicketId(),
							portalResp.getLastName(), request.getTestCenterCode(), request.isRoundTripTestInd());
					cancelReq.setCandidateID(portalResp.getCandidateId());
					clepCancelTicket(cancelReq);
				}
				Log.error("No package mapping exists for '{}'", portalResp.getExamCode());
				final String errorMsg = String.format(
						"The test, '%s', indicated by this ticket is not available on the IAS server.",
						portalResp.getExamCode());
				final String err =  ClepWSHelper.createErrorResponse("412", errorMsg, "The ticket has been cancelled."); 
				final CompleteErrorInfo einfo = ClepWSHelper.getCompleteErrorInfo(err);
				// The synthetic 412 error replaces the error info on the response object so a
				// single error path is returned.
				portalResp.setCompleteErrorInfo(einfo);
				return new RPCheckinResponse(portalResp.getCompleteErrorInfo());
			}
	
			final ClepExtraRegData cerd = getExtraRegData(instCode, portalResp);  
			Log.info("Regdata and CLepExRegData successfully set to response for ticket={}",  req.getTicketID());

			resp = new RPCheckinResponse(regData, cerd); 
		}
		return resp; 
	}
	
	/**
	 * An exam code with no name mapping is stored with the name "DEMO" rather than failing the
	 * check-in.
	 */
	private static ClepExtraRegData getExtraRegData(String instCode, PortalCheckinResponse portalResp) { 
		final ClepExtraRegData cerd = new ClepExtraRegData();
		cerd.setBestKnownLanguage(portalResp.getBestKnownLanguage());
		cerd.setCLEPTestCenterCode(instCode);
		cerd.setCandidateID(portalResp.getCandidateId());
		cerd.setPrimaryPhone(portalResp.getCompletePrimaryPhoneInfo());
		cerd.setCurrentEducationLevel(portalResp.getCurrentEducationLevel());
		cerd.setDob(portalResp.getDob());
		cerd.setEmailAddress(portalResp.getEmailAddress());
		cerd.setEthnicity(portalResp.getEthnicityCode());
		cerd.setExamCode(portalResp.getExamCode());

		String examName;
		try {
			examName = getExamName(portalResp.getExamCode());
		} catch (Exception e) {
			Log.info("No exam name mapping exists for:{}. Setting to Demo Exam", portalResp.getExamCode());
			examName = "DEMO";
		}
		// Set the exam name
		cerd.setExamName(examName);

		cerd.setFundingCode(portalResp.getFundingCode());
		cerd.setGender(portalResp.getGenderCode());
		cerd.setHighestSchoolYearCompleted(portalResp.getHighestSchoolYearCompleted());
		cerd.setHomeSchooledInd(portalResp.isHomeSchooled());
		cerd.setLinks(portalResp.getLinks());
		cerd.setCompleteAddress(portalResp.getCompleteMailingAddress());
		cerd.setMilitaryInfo(portalResp.getMilitaryInfo());
		cerd.setMilitaryOrFundingStatusCode(portalResp.getMiltaryOrFundingStatus());
		cerd.setScoreRecipients(portalResp.getScoreRecipientInfo());
		cerd.setScoreSuppressionCode(portalResp.getScoreSuppressionCode());
		cerd.setSecondaryPhone(portalResp.getCompleteSecondaryPhoneInfo());
		cerd.setSsn(portalResp.getSsn());
		cerd.setSurveyQuestions(portalResp.getSurveyResponses());
		cerd.setTicketId(portalResp.getTicketId());
		cerd.setOriginalTicketId(portalResp.getOriginalTicketId());
		cerd.setAgreedToExamTermsInd(portalResp.isAgreedToExamTerms());
		cerd.setRoundTripTestInd(portalResp.isRoundTrip());
		cerd.setVARPlan(portalResp.isVarPlan());
		return cerd;
	}
}

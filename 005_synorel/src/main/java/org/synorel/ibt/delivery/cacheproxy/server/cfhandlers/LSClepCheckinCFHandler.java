/*
 * Turns a check-in instruction into a candidate record that can be delivered. It looks up the
 * site's institution code and builds the check-in request XML. It then either sends that XML to
 * the portal's check-in service or, when the server setting or the request flag says to skip the
 * call, fills a template response with the request's last name, ticket ID and round-trip flag. An
 * error in the parsed response ends the call with an error CheckinResponse. Otherwise the response
 * is copied into a candidate, which also carries RegData XML (test taker and test centre) and
 * ClepExtraRegData XML (the remaining portal fields). If the test package lookup or the XML
 * conversion fails, the ticket is cancelled at the portal unless the request is round-trip, and an
 * error response with code 412 is returned.
 */
package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.synorel.ibt.delivery.admin.common.ClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.clep.CheckinPortalResponse;
import org.synorel.ibt.delivery.admin.common.clep.CheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepRequest;
import org.synorel.ibt.delivery.admin.common.clep.ClepResponse;
import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.admin.common.clep.DantesMilitaryInfo;
import org.synorel.ibt.delivery.localserver.common.instruction.LSClepCheckin;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.clep.ClepPortalWebServiceClientImpl;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Catalyst framework handler that will handle a LSClepCheckin instruction and will send back
 * a CheckinResponse
 */

public class LSClepCheckinCFHandler extends AbstractAdminCFHandler {
	/**
	 * Supplied by the reflective dispatcher; generateRoundTripId also reads its request's skip
	 * flag.
	 */
	private LSClepCheckin instruction;
	private static final Logger logger = LoggerFactory.getLogger(LSClepCheckinCFHandler.class);
	/**
	 * Exam-code lookup tables. Each is null until its first lookup and is then shared by every
	 * instance for the life of the class.
	 */
	private static Properties examNameProperties;
	private static Properties functionCodeProperties;

    public LSClepCheckinCFHandler(LSClepCheckin instruction) {
    	this.instruction = instruction;
    }

	@Override
	public ClepResponse processRequest() throws Exception {
		logger.info("Invoked with:\n{}", this.instruction.toString());

		// The request is changed in place: the institution code is set below, and on a
		// package-mapping failure the candidate ID is set too, before the same object is used to
		// build the cancel XML.
		ClepRequest request = instruction.getRequest();
		
		//Find the site institution code
		SiteInfoData siteInfoData = ServerUtility.getResult1AccessAdmin().getSiteInfoData(request.getTestCenterCode());
		// This code is reused later as the CLEP test centre code in the extra registration data.
		String instutionCode = siteInfoData.getInstitutionCode();

		//set site institution code in the clep request
		request.setClepDICode(instutionCode);
		
		//generate the XML request object and submit it if we are not in demo mode
		String xmlResponse = null;
		
		//We only call the CLEP SOAP service if
		//a) the server is not configured to skip calling the CLEP SOAP AND
		//b) the request is not quick launch kind
		String xmlRequest = ClepWSHelper.createCheckinRequestXML(request);
		// The request XML is built and logged even when the portal call is skipped; in that case
		// it is never sent.
		logger.info("The check-in request object:\n{}", xmlRequest);
		
		ClepPortalWebServiceClientImpl clepIntf = new ClepPortalWebServiceClientImpl();
		logger.info("Skip CLEP Portal call:" + ServerProperties.isSkipCollegePortalCall());
		// Only when both the server setting and the request flag are false is the portal
		// contacted.
		if (!ServerProperties.isSkipCollegePortalCall() && 
				!request.getSkipClepPortalCall()) {
			//invoke the CLEP check-in web service
			xmlResponse = clepIntf.checkin(request.getTicketID(), xmlRequest);
		} else {
			// replaceAll swaps every occurrence of each placeholder in the template for the
			// matching request value.
			xmlResponse = loadCheckinTemplate();
			xmlResponse = xmlResponse.replaceAll("LAST_NAME", request.getLastName());
			xmlResponse = xmlResponse.replaceAll("TICKET_ID", request.getTicketID());
			// The round-trip indicator becomes "Y" or "N" in the canned response.
			xmlResponse = xmlResponse.replaceAll("ROUND_TRIP", 
					(request.isRoundTripTestInd()?"Y":"N"));
		}
		
		
		//get the candidate info object from the response XML
		CheckinPortalResponse checkinObj =
			ClepWSHelper.getCheckinObjFromXML(xmlResponse);

		// Returns early, so no candidate, appointment number or registration data is built for a
		// portal error.
		if (checkinObj.isError()) {
			logger.warn("Error response object received from the CLEP portal:\n{}", checkinObj.getXml());
			return new CheckinResponse(checkinObj.getCompleteErrorInfo());
		}
		
		logger.info("Valid checkinInfo object received from the CLEP portal:\n{}", checkinObj.getXml());


		//We can now construct the STN candidate object
        String apptNum = ServerUtility.getResult1AccessUtilities()
        			  .findLastUnusedAppointment(request.getTicketID(),
        					  "CLI");
        // The appointment number defaults to the last unused appointment for this ticket under
        // "CLI". A round-trip response replaces it with a newly generated ID, for example
        // "RND0000000000042".
        if (checkinObj.isRoundTrip()) {
            apptNum= generateRoundTripId();
        }

		    // Despite its name, this formatter parses the date of birth, which must be in yyyyMMdd
		    // form such as "19850314". A value that does not parse throws a ParseException out of
		    // processRequest.
		    SimpleDateFormat genderFormatter = new SimpleDateFormat("yyyyMMdd");
		    String dobStr = checkinObj.getDob();
		    String dob = STNCandidate.FORMATTER_DATE_OF_BIRTH.format(genderFormatter.parse(dobStr));
		    STNCandidate cand = null;
		    
		    // This checks only the request flag, not the server setting. If the server skips the
		    // call but the request does not, a regular STNCandidate is still built from the
		    // template response. Quick-launch candidates get the fixed first name "QuickLaunch".
		    if (!request.getSkipClepPortalCall()) {
			    cand = new STNCandidate(apptNum,
		                "CLI",
		                request.getProgAdmin().getProgramAdminKey(),
		                request.getCheckinTime().getTime(),
		                checkinObj.getFirstName(),
		                request.getLastName(),
		                dob);
		    } else {
		    	cand = new ClepQuickLaunchCandidate(apptNum,
		                "CLI",
		                request.getProgAdmin().getProgramAdminKey(),
		                request.getCheckinTime().getTime(),
		                "QuickLaunch",
		                request.getLastName(),
		                dob);
		    }
		    
            cand.setDateOfBirth(dob);
			cand.setEmail1(checkinObj.getEmailAddress());
			cand.setGender(checkinObj.getGender());

			cand.setMiddleName(checkinObj.getMiddleInitial());
			cand.setSsn(checkinObj.getSsn());

			//set the time zone name and Id fields in the candidate
			cand.setTimeZone(request.getCheckinTime().getTimeZone().getDisplayName());
			cand.setTimeZoneId(request.getCheckinTime().getTimeZone().getID());

			// The Dantes flag is set whenever military info is present. The ID-required flag
			// starts as true and becomes false only when the trimmed status is "2" and the trimmed
			// category is one of the five listed codes. For example, " 2 " with "0503" gives
			// false, "2" with "0505" gives true, and "1" gives true whatever the category.
			if (checkinObj.getMilitaryInfo() != null) {
		    	//set the dantes flag
		    	cand.setDanteIndicator(true);
		    	
		    	//now set the DanteIdRequired flag in the candidate
		    	/*Dantes Id is not required when the military or funding status
		    	  is 2 and the funded civilian category is one of
		    	  0501, 0502, 0503, 0504 or 0508
				*/

		        boolean isDantesIdRequired = true;
		        DantesMilitaryInfo militaryInfo = checkinObj.getMilitaryInfo();
		        String programCode = checkinObj.getMiltaryOrFundingStatus();
		        if (programCode!= null && programCode.trim().equals("2")) {
		            String dantesClepStatusCode = militaryInfo.getFundedCivilianCategory();
		            if (dantesClepStatusCode != null) {
		                if (dantesClepStatusCode.trim().equals("0501") ||
		                    dantesClepStatusCode.trim().equals("0502") ||
		                    dantesClepStatusCode.trim().equals("0503") ||
		                    dantesClepStatusCode.trim().equals("0504") ||
		                    dantesClepStatusCode.trim().equals("0508")) {
		                    	isDantesIdRequired = false;
		                }
		            }
		        }

	            cand.setDanteIdRequired(isDantesIdRequired);
		    }
			
		    // The address is copied only when the portal supplied one; otherwise the candidate's
		    // address fields are left as the constructor set them.
		    if (checkinObj.getCompleteMailingAddress() != null) {
				cand.setAddress1(checkinObj.getCompleteMailingAddress().getStreetAddress1());
				cand.setAddress2(checkinObj.getCompleteMailingAddress().getStreetAddress2());
				cand.setAddress3(checkinObj.getCompleteMailingAddress().getStreetAddress3());
				cand.setCity(checkinObj.getCompleteMailingAddress().getCity());
				cand.setCountry(checkinObj.getCompleteMailingAddress().getCountryName());
				cand.setState(checkinObj.getCompleteMailingAddress().getStateProvince());
				cand.setZipCode(checkinObj.getCompleteMailingAddress().getZipCode());
		    }
			
			// The phone number is stored as the NDC and the local number joined by a dot, so "212"
			// and "5551234" give "212.5551234".
			if (checkinObj.getCompletePrimaryPhoneInfo() != null) {
				cand.setTelephone1(checkinObj.getCompletePrimaryPhoneInfo().getNdc() +
        		"." +
        		checkinObj.getCompletePrimaryPhoneInfo().getLocalNumber());
			}
	        if (checkinObj.getCompleteSecondaryPhoneInfo() != null) {
				cand.setTelephone2(checkinObj.getCompleteSecondaryPhoneInfo().getNdc() +
				"." +
				checkinObj.getCompleteSecondaryPhoneInfo().getLocalNumber());
	        }

			//set list of CLEP college recipients
			cand.setScoreRecipientInfo(checkinObj.getScoreRecipientInfo());

			//set the CLEP score suppression code
			String scoreSuppressionCode = checkinObj.getScoreSuppressionCode();
			// A missing or non-numeric code, including null (parseInt throws
			// NumberFormatException), falls back to 0. For example, "3" gives 3 and "" gives 0.
			try {
				cand.setScoreSuppressCode(Integer.parseInt(scoreSuppressionCode));
			} catch (Exception e) {
				//set the value to default value of '0' if no valid value found
				logger.info("Error parsing score suppress code:{}. Setting to 0.", scoreSuppressionCode);
				cand.setScoreSuppressCode(0);
			}
			
			//set the functioncode
			try {
				// Any failure, including a properties file that cannot be read, leaves the raw
				// exam code as the function code.
				cand.setFunctionCode(getFunctionCode(checkinObj.getExamCode()));
			} catch (Exception e) {
				logger.warn("Unable to get the function code, defaulting to exam code:{}", checkinObj.getExamCode());
				cand.setFunctionCode(checkinObj.getExamCode());
			}

			//set the STN test name
			String testName = null;
			try {
				// The same name, or the "DEMO" fallback, is stored both on the candidate and in
				// the extra registration data below.
				testName = getExamName(checkinObj.getExamCode());
			} catch (Exception e) {
				logger.info("No exam name mapping exists for:{}. Setting to Demo Exam", checkinObj.getExamCode());
				testName = "DEMO";
			}

			cand.setStnTestName(testName);
			
			//construct the RegData object
			RegData regData = new RegData();
            // The registration data reuses the appointment number chosen above, so a round-trip ID
            // appears in both records.
            regData.setAppointmentId(cand.getApptNum());
            regData.setAdminDate(request.getCheckinTime());
            
            RegData.PersonName name = new RegData.PersonName();
            name.setFirstName(cand.getFirstName());
            name.setMiddleName(cand.getMiddleName());
            name.setLastName(cand.getLastName());
            regData.setTestTakerName(name);
	            
			// "N/A" placeholders, which the site data below overwrites when siteInfoData is
			// present.
			RegData.TestCenterType testCenter = new RegData.TestCenterType();
            testCenter.setAddress(new String[] {"N/A"});
            testCenter.setCity("N/A");
            testCenter.setName("N/A");
            testCenter.setCountryCode("N/A");
	            
			//set the other details
			cand.setStnCandidateId(checkinObj.getCandidateId());
			cand.setRoundTrip(checkinObj.isRoundTrip());
			cand.setClepTokenId(checkinObj.getTicketId());

            // State and postal code are set only from the site data, so they have no "N/A"
            // default.
            if(siteInfoData != null) {
                testCenter.setAddress(new String[] {
                		siteInfoData.getStreetAdd1(),
                		siteInfoData.getStreetAdd2(),
                		siteInfoData.getStreetAdd3()
                });
                testCenter.setCity(siteInfoData.getCity());
                testCenter.setStateProvince(siteInfoData.getState());
                testCenter.setName(siteInfoData.getSiteName());
                testCenter.setCountryCode(siteInfoData.getCountry());
                testCenter.setPostalCode(siteInfoData.getZipCode());
            }
            // The site type is always "clep", and the centre code comes from the request, not from
            // the site data.
            testCenter.setSiteType("clep");
            testCenter.setTestCenterCode(request.getTestCenterCode());
            regData.setTestCenter(testCenter);
            regData.setRegistrationSystemId(cand.getRegSysId());
            regData.setDeliveryGroupId("NA"); // Not applicable for this delivery

            // Mostly raw portal values: for example, the date of birth keeps its yyyyMMdd form and
            // the gender uses getGenderCode, unlike the reformatted values on the candidate.
            ClepExtraRegData extraRegData = new ClepExtraRegData();

            //set fields in extraRegData
            extraRegData.setBestKnownLanguage(checkinObj.getBestKnownLanguage());

            extraRegData.setCLEPTestCenterCode(instutionCode);
            extraRegData.setCandidateID(checkinObj.getCandidateId());
            extraRegData.setPrimaryPhone(checkinObj.getCompletePrimaryPhoneInfo());
            extraRegData.setCurrentEducationLevel(checkinObj.getCurrentEducationLevel());
            extraRegData.setDob(checkinObj.getDob());
            extraRegData.setEmailAddress(checkinObj.getEmailAddress());
            extraRegData.setEthnicity(checkinObj.getEthnicityCode());
            extraRegData.setExamCode(checkinObj.getExamCode());
            extraRegData.setExamName(testName);
            extraRegData.setFundingCode(checkinObj.getFundingCode());
            extraRegData.setGender(checkinObj.getGenderCode());
            extraRegData.setHighestSchoolYearCompleted(checkinObj.getHighestSchoolYearCompleted());
            extraRegData.setHomeSchooledInd(checkinObj.isHomeSchooled());
            extraRegData.setLinks(checkinObj.getLinks());
            extraRegData.setCompleteAddress(checkinObj.getCompleteMailingAddress());
            extraRegData.setMilitaryInfo(checkinObj.getMilitaryInfo());
            extraRegData.setMilitaryOrFundingStatusCode(checkinObj.getMiltaryOrFundingStatus());
            extraRegData.setScoreRecipients(checkinObj.getScoreRecipientInfo());
            extraRegData.setScoreSuppressionCode(checkinObj.getScoreSuppressionCode());
            extraRegData.setSecondaryPhone(checkinObj.getCompleteSecondaryPhoneInfo());
            extraRegData.setSsn(checkinObj.getSsn());
            extraRegData.setSurveyQuestions(checkinObj.getSurveyResponses());
            extraRegData.setTicketId(checkinObj.getTicketId());
            extraRegData.setOriginalTicketId(checkinObj.getOriginalTicketId());
            extraRegData.setAgreedToExamTermsInd(checkinObj.isAgreedToExamTerms());
            extraRegData.setRoundTripTestInd(checkinObj.isRoundTrip());
            extraRegData.setVARPlan(checkinObj.isVARPlan());

            try{
                // The lookup key is "CLI:" plus the exam code; exam code "ABC" gives "CLI:ABC".
                // The package code has to be set before regData is serialised so that it appears
                // in the stored XML.
                String globalTestCode = TestCodeMapCache.getInstance().lookupTestCode("CLI:" + checkinObj.getExamCode(), regData);
                regData.setTestPackageCode(globalTestCode);
                
				cand.setRegDataXML(ServerUtility.toXML(regData));
				cand.setExtraRegDataXML(ServerUtility.toXML(extraRegData));
            }
            catch(Exception e){
            	// The candidate ID is set on the request before the cancel XML is built. The
            	// cancel reply is ignored, but if the cancel call throws, that exception leaves
            	// processRequest and no 412 response is returned.
            	if (!request.isRoundTripTestInd()) {
					//the CLEP checkin operation succeeded
		            request.setCandidateID(checkinObj.getCandidateId());
		            String cancelRequest = ClepWSHelper.createCancelRequestXML(request);
	                clepIntf.cancel(request.getTicketID(),
	                        cancelRequest);
            	}
                logger.error("No package mapping exists for '{}'", checkinObj.getExamCode());
                // The error response is built as XML and parsed back, which gives error info in
                // the same form as an error returned by the portal.
                xmlResponse = ClepWSHelper.createErrorResponse("412",
					      String.format("The test, '%s', indicated by this ticket is not available on the IAS server.", 
                	checkinObj.getExamCode()),
                "The ticket has been cancelled.");
                checkinObj = ClepWSHelper.getCheckinObjFromXML(xmlResponse);
                return new CheckinResponse(checkinObj.getCompleteErrorInfo());
            }

		return new CheckinResponse(cand);
	}
	
	/**
	 * Takes the next sequence number, which must be positive. Zero, a negative value or any
	 * Throwable is logged and rethrown as a plain Exception that carries only the message. The
	 * number is left-padded with zeros to 13 digits and then prefixed with "QL0" when the request
	 * skips the portal, or "RND" otherwise. For example, 42 gives "RND0000000000042". Numbers
	 * longer than 13 digits are not padded.
	 */
	private String generateRoundTripId() throws Exception {
        int roundTripId ;
        try{
			roundTripId = ServerUtility.getResult1AccessRegistration().getQuickLaunchNextSeqNumber();
        	if (roundTripId <= 0) {        			
        		String msg = "LSClepCheckinCFHandler : " + "Invalid NEXTVAL when fetching from oracle : " + roundTripId;
        		throw new Exception(msg);
        	}
        }catch(Throwable e1){
        	logger.error("Error while generating Id for round trip", e1);
        	throw new Exception(e1.getMessage());
        }
        String roundTripIdS;
        roundTripIdS = "" + roundTripId;
        while(roundTripIdS.length() < 13 )
        {
        	roundTripIdS = "0" + roundTripIdS;
        }

        if (instruction.getRequest().getSkipClepPortalCall()) {
        	roundTripIdS = "QL0" + roundTripIdS;
        } else {
        	roundTripIdS = "RND" + roundTripIdS;
        }
        return roundTripIdS;
	}
	
	/**
	 * Loads clep.examname.properties on first use. The field is assigned before load, so once set
	 * it is not loaded again even if that load threw. A code with no mapping throws, and
	 * processRequest turns that into "DEMO".
	 */
	public static String getExamName(String examCode) throws Exception {
		String examName = null;
		if (examNameProperties == null) {
			examNameProperties = new Properties();
			examNameProperties.load(new FileInputStream(System.getProperty("jboss.ibt.conf.dir") +
					File.separator + "properties" + File.separator + "clep.examname.properties"));
		}
		logger.info("Exam Code from the response:{}", examCode);
		examName = examNameProperties.getProperty(examCode);
		logger.info("Exam name from the properties file:{}", examName);
		if (examName == null) {
			throw new Exception("Cannot map the exam code to a valid exam name. Cannot find exam name for exam code '"
					+ examCode + "' in clep.properties");
		}

		return examName;
	}

	/**
	 * Works like getExamName but uses clep.functioncode.properties. A missing mapping throws, and
	 * processRequest then falls back to the raw exam code.
	 */
	private String getFunctionCode(String examCode) throws Exception {
		String functionCode = null;
		if (functionCodeProperties == null) {
			functionCodeProperties = new Properties();
			functionCodeProperties.load(new FileInputStream(System
					.getProperty("jboss.ibt.conf.dir")
					+ File.separator + "properties" + File.separator + "clep.functioncode.properties"));
		}
		logger.info("Exam code from the response:{}", examCode);
		functionCode = functionCodeProperties.getProperty(examCode);
		logger.info("FunctionCode from the properties file:{}", functionCode);
		if (functionCode == null) {
			throw new Exception(
					"Cannot map the exam code to a valid functionCode. Cannot find exam name for exam code '"
							+ examCode + "' in clep.properties");
		}

		return functionCode;
	}

	/**
	 * Reads ClepCheckinResponseTemplate.xml from the configuration properties folder line by line,
	 * re-adding "\n" after each line. Its LAST_NAME, TICKET_ID and ROUND_TRIP placeholders are
	 * replaced by processRequest.
	 */
	private String loadCheckinTemplate() throws Exception {
		StringBuffer templateBuffer = new StringBuffer();
		
		BufferedReader reader = new BufferedReader(
				new FileReader(System.getProperty("jboss.ibt.conf.dir") + File.separator +
				"properties" + File.separator + "ClepCheckinResponseTemplate.xml"));
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			templateBuffer.append(line);
			templateBuffer.append("\n");
		}
		
		reader.close();
		
		return templateBuffer.toString();
	}
}

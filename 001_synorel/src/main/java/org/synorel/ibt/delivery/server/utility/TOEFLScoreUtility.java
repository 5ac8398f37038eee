/*
 * Decides whether an appointment is a TOEFL practice appointment, and sends an essay response to
 * the ACRES scoring service on a background thread, storing the request and its result through
 * GPOScoreService. startAcresScore builds an ACRES request from the essay text, server properties
 * and an eight-character slice of the component id. Blank text is saved at once as a finished zero
 * score. Other text is saved with status NEW, sent to ACRES, and saved again with the score, a
 * zero score or an error status. All of this runs inside the thread, so callers such as
 * createAcresScores return before any score exists.
 */
package org.synorel.ibt.delivery.server.utility;

import java.util.Base64;

import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.cloud.services.gpo.dto.GPOERaterRequestDto;
import org.synorel.ibt2.cloud.services.gpo.score.service.GPOScoreService;
import org.synorel.ibt2.cloud.services.rds.domain.GPOERaterRequestEntity;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.ext.dto.acres.GetAcresEssayResponsesRequest;
import org.synorel.ibt2.ext.dto.acres.GetAcresEssayScoreRequest;
import org.synorel.ibt2.ext.dto.acres.GetAcresEssayScoreResponse;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to for TOEFL GPO items.
 */

public class TOEFLScoreUtility {
	
	/** logger instance **/
	private static final Logger logger = LoggerFactory.getLogger(TOEFLScoreUtility.class);

	/** ITEM_ARGUMENT constant **/
	public static final String ITEM_ARGUMENT = "Argument";
	
	/** ITEM_ISSUE constant **/
	public static final String ITEM_ISSUE = "Issue";
	
	/**
	 * Checks whether the appointment is a TOEFL practice appointment.
	 */
	public static boolean isATOEFLPracticeAppoinment(CandidateManagerProcessIF candidateManagerProcess) {

		// Starts false, so an appointment that fails both checks below is reported as not a
		// practice appointment.
		boolean toeflPracticeAppoinment = false;


		logger.info("isATOEFLPracticeAppoinment appointment id is {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());

		// True when the package type equals "TOEFL" ignoring case, or when the package id contains
		// "TELTPP" with matching case. The package type and package id must both be non-null, or a
		// NullPointerException escapes.
		if((candidateManagerProcess.getProcessData().getPackageAdminData().getPkgType()).equalsIgnoreCase("TOEFL") ||
				candidateManagerProcess.getTestAppointmentData().getPackageId().contains("TELTPP") ) {

			logger.info("isAPaidGPOAppoinment candidateManagerProcess.getTestAppointmentData().getPackageId(), packageId={}",candidateManagerProcess.getTestAppointmentData().getPackageId());

			toeflPracticeAppoinment = true;

		}

		logger.info("isATOEFLPracticeAppoinment toeflPracticeAppoinment={}",toeflPracticeAppoinment);

		return toeflPracticeAppoinment;

	}
	
	/**
	 * Starts ACRES scoring in a background thread; always returns true.
	 */

	public static boolean createAcresScores(ItemResponse itemResponse, CandidateManagerProcessIF candidateManagerProcess, 
			String componentId, String itemName) throws Exception  {

		logger.info("In createAcresScores appointment id is {} item name is {} ", candidateManagerProcess.getTestAppointmentData().getCandidateId(), itemName );

		// This only starts the scoring thread. The true result says nothing about the ACRES
		// outcome, and failures inside the thread are logged there rather than reaching this
		// caller.
		startAcresScore(itemResponse, candidateManagerProcess, componentId, itemName);

		return true;
	}

	/**
	 * Builds the tracking record stored for one essay: registrationId becomes the appointment id,
	 * the retry count starts at 0 and the running application version is stamped in, while every
	 * other value is copied from the arguments.
	 */
	private static GPOERaterRequestDto getGPOERaterRequestDto(String registrationId,String regSystemId, String itemId, String sectionId,
			final String eRaterReqS3Location, final String status, String responseLocation) {

		logger.debug("In getGPOERaterRequestDto registrationId={}, regSystemId={}, itemId={}, sectionId={}, eRaterReqS3Location={}, status={}, responseLocation={}", 
				registrationId,regSystemId,itemId,sectionId,eRaterReqS3Location,status,responseLocation );
		GPOERaterRequestDto gpoERaterRequestDto = new GPOERaterRequestDto();
		gpoERaterRequestDto.setAppCloudVersionCode(Ibt2ApplicationUtil.getApplicationVersion());
		gpoERaterRequestDto.setAppointmentId(registrationId);
		gpoERaterRequestDto.seteRaterRequestS3Location(eRaterReqS3Location);
		gpoERaterRequestDto.setItemId(itemId);
		gpoERaterRequestDto.setRegSystemId(regSystemId);
		gpoERaterRequestDto.setRetryCount(0);            
		gpoERaterRequestDto.setSectionNo(sectionId);
		gpoERaterRequestDto.setStatus(status);
		gpoERaterRequestDto.seteRaterResponseS3Location(responseLocation);
		return gpoERaterRequestDto;
	}

	/**
	 * itemResponse must be an EssayItemResponse and componentId must be at least 14 characters
	 * long, because the thread casts the one and takes substring(6, 14) of the other. Either
	 * failure is thrown inside the thread and does not reach the caller.
	 */
	public static void startAcresScore(ItemResponse itemResponse,CandidateManagerProcessIF candidateManagerProcess, String componentId, String itemName) {
		logger.info("In startAcresScore appointmentId={}, itemName={} ", candidateManagerProcess.getTestAppointmentData().getCandidateId(), itemName);
		Thread acresThread  = new Thread()
		{

			// runAcresScores reads and reassigns this field; inside run() a local variable of the
			// same name hides it.
			String responseLocation = "ACRES_RESPONSE";
			// Looked up when the thread object is built, on the calling thread, before start() is
			// called.
			GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
			public void run() 
			{
				logger.info("In startAcresScore run() appointmentid={},  item={} ", 
						candidateManagerProcess.getTestAppointmentData().getCandidateId(), itemName);
				GetAcresEssayScoreRequest getAcresEssayScoreRequest = new GetAcresEssayScoreRequest();
				GetAcresEssayResponsesRequest essayResponse = new GetAcresEssayResponsesRequest();
				// The request carries exactly one response entry, which is filled in below after
				// it has been added.
				getAcresEssayScoreRequest.getResponses().add(essayResponse);
				EssayItemResponse essayItemResponse = (EssayItemResponse) itemResponse;
				getAcresEssayScoreRequest.setClient_id(ServerProperties.getGPOAcresClientId());
				getAcresEssayScoreRequest.setService(ServerProperties.getGPOAcresScoringService());
				getAcresEssayScoreRequest.setClient_tag(ServerProperties.getGPOAcresPackageClientTag());
				// Base-64 is the default encoding: for example, the text "Hi" is sent as "SGk=".
				// getBytes() uses the platform default charset.
				essayResponse.setEncoding("base-64");
				/*The text is sent unencoded only when the property is set to "N".
				If it is not available, then it is always set to Base-64*/
				if(ServerProperties.getGPOAcresBase64Encoded()!=null && ServerProperties.getGPOAcresBase64Encoded().equalsIgnoreCase("N")) {
					essayResponse.setEncoding("none");
					essayResponse.setResponse_text(essayItemResponse.getCompleteText());

				} else
					if(essayItemResponse.getCompleteText()!=null) {
						essayResponse.setResponse_text( Base64.getEncoder().encodeToString(   essayItemResponse.getCompleteText().getBytes() ) );
					} else {
						// A null text stays null while the encoding still says base-64.
						essayResponse.setResponse_text(essayItemResponse.getCompleteText());
					}
				essayResponse.setResponse_id(candidateManagerProcess.getTestAppointmentData().getCandidateId());
				// The issue prompt id is the default and is kept for unrecognised item names.
				getAcresEssayScoreRequest.setItem_id(ServerProperties.getGPOAcresIssuePromptId());

				// Item names are matched ignoring case, so "ISSUE" and "issue" both pick the issue
				// prompt; any other name keeps the default prompt set above.
				if(( ITEM_ISSUE).equalsIgnoreCase(itemName)) {
					logger.info("Setting promptId for appointmentId={}, regSysId={}, itemId={}, itemName={} PromptId={} ", 
							candidateManagerProcess.getTestAppointmentData().getCandidateId(), 
							candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), componentId.substring(6, 14), 
							itemName, ServerProperties.getGPOAcresIssuePromptId());
					getAcresEssayScoreRequest.setItem_id(ServerProperties.getGPOAcresIssuePromptId());
				} else	if((ITEM_ARGUMENT).equalsIgnoreCase(itemName)) {
					logger.info("Setting promptId for appointmentId={}, regSysId={} itemId={} itemName={} PromptId={} ", 
							candidateManagerProcess.getTestAppointmentData().getCandidateId(), 
							candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), componentId.substring(6, 14), 
							itemName, ServerProperties.getGPOAcresArgumentPromptId());
					getAcresEssayScoreRequest.setItem_id(ServerProperties.getGPOAcresArgumentPromptId());
				}

				// Takes characters 6 through 13, so a componentId of "ABCDEF12345678XYZ" gives
				// "12345678". The same slice is used as the stored item id.
				getAcresEssayScoreRequest.setItem_acsn_id(componentId.substring(6, 14));

				String savedPath = "ACRES";
				String status = "NEW";
				String responseLocation = "ACRES_RESPONSE";
				GPOERaterRequestDto gpoAcresRequestDto = null;
				// The section number is fixed at "1" and the request location at "ACRES".
				// runAcresScores later reads the record back using these same appointment,
				// registration system, section and item values.
				gpoAcresRequestDto = getGPOERaterRequestDto(candidateManagerProcess.getProcessData().getCandidateId(), candidateManagerProcess.getProcessData().getRegistrationSystemId(), componentId.substring(6, 14), "1", savedPath, status, responseLocation);    	
				logger.info("In createERaterObjectInS3 Before creating the object in RDS appointmentData={}, regSystemId={}", 
						candidateManagerProcess.getProcessData().getCandidateId(), 
						candidateManagerProcess.getProcessData().getRegistrationSystemId() );
				// Text that is null, empty or only whitespace skips the ACRES call entirely.
				if(essayItemResponse.getCompleteText()!=null &&  !essayItemResponse.getCompleteText().trim().equals("")) {
					logger.info("essayItemResponse is not null, request object will be saved and calls the ACRES service",savedPath);
					try {
						
						 // The NEW record is saved before the service call so that runAcresScores
						 // can fetch it. If this save throws, the call is skipped and only log
						 // lines remain.
						 gpoScoreService.createERaterObject(gpoAcresRequestDto, getAcresEssayScoreRequest, savedPath);
						
						runAcresScores(getAcresEssayScoreRequest, gpoAcresRequestDto, gpoScoreService);
					}
					catch(Exception ex) {
						logger.error("Exception while saving data to the RDS", ex);
						logger.info("Error preapring the eRater request, failed at RDS -- appointment id={}",  candidateManagerProcess.getTestAppointmentData().getCandidateId());
					}
				}  // if the text is null then no need to call the ACRES service and ease out             	
				else {

					logger.info("essayItemResponse is null, request object is saved and no need to call the ACRES service",savedPath);
					status = "DONE";

					responseLocation = GPOERaterRequestEntity.NOT_ANSWERED_ACRES_ESSAY_RESPONSE;
					try {

						logger.info("In createERaterObjectInS3 savedPath={}", savedPath);
						// Unanswered essays are stored as finished, with raw score "0.0" and
						// rounded score "0", under the not-answered response location.
						gpoAcresRequestDto.setStatus("DONE");
						gpoAcresRequestDto.seteRaterResponseS3Location(responseLocation);
						gpoAcresRequestDto.seteRaterRawScore("0.0");
						gpoAcresRequestDto.seteRaterRoundScore("0");
						
						// Here the third argument is the not-answered location, whereas the NEW
						// save above passes "ACRES".
						gpoScoreService.createERaterObject(gpoAcresRequestDto, getAcresEssayScoreRequest, responseLocation);

						logger.info("runAcresScores gpoAcresRequestDtoThread appointmentId={}, regSystemId={}, status={}, acresRoundScore={}, acresRawScore={} ", 
								gpoAcresRequestDto.getAppointmentId(), gpoAcresRequestDto.getRegSystemId(),  gpoAcresRequestDto.getStatus(), 
								gpoAcresRequestDto.geteRaterRoundScore(), gpoAcresRequestDto.geteRaterRawScore() );

					}
					catch(Exception ex) {

						logger.error("Error preapring the eRater request -- appointment id={}",  candidateManagerProcess.getTestAppointmentData().getCandidateId());
					}
				}

			}	

			// Fetches the stored record, calls the ACRES REST client and writes the outcome onto
			// the fetched record. The save runs in a separate try, so it is attempted even after a
			// scoring failure; the method always returns true.
			private boolean runAcresScores(GetAcresEssayScoreRequest getAcresEssayScoreRequest, GPOERaterRequestDto gpoAcresRequestDto,
					GPOScoreService gpoScoreService) throws Exception {
				logger.info("runAcresScores");
				/**Start ACRES Rest clinet call**/

				GPOERaterRequestDto gpoAcresRequestDtoThread = null;
				try {
					
					GetAcresEssayScoreResponse getAcresEssayScoreResponse = null;
					
					// Looked up by appointment id, registration system id, section and item id,
					// matching the record that run() has just saved.
					gpoAcresRequestDtoThread = gpoScoreService.getERaterRequest(gpoAcresRequestDto.getAppointmentId(),
							gpoAcresRequestDto.getRegSystemId(), gpoAcresRequestDto.getSectionNo(), gpoAcresRequestDto.getItemId());

					getAcresEssayScoreResponse = NDCRestServiceLookUp.getAcresRestClientService().acresScores(getAcresEssayScoreRequest);

					/**End ACRES Rest clinet call**/

					gpoAcresRequestDtoThread.seteRaterResponseS3Location(responseLocation);

					// With no error, the scores come from the response unless an advisory
					// disqualifies them.
					if(getAcresEssayScoreResponse.getError()==null){

						boolean advisoryCausingError = false;
						if(null != getAcresEssayScoreResponse.getResponses().getAdvisories() &&
								getAcresEssayScoreResponse.getResponses().getAdvisories().size() > 0) {
							// The first advisory that parses to a positive integer sets the flag
							// and stops the loop. A non-integer code also sets the flag but the
							// loop continues, and 0 or negative codes are ignored. For example,
							// ["0","abc"] and ["0","4"] both set the flag, but ["0","-1"] does
							// not.
							for (String advisoryCode : getAcresEssayScoreResponse.getResponses().getAdvisories()) {
								try {
									int advisoryValue = Integer.parseInt(advisoryCode);
									if(advisoryValue > 0) {
										advisoryCausingError = true;
										logger.info("TPP appointmentId={}, advisoryCode={}", gpoAcresRequestDtoThread.getAppointmentId(), advisoryCode);
										break;
									}
								} catch(Exception e) {
									advisoryCausingError = true;
									logger.info("non-integer advisoryCode={}", advisoryCode);
								}
							}
						}

						logger.info("TPP appointmentId={}, advisoryCausingError={}", gpoAcresRequestDtoThread.getAppointmentId(), advisoryCausingError);
						
						// Flagged responses still end as DONE, but with zero scores in place of
						// the ACRES values.
						if(advisoryCausingError) {
							gpoAcresRequestDtoThread.seteRaterRawScore("0.0");
							gpoAcresRequestDtoThread.seteRaterRoundScore("0");
						} else {
							gpoAcresRequestDtoThread.seteRaterRawScore(getAcresEssayScoreResponse.getResponses().getScores().getRaw());
							gpoAcresRequestDtoThread.seteRaterRoundScore(getAcresEssayScoreResponse.getResponses().getScores().getRaw_trim_round());
						}
						
						gpoAcresRequestDtoThread.setStatus("DONE");
					}
					else{  

						/*Status is "ERROR" for all error codes EXCEPT those listed in
						 * ServerProperties.getAcresErrorCodesZeroScore(). For these error codes
						 * raw and round scores are set to "0.0" and "0" and status is set to DONE.
						 */
							
						if(getAcresEssayScoreResponse.getError() != null && getGarbledErrorStatus((int) getAcresEssayScoreResponse.getError().getError_code())){
							// Error codes found in the zero-score lookup finish as DONE with zero
							// scores; every other error code leaves the record marked ERROR.
							gpoAcresRequestDtoThread.seteRaterRawScore("0.0");
							gpoAcresRequestDtoThread.seteRaterRoundScore("0");
							gpoAcresRequestDtoThread.setStatus("DONE");
						}else{
							gpoAcresRequestDtoThread.setStatus("ERROR");
						}
						
						// The error code replaces the response location, so an error code of 7.0
						// is stored as "7". This assignment changes the thread's field.
						responseLocation = String.valueOf((int)getAcresEssayScoreResponse.getError().getError_code());
						gpoAcresRequestDtoThread.seteRaterResponseS3Location(responseLocation);
						
					}
				}
				catch(Exception e) {
					logger.error("getAcresEssayScoreResponse", e);
					// Any exception while fetching, calling or reading the response, such as a
					// missing scores object, marks the record ERROR.
					gpoAcresRequestDtoThread.setStatus("ERROR");

				}

				try {

					logger.info("In gpoERaterRequestDtoThread savedPath={}", gpoAcresRequestDtoThread.geteRaterRequestS3Location());
					
					// The third argument is the current response location: "ACRES_RESPONSE" on
					// success, or the error code string after an ACRES error.
					gpoScoreService.createERaterObject(gpoAcresRequestDtoThread, getAcresEssayScoreRequest, responseLocation);
				} catch(Exception ex) {
					logger.info("Error preapring the eRater request -- appointment id={}",  gpoAcresRequestDto.getAppointmentId());

				}

				logger.info("runAcresScores gpoAcresRequestDtoThread appointmentId={}, regSystemId={}, status={}, acresRoundScore={}, acresRawScore={} ", 
						gpoAcresRequestDtoThread.getAppointmentId(), gpoAcresRequestDtoThread.getRegSystemId(),  gpoAcresRequestDtoThread.getStatus(), 
						gpoAcresRequestDtoThread.geteRaterRoundScore(), gpoAcresRequestDtoThread.geteRaterRawScore() );


				return true;
			}

			// Returns true when the zero-score lookup in ServerProperties has a non-null entry for
			// the given error code.
			private boolean getGarbledErrorStatus(int errorCode) {
				boolean garbledError = false;

				if(ServerProperties.getAcresErrorCodesZeroScore().get(errorCode) != null) {
					garbledError = true;
				}				
				return garbledError;
			}
		};
		// The thread is started but not joined, so startAcresScore returns immediately.
		acresThread.start();

	}



}

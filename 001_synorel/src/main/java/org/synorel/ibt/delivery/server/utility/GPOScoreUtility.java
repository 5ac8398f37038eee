/*
 * Prepares and tracks the essay-scoring requests for paid GPO appointments, always under section
 * number "1". For each essay item, createERaterObjectInS3 builds an e-rater request from the
 * candidate's text and saves it to S3 under a per-item key. It then records it through
 * GPOScoreService and, if that returns true, queues it with createERaterMessageInSQS; a failure at
 * any of these three stages is recorded with its stage marker and rethrown. Once the stored
 * e-rater records for the appointment match the expected count, createEskmObjectInS3 saves one
 * combined eSKM request per appointment to S3 and records it. The two exists checks report whether
 * such records are found, and the paid check reads the package type.
 */
package org.synorel.ibt.delivery.server.utility;

import java.util.Base64;
import java.util.List;

import org.synorel.ibt.delivery.gpo.score.service.impl.GPOeSKMServiceUtil;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt2.cloud.common.service.S3PersistenceService;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.cloud.services.gpo.dto.GPOERaterRequestDto;
import org.synorel.ibt2.cloud.services.gpo.dto.GPOEskmRequestDto;
import org.synorel.ibt2.cloud.services.gpo.dto.Mode1GPOWritingSectionReqsDto;
import org.synorel.ibt2.cloud.services.gpo.score.service.GPOScoreService;
import org.synorel.ibt2.cloud.services.rds.domain.GPOERaterRequestEntity;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.ext.dto.erater.GetEraterEssayScoreRequest;
import org.synorel.ibt2.ext.dto.erater.getscorerequest.Request;
import org.synorel.ibt2.ext.eskm.client.dto.EskmEssayCombinedScoreServiceRequest;
import org.synorel.ibt2.extservices.rs.client.erater.ExtEraterUtils;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GPO score related utility
 *
 */
public class GPOScoreUtility {
    
    private static final Logger logger = LoggerFactory.getLogger(GPOScoreUtility.class);
    
    /**
     * Item names that select the e-rater prompt id in createERaterObjectInS3, compared ignoring
     * case; an item with any other name keeps whatever prompt id
     * ExtEraterUtils.getInitialEraterRequest gave the request.
     */
    public static final String ITEM_ARGUMENT = "Argument";
    public static final String ITEM_ISSUE = "Issue";
    
    
    /**
     * Function to check if the appointment is a GPO paid appointment
     * @param candidateManagerProcess
     * @return
     */
    public static boolean isAPaidGPOAppoinment(final CandidateManagerProcessIF candidateManagerProcess) {
        
        boolean paidGPOAppoinment = false;
        logger.info("isAPaidGPOAppoinment appointment id is {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
        // Compares the package type to "GPOPAID" ignoring case, so "gpopaid" also counts as paid.
        // The call is made on the package type itself, so a null type throws NullPointerException
        // rather than returning false.
        if (candidateManagerProcess.getProcessData().getPackageAdminData().getPkgType().equalsIgnoreCase("GPOPAID")) {
            paidGPOAppoinment = true;
        }
        logger.info("isAPaidGPOAppoinment paidGPOAppoinment is {}", paidGPOAppoinment);
        return paidGPOAppoinment;
    }
    
    
    /**
     * 
     * @param itemResponse
     * @param candidateManagerProcess
     * @param componentId
     * @param itemName
     * @return
     * @throws Exception
     */
    public static boolean createERaterObjectInS3(final ItemResponse itemResponse, final CandidateManagerProcessIF candidateManagerProcess, final String componentId, final String itemName) throws Exception {
        
        logger.info("In createERaterObjectInS3 appointment id is {} item name is {} ", candidateManagerProcess.getTestAppointmentData().getCandidateId(), itemName);
        
        boolean eRaterObjectInS3 = false;
        
        // These static methods have no injected fields, so each call looks the services up through
        // SpringServiceLookup.
        GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
        S3PersistenceService s3PersistenceService = SpringServiceLookup.getS3PersistenceService();
        
        GetEraterEssayScoreRequest getEraterEssayScoreRequest = new GetEraterEssayScoreRequest();
        final String s3FolderKey = ServerProperties.getGpoFolderPath();
        
        // Starts from the request ExtEraterUtils prepares; client id, base64 flag, prompt id,
        // client prompt id, client tag and essay text are then overwritten below.
        Request request = ExtEraterUtils.getInitialEraterRequest();
        // The cast requires the caller to pass an essay response; any other ItemResponse subtype
        // throws ClassCastException here, before anything is saved.
        EssayItemResponse essayItemResponse = (EssayItemResponse) itemResponse;
        
        request.setClientid(ServerProperties.getGPOERaterClientId());
        request.setBase64encoded(ServerProperties.getGPOERaterBase64Encoded());
        if (ITEM_ISSUE.equalsIgnoreCase(itemName)) {
            logger.info("Setting promptId for appointment id {}, regSysId {} itemId {} itemName {} PromptId {} " , candidateManagerProcess.getTestAppointmentData().getCandidateId(),
                    candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), componentId.substring(6, 14), itemName, ServerProperties.getGPOERaterIssuePromptId() );
            request.setPromptid(ServerProperties.getGPOERaterIssuePromptId());
        } else if (ITEM_ARGUMENT.equalsIgnoreCase(itemName)) {
            logger.info("Setting promptId for appointment id {}, regSysId {} itemId {} itemName {} PromptId {} " , candidateManagerProcess.getTestAppointmentData().getCandidateId(),
                    candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), componentId.substring(6, 14), itemName, ServerProperties.getGPOERaterArgumentPromptId() );
            request.setPromptid(ServerProperties.getGPOERaterArgumentPromptId());
        }
        
        // substring(6, 14) takes the eight characters at indexes 6 to 13 and throws
        // StringIndexOutOfBoundsException if componentId is shorter than 14 characters; for
        // "ABCDEF12345678" it yields "12345678". The same slice serves as the item id in the S3
        // key and in the stored record.
        request.setClientpromptid(componentId.substring(6, 14));
        // The tag joins registration system id and candidate id with an underscore, e.g. "R1" and
        // "C9" give "R1_C9".
        request.setClienttag(candidateManagerProcess.getProcessData().getRegistrationSystemId() + "_"
                + candidateManagerProcess.getProcessData().getCandidateId());
        // Non-null essay text is sent Base64 encoded from String.getBytes(), which uses the
        // platform default charset; a null text is passed through as null because the encoder
        // needs a value.
        if (essayItemResponse.getCompleteText() != null) {            
            request.setEssaytext(Base64.getEncoder().encodeToString(essayItemResponse.getCompleteText().getBytes()));
        } else {
            request.setEssaytext(essayItemResponse.getCompleteText());
        }
        
        getEraterEssayScoreRequest.setRequest(request);
        
        // With folder "gpo", registration system "R1", candidate "C9" and componentId
        // "ABCDEF12345678" the key is "gpo/R1_C9_12345678/eRaterObject", so each item of an
        // appointment gets its own object and a repeated call for the same item writes to the same
        // key.
        String keyName = null;
        
        /**Key Name : gpo_folder/regSystemId_appointmentNo_itemNo/eRaterObject */
        keyName = s3FolderKey + "/" + candidateManagerProcess.getProcessData().getRegistrationSystemId()
                + "_" + candidateManagerProcess.getProcessData().getCandidateId()
                + "_" + componentId.substring(6, 14)
                + "/" + "eRaterObject";  
        
        String savedPath = null;
        
        GPOERaterRequestDto gpoERaterRequestDto = null;
        
        // Defaults to NEW with no response location; only a blank answer changes them below.
        String status = "NEW";
        
        String responseLocation = null;
        
        // A null or empty essay marks the record DONE with the NOT_ANSWERED_ESSAY_RESPONSE
        // constant as its response location. The request is still saved and passed through the
        // same S3, record and queue steps below.
        if (essayItemResponse.getCompleteText() == null || essayItemResponse.getCompleteText().equals("")) {
            logger.info("essayItemResponse is null, request object is saved and no need to call the eRater service", savedPath);
            status = "DONE";
            responseLocation = GPOERaterRequestEntity.NOT_ANSWERED_ESSAY_RESPONSE;
        } 
        
        // The item id is the same eight-character slice and the section is "1"; the S3 key is
        // stored as the request location so the record points at the saved object.
        gpoERaterRequestDto = getGPOERaterRequestDto(candidateManagerProcess.getProcessData().getCandidateId(),
                candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                componentId.substring(6, 14), "1", 
                keyName, status, responseLocation);
        
        // The dto carries the request object itself, so the service calls after the S3 save
        // receive both the record fields and the request.
        gpoERaterRequestDto.setGetEraterEssayScoreRequest(getEraterEssayScoreRequest);
        try {
            // The final request string is built inside the try, so a failure while building it is
            // recorded with the S3 failure marker just like a failed save.
            getEraterEssayScoreRequest.setRequestString(ExtEraterUtils.getFinalEraterRequestString(request));
            savedPath = s3PersistenceService.save(keyName, getEraterEssayScoreRequest);
            logger.info("In createERaterObjectInS3 recordSaved = {}, savedPath = {}", savedPath);
            eRaterObjectInS3 = true;
        } catch (Exception ex) {
            logger.info("Error preapring the eRater request -- appointment id = {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
            // Before rethrowing, the failure is recorded through the score service with
            // FAILED_LOCATION_S3; the later catch blocks do the same with FAILED_LOCATION_RDS and
            // FAILED_LOCATION_SQS, so the stored entry shows which stage failed.
            gpoScoreService.createMode1GPOWritingSectionERaterReqFromERaterReqDto(gpoERaterRequestDto, 
                    1, Mode1GPOWritingSectionReqsDto.FAILED_LOCATION_S3);
            throw ex;
        }
        
        // A null path without an exception skips both service calls and ends in the
        // RuntimeException at the bottom, so the method returns normally only after the S3 save
        // yields a path.
        if (savedPath != null) {
            logger.debug("In createERaterObjectInS3 savedPath = {}, appointmentData = {}, regSystemId = {}",
                    savedPath, candidateManagerProcess.getProcessData().getCandidateId(), candidateManagerProcess.getProcessData().getRegistrationSystemId());
            
            try {
                // The result of createERaterObject replaces the true set after the S3 save; if it
                // is false the queue step is skipped and false is returned.
                eRaterObjectInS3 = gpoScoreService.createERaterObject(gpoERaterRequestDto, getEraterEssayScoreRequest, keyName);
            } catch (Exception ex) {
                logger.error("Exception while saving data to the RDS", ex);
                logger.info("Error preapring the eRater request, failed at RDS -- appointment id = {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());                
                gpoScoreService.createMode1GPOWritingSectionERaterReqFromERaterReqDto(gpoERaterRequestDto, 
                        1, Mode1GPOWritingSectionReqsDto.FAILED_LOCATION_RDS);
                throw ex;
            }
            
            logger.info("In createERaterObjectInS3 Before creating the object in RDS eRaterObjectInS3 = {}, appointmentData = {}, regSystemId = {}",
                    eRaterObjectInS3,
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId());
            if (eRaterObjectInS3) {
                try {
                    // A message is queued only after the record step returned true, and its result
                    // becomes the method's return value.
                    eRaterObjectInS3 = gpoScoreService.createERaterMessageInSQS(gpoERaterRequestDto, gpoERaterRequestDto, keyName);
                } catch(Exception ex) {
                    logger.info("Error preapring the eRater request, failed at SQS -- appointment id = {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
                    gpoScoreService.createMode1GPOWritingSectionERaterReqFromERaterReqDto(gpoERaterRequestDto, 
                            1, Mode1GPOWritingSectionReqsDto.FAILED_LOCATION_SQS);
                    throw ex;
                }
            }
            
            logger.info("In createERaterObjectInS3 end eRaterObjectInS3 = {}, appointmentData = {}, regSystemId = {}",
                    eRaterObjectInS3,
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId());
            
            return eRaterObjectInS3;
        }        
        
        logger.info("In createERaterObjectInS3 savedPath is null");
        // Reached only when the S3 save returned null without throwing.
        throw new RuntimeException("In createERaterObjectInS3 savedPath is null");
    }
    
    
    /**
     * 
     * @param registrationId
     * @param regSystemId
     * @param itemId
     * @param sectionId
     * @param eRaterReqS3Location
     * @param status
     * @param responseLocation
     * @return
     */
    private static GPOERaterRequestDto getGPOERaterRequestDto(String registrationId, String regSystemId,
            String itemId, String sectionId, String eRaterReqS3Location, String status, String responseLocation) {
       
        // Each e-rater record starts with retry count 0 and is stamped with the application
        // version from Ibt2ApplicationUtil; the registration id argument fills the appointment id.
        logger.debug("In getGPOERaterRequestDto registrationId = {}, regSystemId = {}, itemId = {}, sectionId = {}"
                + ", eRaterReqS3Location = {}, status = {}, responseLocation = {}",
                registrationId, regSystemId, itemId, sectionId, eRaterReqS3Location, status, responseLocation);
        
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
     * 
     * @param candidateManagerProcess
     * @param count
     * @return
     * @throws Exception
     */
    public static boolean createEskmObjectInS3(final CandidateManagerProcessIF candidateManagerProcess, int count) throws Exception {
        
        logger.info("In createEskmObjectInS3 appointmentId={} regSysId={}, count= {} ", candidateManagerProcess.getTestAppointmentData().getCandidateId(),
               candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), count);
        
        // The score service is needed first to count the stored e-rater records; the S3 service is
        // looked up only once that count matches.
        GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
        
        // Fetches every e-rater request record stored for this appointment under section "1", so
        // the eSKM request depends on the per-item records written by createERaterObjectInS3.
        List<GPOERaterRequestDto> gpoERaterRequestDtoList = gpoScoreService.getERaterRequestObjects(candidateManagerProcess.getTestAppointmentData().getCandidateId(), 
                candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(), "1");
        
        // A null list or any size other than count falls to the else branch and returns false
        // without touching S3; with count 2 and one stored record, for example, nothing is saved.
        if (gpoERaterRequestDtoList != null && gpoERaterRequestDtoList.size() == count) {
            
            boolean eskmObjectInS3 = false;
            S3PersistenceService s3PersistenceService = SpringServiceLookup.getS3PersistenceService();
            GPOeSKMServiceUtil gpoESKMServiceUtil = new GPOeSKMServiceUtil();
            
            // The combined eSKM request is built by GPOeSKMServiceUtil from the candidate process
            // data for section "1".
            EskmEssayCombinedScoreServiceRequest eskmEssayCombinedScoreServiceRequest = gpoESKMServiceUtil.createEskmRequestfromTSO(candidateManagerProcess, "1");            
            
            // With folder "gpo", registration system "R1" and candidate "C9" the key is
            // "gpo/R1_C9/eSKMObject"; there is no item segment, so one object exists per
            // appointment and a repeated call writes to the same key.
            String keyName = null;
            
            /**Key Name : gpo_folder/regSystemId_appointmentNo/eSKMObject */
            keyName = ServerProperties.getGpoFolderPath()
                    + "/" + candidateManagerProcess.getProcessData().getRegistrationSystemId()
                    + "_" + candidateManagerProcess.getProcessData().getCandidateId()
                    + "/" +  "eSKMObject";  
            
            // The eSKM record always starts with status NEW, unlike the e-rater record, and keeps
            // the S3 key as its request location.
            GPOEskmRequestDto gpoEskmRequestDto = getGPOEskmRequestDto(candidateManagerProcess.getTestAppointmentData().getCandidateId(),
                    candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(),
                    "1", keyName);
            
            gpoEskmRequestDto.setEskmEssayCombinedScoreServiceRequest(eskmEssayCombinedScoreServiceRequest);
            String savedPath = null;
            
            try {
                // A save failure is recorded with FAILED_LOCATION_S3 and rethrown; a failure in
                // the record step below uses FAILED_LOCATION_RDS. No queue step follows the eSKM
                // record.
                savedPath = s3PersistenceService.save(keyName, eskmEssayCombinedScoreServiceRequest);
                logger.info("In createEskmObjectInS3  savedPath = {}", savedPath);
                eskmObjectInS3 = true;
            } catch (Exception ex) {
                logger.error("Error while saving the eSKM request", ex);
                logger.info("Error preapring the eSKM request -- createEskmObjectInS3 appointment id is {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
                gpoScoreService.createMode1GPOWritingSectionESKMReqFromESKMReqDto(gpoEskmRequestDto, 1, Mode1GPOWritingSectionReqsDto.FAILED_LOCATION_S3);
                throw ex;
            }
            
            if (savedPath != null) {
                logger.debug("In createEskmObjectInS3 savedPath = {}, appointmentData = {}, regSystemId = {}",
                        savedPath, candidateManagerProcess.getProcessData().getCandidateId(),
                        candidateManagerProcess.getProcessData().getRegistrationSystemId());
                logger.info("In createEskmObjectInS3 Before creating the object in RDS eskmObjectInS3 = {}, appointmentData = {}, regSystemId = {}",
                        eskmObjectInS3,
                        candidateManagerProcess.getProcessData().getCandidateId(),
                        candidateManagerProcess.getProcessData().getRegistrationSystemId());
                if (eskmObjectInS3) {                
                    
                    try {
                        // The recording call's result becomes the return value, so false from the
                        // service is returned as false.
                        eskmObjectInS3 = gpoScoreService.createEskmRequestObject(gpoEskmRequestDto);
                        logger.info("In createEskmObjectInS3  eskmObjectInS3 = {}", eskmObjectInS3);
                    } catch(Exception ex) {
                        logger.info("Error preapring the eSKM request -- createEskmObjectInS3 appointment id is {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
                        gpoScoreService.createMode1GPOWritingSectionESKMReqFromESKMReqDto(gpoEskmRequestDto, 1, Mode1GPOWritingSectionReqsDto.FAILED_LOCATION_RDS);
                        throw ex;
                    }
                }
            } 
            return eskmObjectInS3;
            
        } else {
            // Logged only; the method then returns false, so a caller can try again once more
            // e-rater records exist.
            logger.info("Not creating the eSKM request object since the expected eRater requests are not found for appointmentId = {} regSysId = {} ", 
                    candidateManagerProcess.getTestAppointmentData().getCandidateId(), candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId());
        }        
        return false;       
    }
    
    /**
     * 
     * @param registrationId
     * @param regSystemId
     * @param sectionId
     * @param eRaterReqS3Location
     * @return
     */
    private static GPOEskmRequestDto getGPOEskmRequestDto (String registrationId, String regSystemId,
                                                            String sectionId, String eRaterReqS3Location) {
        
        logger.debug("In getGPOEskmRequestDto registrationId = {}, regSystemId = {}, sectionId = {}"
                + ", eRaterReqS3Location = {}",
                registrationId, regSystemId, sectionId, eRaterReqS3Location);
                
        GPOEskmRequestDto gpoEskmRequestDto = new GPOEskmRequestDto();
        gpoEskmRequestDto.setAppCloudVersionCode(Ibt2ApplicationUtil.getApplicationVersion());
        gpoEskmRequestDto.setAppointmentId(registrationId);        
        gpoEskmRequestDto.setEskmRequestS3Location(eRaterReqS3Location);        
        gpoEskmRequestDto.setRegSystemId(regSystemId);
        gpoEskmRequestDto.setRetryCount(0);
        gpoEskmRequestDto.setSectionNo(sectionId);
        gpoEskmRequestDto.setStatus("NEW");
       
        return gpoEskmRequestDto;
    }
    
    /**
     * 
     * @param candidateManagerProcess
     * @param componentId
     * @return
     */
    public static boolean isGPOEraterObjectExists(final CandidateManagerProcessIF candidateManagerProcess, final String componentId) {
        
        logger.info("isAPaidGPOAppoinment appointment id is {}", candidateManagerProcess.getTestAppointmentData().getCandidateId());
        GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
        
        // Looks the record up by candidate id, registration system id, section "1" and componentId
        // exactly as passed. Any record found, whatever its status, gives true; only a null result
        // gives false.
        GPOERaterRequestDto gpoERaterRequestDto = gpoScoreService.getERaterRequest(candidateManagerProcess.getProcessData().getCandidateId(),
                candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                "1", componentId);
        
        if(gpoERaterRequestDto == null) {
            logger.info("isGPOEraterObjectExists gpoERaterRequestDto is null for appointmentNo = {}, regSysId = {}, sectionNo = {}, itemNo= {}",
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                    "1", componentId);
            
            return false;
        } else {
            
            logger.info("isGPOEraterObjectExists gpoERaterRequestDto exists for appointmentNo = {}, regSysId = {}, sectionNo = {}, itemNo= {}",
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                    "1", componentId);
        }
        
        return true;
    }
    
    /**
     * 
     * @param candidateManagerProcess
     * @return
     */
    public static boolean isGPOEskmObjectExists(final CandidateManagerProcessIF candidateManagerProcess) {
        
        logger.info("Checking if eSKM records exist for appointmentId = {}, regSysId = {}", candidateManagerProcess.getTestAppointmentData().getCandidateId(), 
                candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId());
        GPOScoreService gpoScoreService = SpringServiceLookup.getGPOScoreService();
        // Looks the eSKM record up by candidate id, registration system id and section "1"; any
        // record found gives true, whatever its status, and only a null result gives false.
        GPOEskmRequestDto gpoEskmRequestDto = gpoScoreService.getEskmRequest(candidateManagerProcess.getProcessData().getCandidateId(),
                candidateManagerProcess.getProcessData().getRegistrationSystemId(), "1");
        
        if(gpoEskmRequestDto == null) {            
            logger.info("isGPOEskmObjectExists gpoEskmRequestDto is null for appointmentNo = {}, regSysId = {}, sectionNo = {}",
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                    "1");            
            return false;
        } else {
            
            logger.info("isGPOEskmObjectExists gpoEskmRequestDto exists for appointmentNo = {}, regSysId = {}, sectionNo = {}",
                    candidateManagerProcess.getProcessData().getCandidateId(),
                    candidateManagerProcess.getProcessData().getRegistrationSystemId(),
                    "1");
        }
        
        return true;
    }              
}

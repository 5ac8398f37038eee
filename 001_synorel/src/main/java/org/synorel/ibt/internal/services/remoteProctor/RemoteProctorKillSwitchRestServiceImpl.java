/*
 * Handles the remote proctor kill-switch webhook. postEvent checks the raw JSON body and signature
 * header, then pulls an appointment id and a registration system id out of the examId. It verifies
 * an HMAC-SHA1 of the body against a configured secret and then asks the test instance running
 * that appointment to shut the test down. Each failure is mapped to an HTTP status by its
 * exception class, and the createResponseDataObject overloads build the reply. Unless the request
 * was rejected as malformed (400), the finally block records the raw body as a kill-switch
 * appointment event.
 */
package org.synorel.ibt.internal.services.remoteProctor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.HmacUtils;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.remoteproctor.EventType;
import org.synorel.ibt.delivery.common.remoteproctor.KillSwitchRequestData;
import org.synorel.ibt.delivery.common.remoteproctor.KillSwitchResponseData;
import org.synorel.ibt.delivery.common.serverdata.AppointmentEvent;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.GetActiveCandidate;
import org.synorel.ibt.utilities.common.request.SetInstruction;
import org.synorel.util.logging.LogFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.synorel.ibt.registration.StatusBroker;

@Service
public class RemoteProctorKillSwitchRestServiceImpl implements RemoteProctorKillSwitchRestService {
  
  private static final Logger LOG = LoggerFactory.getLogger(RemoteProctorKillSwitchRestServiceImpl.class);
  /**
   * String.matches needs the whole body to fit this pattern, so the body must contain "examId":"
   * followed later by a '-' and then an '_'. For example, {"examId":"123-45_6"} passes. The check
   * runs on the body as a whole, not on the examId value alone.
   */
  final String VALID_EXAM_ID_REGEX_FORMAT = ".*\"examId\":\".*-.*_.*";
  final String BAD_REQUEST_INVALID_EXAM_ID = "Exam ID is invalid.";
  final String BAD_REQUEST__MISSING_HASH_HEADER = "Request hash header is null or empty.";
  final String BAD_REQUEST__MISSING_REQUEST_BODY = "Request body is null or empty.";
  final String NOT_AUTHORIZED_BAD_SECRET_KEY_FORMAT = "Bad secret key format.";
  final String NOT_AUTHORIZED_AUTH_FAILED = "Authentication Failed.";
  final String NOT_FOUND_APPT_DOES_NOT_EXIST = "An appointment could not be found for Exam {0}.";
  final String NOT_FOUND_INSTANCE_NAME = "Instance name could be determined for Exam {0}.";
  final String INTERNAL_SERVER_ERROR = "An internal server error occurred.";
  final String NOT_TERMINATED_TEST_NOT_FULLY_STARTED = "Exam {0} was NOT terminated, because it was not fully started at the time of termination. Please wait a few seconds and try again";
  final String SUCCESS_EXAM_WAS_NOT_ACTIVE = "Exam {0} was no longer running.";
  final String SUCCESS_TERMINATED = "Exam {0} has been terminated.";


  @Override
  public Response postEvent(
      @HeaderParam("x-ProctorU-Signature") String requestHashHeader,
      @Context HttpServletRequest request,
      String request_body) {


    // These variables are declared outside the try so the finally block can read them. The ids
    // stay empty strings if a failure happens before the examId is split.
    int statusCode = 0;
    KillSwitchResponseData responseData = null;
    String apptId = "";
    String regSysId = "";

    try {
      LOG.info("RECEIVED JSON={}", request_body);
      
      //validate request
      validateRequest(requestHashHeader, request_body);

      
      ObjectMapper objectMapper = new ObjectMapper();
      // A body that is not valid JSON for KillSwitchRequestData throws an IOException here, which
      // ends in the generic catch as a 500.
      KillSwitchRequestData killSwitchRequestData = objectMapper.readValue(request_body, KillSwitchRequestData.class);
      
      //split/parse the examId
      String examId = killSwitchRequestData.getExamId();
      // Worked example: examId "12345-678_9" gives apptId "12345" (the text before the first '-')
      // and regSysId "678" (the text between the first '-' and the first '_'). If the examId has
      // no '_', or its '_' comes before the '-', substring throws and the request gets a 500.
      String[] ids = examId.split("-");
      apptId = ids[0];
      // The ids are parsed before authentication, so a request that then fails the signature check
      // (401) is still recorded in the event table with its ids.
      regSysId = examId.substring(examId.indexOf("-") + 1, examId.indexOf("_"));

      
      //Authenticate
      authenticateRequest(requestHashHeader, request_body);

      
      //Kill exam
      String responseString = killActiveTest(examId);
      
      // Reached when killActiveTest returns normally, which includes the case where the exam was
      // no longer running.
      statusCode = Response.Status.OK.getStatusCode();
      responseData = createResponseDataObject(statusCode, responseString);
        
    } catch (BadRequestException e) {
      statusCode = Response.Status.BAD_REQUEST.getStatusCode();
      responseData = createResponseDataObject(statusCode, e);
      e.printStackTrace();
    } catch (SecurityException e) {
      // authenticateRequest signals failure with java.lang.SecurityException, and this catch turns
      // that into a 401.
      statusCode = Response.Status.UNAUTHORIZED.getStatusCode();
      responseData = createResponseDataObject(statusCode, e);
      e.printStackTrace();
    } catch (NotFoundException e) {
      // A missing appointment, a missing instance name and a test still at "Launch Attempted" all
      // throw NotFoundException, so each of them reaches the caller as a 404.
      statusCode = Response.Status.NOT_FOUND.getStatusCode();
      responseData = createResponseDataObject(statusCode, e);
      e.printStackTrace();
    } catch(Exception e) {
      // Any other failure, such as bad JSON, a badly laid out examId or a lookup or remote-session
      // error, becomes a 500 with a fixed message, so the exception text is not returned.
      statusCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
      responseData = createResponseDataObject(statusCode, e);
    }
    
    finally {
      //Save the event in the apntmt events table, if the request body was good.
      if(statusCode == Response.Status.BAD_REQUEST.getStatusCode()) {
        LOG.warn("Since the format of the request was bad, we could not resolve the apptId,regSysId, so we cannot insert a row into the event table");
      } else {
        // Every outcome except 400 is recorded, including 401, 404 and 500. After an early 500 the
        // ids may still be empty strings.
        LOG.info("Inserting kill switch event appt:{}, regSysId:{}, eventType:{}", apptId, regSysId, EventType.KILL_SWITCH_EVENT.getName());
        try {
          AppointmentEvent aptEvent = new AppointmentEvent();
          aptEvent.setRegSysId(regSysId);
          aptEvent.setAppointmentId(apptId);
          aptEvent.setEventType(EventType.KILL_SWITCH_EVENT.getType());
          aptEvent.setPayload(request_body);
          Result1AccessUtilitiesIF util = ServerUtility.getResult1AccessUtilities();
          util.insertApntmtEvent(aptEvent);
        } catch(Exception ex) {
          LOG.error("Error inserting kill switch event.{}", LogFormatter.getLogMsgSuffix(apptId, regSysId), ex);
        }
      }
    }
     
    return Response.status(statusCode).type(MediaType.APPLICATION_JSON).entity(responseData).build();
  }
  
  /**
   * The checks run in this order: header, body, examId pattern, and the first failure wins. A
   * header or body that is only whitespace counts as missing. Each failure throws
   * BadRequestException, which postEvent turns into a 400.
   */
  private void validateRequest(String requestHashHeader, String requestJSON) throws BadRequestException {    
    if(requestHashHeader == null || requestHashHeader.trim().isEmpty()) {
      LOG.error(BAD_REQUEST__MISSING_HASH_HEADER);
      throw new BadRequestException(BAD_REQUEST__MISSING_HASH_HEADER);
    } else if(requestJSON == null || requestJSON.trim().isEmpty()) {
      LOG.error(BAD_REQUEST__MISSING_REQUEST_BODY);
      throw new BadRequestException(BAD_REQUEST__MISSING_REQUEST_BODY);
    } else if (!requestJSON.matches(VALID_EXAM_ID_REGEX_FORMAT)) {
      LOG.error(BAD_REQUEST_INVALID_EXAM_ID);
      throw new BadRequestException(BAD_REQUEST_INVALID_EXAM_ID);
    }
  }
  
  /**
   * The header must read <keyName>=<hex hash>. The body's HMAC-SHA1 under the configured secret is
   * computed as lowercase hex and compared with the received hash as text, so an uppercase hex
   * hash fails. Both the format failure and the mismatch throw SecurityException.
   */
  private void authenticateRequest(String requestHashHeader, String requestJSON) throws NotAuthorizedException {
    
    LOG.info("Received event hashheader:{},json:{}", requestHashHeader, requestJSON);
    
    
    final String remoteSecretKeyName;
    final String remoteHashString;
    
    /* 1. Verifying the format of the signature header.
    *     Expecting <secretKeyName>=<hashCode representing
    *     hash value of request body secreted using the secrete key>
    */
    if(requestHashHeader.indexOf("=") > -1) {
      // The limit of 2 splits only at the first '=', so "k1=ab=cd" gives key name "k1" and hash
      // "ab=cd". Spaces around each part are trimmed.
      String[] tokens = requestHashHeader.split("=", 2);
      remoteSecretKeyName = tokens[0].trim();
      remoteHashString = tokens[1].trim();
      LOG.info("Value of request hash after parsing:{}", remoteHashString);
    } else {
      LOG.error("Bad secret key format.Hash header does not contain '='");
      throw new SecurityException(NOT_AUTHORIZED_BAD_SECRET_KEY_FORMAT);
    } 
    
    //2. get the secret key from properties file  
    String secretKeyFromProp = ServerProperties.getRemoteProctorWebHookSecreteKey();
    
    //3. compute hmac hash
    String localhash = HmacUtils.hmacSha1Hex(secretKeyFromProp.getBytes(), requestJSON.getBytes());      
    
    //4. compute if locally generated hash is the same as remotely generated
    if(!MessageDigest.isEqual(remoteHashString.getBytes(StandardCharsets.UTF_8), localhash.getBytes(StandardCharsets.UTF_8))) {
      // MessageDigest.isEqual compares every byte rather than stopping at the first mismatch, so
      // the time it takes does not show how much of the hash matched.
      LOG.error(NOT_AUTHORIZED_AUTH_FAILED+". Request hash does not match. remotehash:{}", remoteHashString);
      throw new SecurityException(NOT_AUTHORIZED_AUTH_FAILED);
    }
    return;
  }

  /**
   * Takes the instance name stored on the appointment data. A null name means there is no instance
   * to contact, and it is reported as a 404. The ids are parsed again from the examId the same way
   * postEvent parses them.
   */
  private String findExamInstanceName(String examId, TestAppointmentData testAppointmentData) throws NotFoundException {
    String instanceName = testAppointmentData.getInstanceName();
    if (instanceName == null) {
      LOG.info(MessageFormat.format(NOT_FOUND_INSTANCE_NAME, examId));
      throw new NotFoundException(MessageFormat.format(NOT_FOUND_INSTANCE_NAME, examId));
    }
    
    String[] ids = examId.split("-");
    String apptId = ids[0];
    String regSysId = examId.substring(examId.indexOf("-") + 1, examId.indexOf("_"));
        
    //Lookup the instance data in the table
    ServerUtility.getResult1AccessTestSession().getInstanceData(apptId, regSysId);
    LOG.info("APPT={},REGSYS={} IS ON INSTANCE={}", apptId, regSysId, instanceName);
    
    return instanceName;
  }

  /**
   * The result depends on the appointment's status and sub-status. A running test past "Launch
   * Attempted" gets a remote shutdown and the terminated message. A running test still at "Launch
   * Attempted" throws NotFoundException with a retry hint. Any other status returns the
   * not-running message, which postEvent still reports as 200. A missing appointment gives a 404,
   * and a null sub-status on a running test throws NullPointerException, which becomes a 500.
   */
  public String killActiveTest(String examId) throws IOException, CFAppException, ClassNotFoundException {
    
    String responseString = "";
    String[] ids = examId.split("-");
    String apptId = ids[0];
    String regSysId = examId.substring(examId.indexOf("-") + 1, examId.indexOf("_"));

    //Check if the test is active
    TestAppointmentData testAppointmentData = ServerUtility.getResult1AccessTestSession().getAppointmentData(apptId, regSysId, false);
    if (testAppointmentData == null) {
      LOG.info(MessageFormat.format(NOT_FOUND_APPT_DOES_NOT_EXIST, examId));
      throw new NotFoundException(MessageFormat.format(NOT_FOUND_APPT_DOES_NOT_EXIST, examId));
    }
    
    //Active Test
    if(testAppointmentData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING && testAppointmentData.getSubStatus().equals("Launch Attempted") == false) {
      
      //Find Instance Name
      String instanceName = findExamInstanceName(examId, testAppointmentData);
      
      //Create A Client Session
      CFClientSession remoteSession = null;
      // Opens a session straight to the instance's /ibt path with no retries and 90000 ms request
      // and inactivity timeouts, so an unreachable instance fails the call instead of being tried
      // again.
      String serverURL = "http://" + instanceName + "/ibt";
      remoteSession = CFClientSessionFactory.createSession(serverURL, false);
      remoteSession.setSessionRetryCount(0);
      remoteSession.setDefaultRequestTimeout(90000L);
      remoteSession.setInactivityTimeout(90000L);
      // The session is authorized with a token built from the logged-in user name and the current
      // time.
      String userId = IBTSecurityUtil.getLoggedInUserName();
      long time = System.currentTimeMillis();
      String token = ServerUtility.generateCFToken(userId, time);
      LOG.info("SETTING AUTH TOKEN");
      remoteSession.setAuthToken(token);      
      
      //Kill the test
      // prepare instruction list for exit request.
      ClientInstruction instList[] = new ClientInstruction[1];
      String message = "Terminated by Kill Switch Service";
      // The single Shutdown instruction carries the kill message both as its text and as its
      // sub-status, with display of the shutdown message turned off.
      Shutdown inst = new Shutdown(message, true);
      inst.setDisplayShutdownMessage(false);
      inst.setSubstatus(message);
      instList[0] = inst;
      SetInstruction exitReq;
      LOG.info("READY TO SEND REQUEST for apptId={}, regSysId={}, instList={}", new Object[] {apptId, regSysId, instList[0]});
      exitReq = new SetInstruction(apptId, regSysId, instList);
      // The reply is cast to String and only logged; a reply of another type throws
      // ClassCastException and ends as a 500.
      String msg = (String) remoteSession.sendRequest(exitReq);
      LOG.info("MSG RETURNED FROM KILL REQUEST:{}", msg);
      LOG.info(MessageFormat.format(SUCCESS_TERMINATED, examId));
      responseString = MessageFormat.format(SUCCESS_TERMINATED, examId);
      
    } else if(testAppointmentData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING && testAppointmentData.getSubStatus().equals("Launch Attempted") == true) {
      //Test not fully started yet
      LOG.info(MessageFormat.format(NOT_TERMINATED_TEST_NOT_FULLY_STARTED, examId));
      throw new NotFoundException(MessageFormat.format(NOT_TERMINATED_TEST_NOT_FULLY_STARTED, examId));
    } else {
      LOG.info(MessageFormat.format(SUCCESS_EXAM_WAS_NOT_ACTIVE, examId));      
      responseString = MessageFormat.format(SUCCESS_EXAM_WAS_NOT_ACTIVE, examId);
    }
    
    return responseString;
  }
  
  /**
   * Asks the instance for its active candidates and returns true once an entry contains
   * "apptId,regSysId", for example "12345,678" for the ids above. A null list gives false.
   */
  boolean isCandidateTestActive(CFClientSession remoteSession, String apptId, String regSysId) throws IOException, CFAppException, ClassNotFoundException {
    boolean isTestActive = false; 
    
    String candidates[] = (String[]) remoteSession.sendRequest(new GetActiveCandidate());        
    LOG.info("ACTIVE CANDIDATES={}", candidates);
    if(candidates != null) {
      for(String candidate: candidates) {
          if(candidate.contains(apptId + "," + regSysId)) {
            isTestActive = true;
            break;
          }
      }
    }
    return isTestActive;
  }
  
  private KillSwitchResponseData createResponseDataObject(Integer statusCode, String message) {
    return createResponseDataObject(statusCode, null, message);
  }
  
  private KillSwitchResponseData createResponseDataObject(Integer statusCode, Exception e) {
    return createResponseDataObject(statusCode,e,null);
  }
  
  /**
   * Status 200 uses the given message, 500 uses the fixed generic message, and any other status
   * uses the exception's message. The two-argument overloads pass null for the input their case
   * does not use, so any call with a status other than 200 or 500 must supply an exception.
   */
  private KillSwitchResponseData createResponseDataObject(Integer statusCode, Exception e, String message) {

    KillSwitchResponseData responseData = new KillSwitchResponseData();
    
    if(statusCode == Response.Status.OK.getStatusCode()) {
      responseData.setStatusCode(statusCode);
      responseData.setMessage(message);
    }
    else if(statusCode == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
      responseData.setStatusCode(statusCode);
      responseData.setMessage(INTERNAL_SERVER_ERROR);
    } else {
      responseData.setStatusCode(statusCode);
      responseData.setMessage(e.getMessage());      
    }

    return responseData;

  }
}

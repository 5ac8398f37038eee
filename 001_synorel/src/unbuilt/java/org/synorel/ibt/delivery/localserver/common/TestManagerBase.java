/*
 * Runs candidate test sessions: it authenticates a launch, keeps one request handler per session,
 * routes instructions to that handler and manages content-access tokens. createSession builds an
 * Authenticate instruction through the subclass hooks and sends it through postInstruction to a
 * handler from getCandidateCFHandlerBase. Only after the handler answers with a
 * ClientAuthenticatedResponse is the handler stored in the shared session table under
 * "regSysId:apptId". sendInstruction then turns JSON into a ServerInstruction, converts it, posts
 * it to the same kind of handler and turns the reply back into JSON. The session table and the
 * content-access map are static, so every instance and subclass shares them.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.resource.NotSupportedException;

import org.synorel.ibt.delivery.common.CommonUtil;
import org.synorel.ibt.delivery.common.ITestManager;
import org.synorel.ibt.delivery.common.JsonifyUtil;
import org.synorel.ibt.delivery.common.LoggableTimeoutHashtable;
import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.exceptions.ServerGeneralException;
import org.synorel.ibt.delivery.common.exceptions.ServerInstructionProcessingException;
import org.synorel.ibt.delivery.common.exceptions.ShutdownClientException;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerBase;
import org.synorel.ibt.delivery.server.model.cache.PackageCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.mediaserver.server.MediaUploadService;
import org.synorel.ibt.registration.CreateRegistrationResponse;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.GetRegistrationWithStatusResponse;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.TestCodeMapDataResponse;
import org.synorel.ibt.remoteProctor.RPCandidateValidatedResponse;
import org.synorel.ibt.remoteProctor.RemoteProctorValidateResponse;
import org.synorel.ibt.rest.testmgmt.data.TestSessionTable;
import org.synorel.ibt.rest.testmgmt.service.TestManagementWFImpl;
import org.synorel.ibt2.model.ItemDependencyData;
import org.synorel.ibt2.model.MediaData;
import org.synorel.ibt2.model.SimpleItemContentResponse;
import org.synorel.ibt2.parapro.dto.ParaProValidateLaunchResponse;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the handler factory getCFRequestHandler and the two Authenticate builders.
 * Several interface methods here only throw or return null.
 */
public abstract class TestManagerBase implements ITestManager {

	private static Logger logger = LoggerFactory
			.getLogger(TestManagerBase.class);

	/**
	 * Values are milliseconds: 300000 is the default entry lifetime, and 15000 means a cleanup
	 * pass every 15 seconds.
	 */
	public static final int DEFAULT_CONTENT_ACCESS_TIMEOUT = 300000;//5 min
	public static final int DEFAULT_CONTENT_ACCESS_CLEANUP_INTERVAL = 15000;
	/**
	 * Created on first use by getTestSessionTable rather than at class load. Maps
	 * "regSysId:apptId" to the candidate's handler.
	 */
	private static TestSessionTable testSessionTable = null;

	/**
	 * Synchronized so that concurrent first calls build only one table. The timeout and cleanup
	 * interval are read from ServerProperties once, at that first call.
	 */
	protected static synchronized TestSessionTable getTestSessionTable() {
		if (testSessionTable == null) {
			testSessionTable = new TestSessionTable(
					ServerProperties.getTestSessionTimeout(),
					ServerProperties.getTestSessionCleanupInterval());
		}
		return testSessionTable;
	}

	/**
	 * Keys are "regSysId:apptId:token" as built by storeContentAccessToken; values are random
	 * strings from CommonUtil. "CAST" is the label handed to the table.
	 */
	protected static LoggableTimeoutHashtable<String, String> contentAccessTimeoutMap = new LoggableTimeoutHashtable<String, String>(
			TestManagerBase.DEFAULT_CONTENT_ACCESS_TIMEOUT,
			TestManagerBase.DEFAULT_CONTENT_ACCESS_CLEANUP_INTERVAL, "CAST");

	/**
	 * Same as the two-argument form with no review launch parameters.
	 */
	public ClientAuthenticatedResponse createSession(
			Map<String, Object> launchParams) {
		return createSession(launchParams, null);
	}

	public static final String MSG_CLIENT_PREFIX = "Authentication failed :";

	/**
	 * Reads "apntmtID", "regSysID", "token", "delivery-mode", "reviewLaunch" and "delete-recovery"
	 * from launchParams. It returns the handler's ClientAuthenticatedResponse or throws
	 * ShutdownClientException or ServerGeneralException.
	 */
	public ClientAuthenticatedResponse createSession(
			Map<String, Object> launchParams, Map<String,Object> reviewLaunchParams) {
		String apptId = null;
		String regSysId = null;
		String token = null;
		String deliveryMode = null;
		apptId = (String) launchParams.get("apntmtID");
		regSysId = (String) launchParams.get("regSysID");
		token = (String) launchParams.get("token");
		deliveryMode = (String) launchParams.get("delivery-mode");

		logger.info("createSession called for registrationId = {}, regSysId = {}",
				apptId, regSysId);
		// For example, regSysId "R1" and apptId "A7" give the key "R1:A7". A missing value appears
		// as the text "null" in the key.
		String key = regSysId + ":" + apptId;
		// A second launch for a live session is refused before any handler or recovery work
		// starts.
		if (getTestSessionTable().containsKey(key)) {
			logger.error(
					"Test Session already exists for regSysId:" + regSysId
							+ ",apptId:" + apptId);
			throw new ServerGeneralException("Test Session already exists");
		}

		String reviewLaunch = (String) launchParams
				.get("reviewLaunch");
		boolean review = false;
		// Review mode is on only for the text "true", in any case. "TRUE" turns it on, while "yes"
		// or a missing value leaves it off.
		if (reviewLaunch != null && reviewLaunch.length() >= 0
				&& reviewLaunch.equalsIgnoreCase("true")) {
			review = true;
		}

		String deleteRecovery = (String) launchParams
				.get("delete-recovery");
		boolean isDeleteRecovery = false;
		if (deleteRecovery != null && deleteRecovery.length() >= 0
				&& deleteRecovery.equalsIgnoreCase("true")) {
			isDeleteRecovery = true;
		}

		// Deleting recovery data is only allowed together with a review launch.
		if (!review && isDeleteRecovery) {
			throw new ServerGeneralException(
					"Delete recovery is not allowed in non-review mode");
		}

		// The review recovery is kept under a suffixed id, so "R1" becomes "R1_RV". It is deleted
		// before authentication runs, so it is already gone even if authentication later fails.
		if (!ServerProperties.isServerCloudMode() || review) {
			String reviewRegSysId = regSysId + "_RV";
			if (review && isDeleteRecovery) {
				ServerUtility.getResult1AccessTestSession().deleteRecovery(apptId,
						reviewRegSysId, false);
			}
		
		}
		// The key was just checked as absent, so this normally yields a new handler from
		// getCFRequestHandler.
		CandidateCFHandlerBase handler = getCandidateCFHandlerBase(key);
		Object returnObject = null;
		String errorMsg = null;

		try {
			logger.info("Launch isMode5={} with DeliveryMode={}",
					ServerProperties.isServerMode5Server(), deliveryMode);
			// Mode5 servers use the builder overload that takes no delivery mode.
			if (!ServerProperties.isServerMode5Server())
			returnObject = postInstruction(handler,
					getAuthenticateInstuction(regSysId, apptId, token, deliveryMode, review, reviewLaunchParams));
			else
				returnObject = postInstruction(handler,
						getAuthenticateInstuction(regSysId, apptId, token, review, reviewLaunchParams));
			// The handler's answer has three outcomes: success, a Shutdown carrying a message, or
			// any other object, which is treated as a failure.
			if (returnObject instanceof ClientAuthenticatedResponse)
				logger.info(
						"Client Authentication successful for " + regSysId
								+ ":" + apptId);
			else if (returnObject instanceof Shutdown) {
				Shutdown shutdownCi = (Shutdown) returnObject;
				logger.info(
						"Client Authentication failed for " + regSysId + ":"
								+ apptId);
				logger.error(shutdownCi.getShutdownMessage());
				// The first catch below rethrows this unchanged, so the shutdown message reaches
				// the caller.
				throw new ShutdownClientException("Authentication failed : "
						+ shutdownCi.getShutdownMessage());

			} else{
				logger.error(
						"Response from server is not ClientAuthenticatedResponse/Shutdown");
				// This is thrown inside the try, so the generic catch wraps it in another
				// ServerGeneralException with the same message.
				throw new ServerGeneralException(
						"Authentication failed");
			}
			// The session is registered only after a successful authentication, so a failed launch
			// leaves no table entry and can be retried.
			getTestSessionTable().put(key, handler);
			logger.info("testSessionTable.put");
			logger.info("testSessionTable.returnObject {}", returnObject.getClass().toString());
			return (ClientAuthenticatedResponse) returnObject;

		} catch (ShutdownClientException sce) {
			throw sce;
		} catch (Exception e) {
			logger.error("Authentication failed for:" + regSysId + ":" + apptId, e);
			errorMsg = e.getMessage();
			throw new ServerGeneralException(errorMsg, e);
		}
	}

	/**
	 * First refreshes the content-access token for the instruction's regSysId, candidate id and
	 * token, then returns whatever object the handler produces.
	 */
	public Object postInstruction(CandidateCFHandlerBase handler,
			ServerInstruction inst) throws Exception {
		logger.info(
				"TestManager HEART-BEAT: postInstruction for regSysId = {}, apptId = {}, inst = {}",
				inst.getRegSysId(), inst.getCandidateId(), inst);
		keepSessionAlive(inst.getRegSysId(), inst.getCandidateId(),
				inst.getToken());
		return handler.handleRequest(inst);
	}

	/**
	 * Uses the same key format that storeContentAccessToken writes, so only tokens stored there
	 * are refreshed. The lookup is skipped when any of the three values is null.
	 */
	private void keepSessionAlive(String regSysId, String candidateId,
			String checkIntoken) {
		String pkgId = null;
		// looking up the content access token updates its access time
		// and extends its lifetime
		PackageCache cache = null;
		if (regSysId != null && regSysId.length() >= 0 && candidateId != null
				&& candidateId.length() >= 0 && checkIntoken != null
				&& checkIntoken.length() >= 0) {
			String caTokenKey = regSysId + ":" + candidateId + ":"
					+ checkIntoken;
			String caTokenValue = contentAccessTimeoutMap.get(caTokenKey);
		}
	}

	/**
	 * Removes the session entry so that a new createSession for the same pair is accepted again.
	 */
	public void delete(String apptId, String regSysId) {
		logger.info(
				"delete for regSysId = {}, apptId = {}, before calling testSessionTable.remove",
				regSysId, apptId);
		String key = regSysId + ":" + apptId;
		getTestSessionTable().remove(key);
	}

	public SimpleItemContentResponse getItemContent(String apptId,
			String regSysId, String token, String pkgId, String componentId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Calls the single-component overload once per id, in order. Here that overload throws
	 * UnsupportedOperationException, so only a null or empty list succeeds unless a subclass
	 * overrides it.
	 */
	public List<SimpleItemContentResponse> getItemContent(String apptId,
			String regSysId, String token, String pkgId,
			List<String> componentIds) {
		List<SimpleItemContentResponse> list = new ArrayList<SimpleItemContentResponse>();
		if (componentIds != null) {
			for (String compId : componentIds) {
				list.add(getItemContent(apptId, regSysId, token, pkgId, compId));
			}
		}
		return list;
	}

	public ItemDependencyData getItemContentDependency(String apptId,
			String regSysId, String token, String pkgId, String parentCompId,
			String childCompId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Fetches the map from a new TestManagementWFImpl on each call. Failures are logged and
	 * rethrown unchanged.
	 */
	public TestCodeMapDataResponse getTestCodeMap(boolean exclude) {
		try {
			TestCodeMapDataResponse response =
				new TestManagementWFImpl().getTestCodeMap();
			logger.info("getTestCodeMap: returning response: {}",
					response);
			return response;
		} catch (Exception ex) {
			logger.error("getTestCodeMap failure", ex);
			throw ex;
		}
	}

	/**
	 * A non-empty regToken replaces the token parsed from the JSON. An unknown session key gets a
	 * fresh handler rather than an error. Any exception, including JSON parse errors, is rethrown
	 * as ServerInstructionProcessingException.
	 */
	public String sendInstruction(String apptId, String regSysId,
			String inst, String regToken) {
		String parsedClientInstruction = null;
		ServerInstruction instruction = null;
		try {
			String key = regSysId + ":" + apptId;
			instruction = convertInstruction(convertTheJsonToObject(inst));
			if (instruction != null && regToken != null && regToken.length() > 0){
				instruction.setToken(regToken);
			}
			CandidateCFHandlerBase handler = getCandidateCFHandlerBase(key);
			Object clientInstruction = postInstruction(
					handler, instruction);

			parsedClientInstruction = JsonifyUtil
					.jsonify(clientInstruction);

			return parsedClientInstruction;

		} catch (Exception i) {
			logger.info("Exception  ", i);
			throw new ServerInstructionProcessingException(i.getMessage(), i);
		}
	}

	/**
	 * The parsed object is cast to ServerInstruction, so the JSON must describe a
	 * ServerInstruction subtype.
	 */
	protected ServerInstruction convertTheJsonToObject(String inst) {
		ServerInstruction objServerInstruction = null;
		try {
			objServerInstruction = (ServerInstruction) JsonifyUtil.unjsonify(inst, ServerInstruction.class);
		} catch (Exception i) {
			logger.error("convertTheJsonToObject: Exception  ", i);
			throw i;
		}
		return objServerInstruction;
	}

	/**
	 * The format sent to the upload service comes from mediaData, not from the mediaType argument.
	 * Upload failures are logged and rethrown to the caller.
	 */
	public String mediaUploadServiceString(String regSysId, String candidateId,
			String compId, String mediaType, String fileName,
			MediaData mediaData) {

		logger.info(
				"mediaUploadService: Post request for Media received for regSysId = {}, candidateId = {}, compId = {} ",
				new Object[] { regSysId, candidateId, compId });
		String responseError = null;
		String mediaTypeLocal = null;
		MediaUploadService uploadService = new MediaUploadService();
		try {
			mediaTypeLocal = mediaData.getMediaFormat();
			byte[] mediaContents = mediaData.getMediaContents();			
			uploadService.uploadMediaData(regSysId, candidateId, compId,
					mediaTypeLocal, mediaContents);

			return "Media uploaded successfully";

		} catch (Exception t) {

			logger.error(
					"mediaUploadService: Post request for Media failed for " + regSysId
							+ ":" + candidateId + ":" + compId
							+ ".  Error : [{}]", t);
			responseError = "Error : [" + regSysId + "," + candidateId + "]."
					+ "  Details : " + t.getMessage();
			throw t;
		}		
	}

	/**
	 * Creates the handler used when the session table has no entry for a key.
	 */
	public abstract CandidateCFHandlerBase getCFRequestHandler();

	/**
	 * Besides the table lookup, this checks that the handler's candidate id equals apptId. A
	 * missing entry or a mismatch throws RuntimeException.
	 */
	public CandidateCFHandlerBase getCurrentCandidateHandler(String apptId,
			String regSysId) {
		String key = regSysId + ":" + apptId;
		CandidateCFHandlerBase candidateHandler = getTestSessionTable().get(key);	
		if(candidateHandler != null && candidateHandler.getAppointmentData().getCandidateId().equals(apptId)){
			return candidateHandler;
		} else {
			throw new RuntimeException("Candidate session not found for the key : " + key +" or 'apptId' in handler is not correct");
		}
	}

	/**
	 * Unlike getCurrentCandidateHandler, this never fails: it falls back to a new handler, which
	 * is not added to the table here.
	 */
	protected CandidateCFHandlerBase getCandidateCFHandlerBase(String key) {
		CandidateCFHandlerBase candidateCFHandlerBase = getTestSessionTable().get(key);
		if (candidateCFHandlerBase == null)
			candidateCFHandlerBase = getCFRequestHandler();
		return candidateCFHandlerBase;
	}

	/**
	 * Used by createSession on servers that are not Mode5.
	 */
	protected abstract Authenticate getAuthenticateInstuction(String regSysId,
			String apptId, String token, String deliveryMode,
			boolean review, Map<String,Object> reviewLaunchParams);

	/**
	 * Used by createSession on Mode5 servers.
	 */
	protected abstract Authenticate getAuthenticateInstuction(String regSysId,
			String apptId, String token, boolean review,
			Map<String,Object> reviewLaunchParams);
	
	/**
	 * Changes the given instruction in place. A SetItemResponse has its item-response object
	 * swapped for its serialized bytes, and the object field is cleared. A SendBatch is handled
	 * recursively, so nested batches and their SetItemResponses are converted too. Null and other
	 * types pass through unchanged.
	 */
	protected ServerInstruction convertInstruction(ServerInstruction inst) {
		if (inst == null)
			return inst;
		if (inst instanceof SetItemResponse) {
			SetItemResponse instruction = (SetItemResponse) inst;
			ItemResponse response = instruction.getItemResponseObject();
			byte[] respBytes = response.getCompleteResponseData();
			logger.debug(
					"convertInstruction: Setting the response serialized bytes from the response obj");
			instruction.setResponse(respBytes);
			instruction.setItemResponseObject(null);
			return instruction;
		} else if (inst instanceof SendBatch) {
			logger.info(
					"convertInstruction (Batch) : inst: {}",
					inst);
			SendBatch batch = (SendBatch) inst;
			ServerInstruction[] instructions = batch.getInstructions();
			// A same-length array keeps each converted instruction at its original index.
			ServerInstruction[] newInstructions = new ServerInstruction[instructions.length];
			for (int i = 0; i < instructions.length; ++i) {
				ServerInstruction s = instructions[i];
				s = this.convertInstruction(s);
				newInstructions[i] = s;
			}
			batch.setInstructions(newInstructions);
			return batch;
		} else {
			logger.debug(
					"convertInstruction: ServerInstruction: {}", inst);
			return inst;
		}
	}

	public URL getBaseUrlPath() {

		String targetFile = ServerProperties.getMediaDirectory();
		logger.debug(
				"getBaseUrlPath: getMediaDirectory={}",
				targetFile);
		URL baseUrl = null;
		try {
			baseUrl = new URL("file:///" + targetFile + "/");
		} catch (MalformedURLException e) {
			logger.debug(
					"getBaseUrlPath: MalformedURLException={}", e);
		}
		return baseUrl;
	}

	@Override public String uploadCandidatePhoto(String regSysId, String candidateId,
			MediaData mediaData) {
		return null;
	}

	@Override
	public CreateRegistrationResponse createRegistration(RegData regData,
			ExtraRegData extraRegData) throws Exception {
		// Always throws NotSupportedException, with the same message text as getRegistration.
		throw new NotSupportedException("createGPORegistration does not work in models mode");
	}

	@Override
	public GetRegistrationWithStatusResponse getRegistration(String apptId,
			String regSysId) throws Exception {
		throw new NotSupportedException("createGPORegistration does not work in models mode");
	}


	/**
	 * The checks run in the order token, regSysId, apptId, and the first empty or null value
	 * throws.
	 */
	protected void validateSessionInfo(String regSysId, String apptId, String token) throws Exception{
		if (token == null || token.length() <= 0) {
			throw new Exception("Token cannot be null or empty");
		}
		if (regSysId == null || regSysId.length() <= 0){
			throw new Exception("RegSysId cannot be null or empty");
		}
		if (apptId == null || apptId.length() <= 0){
			throw new Exception("Candidate Id cannot be null or empty");
		}

	}

	protected void storeContentAccessToken(String regSysId, String apptId, String token) throws Exception {
		validateSessionInfo(regSysId, apptId, token);
		String caTokenKey = regSysId + ":" + apptId + ":" + token;
		String caTokenValue = CommonUtil.getSecuredRandomNumber();
		long contentAccessTokenLiveDuration =
				Long.parseLong(System.getProperty("ibt.cacheproxy.content.access.liveduration", "300000"));
		contentAccessTimeoutMap.put(caTokenKey, caTokenValue, contentAccessTokenLiveDuration);
		logger.info("SessionSequence : content-access-token STORED.  Key : {}, Value : {}",
				(regSysId + ":" + apptId), SystemUtils.obfuscateString(caTokenValue));
	}

	@Override
	public RemoteProctorValidateResponse validateRPLaunch(String examId,
			String passwd) {
		return null;
	}

	@Override
	public RPCandidateValidatedResponse isCandidateValidated(String examId,
			String passwd) {
		return null;
	}

  @Override
  public ParaProValidateLaunchResponse validateParaProLaunch(
      String regSysId, String appointmentId, String sessionKey) {
    return null;
  }

	/**
	 * Returns the one shared table, whatever apptId and regSysId are passed.
	 */
	public static TestSessionTable getSessionTable(String apptId, String regSysId){

		return getTestSessionTable();

	}

}

/*
 * Fronts client calls for test delivery. createSession authenticates a candidate and keeps its
 * handler in one shared, lazily built session table keyed "regSysId:apptId"; postInstruction looks
 * that handler up and passes it converted instructions; removeSession drops it. So createSession
 * must succeed before postInstruction can be used for the same pair. The other methods pass
 * straight through to the media upload service, the cache data manager's helper or a package
 * helper, and turn any failure into a RuntimeException carrying the cause's message.
 */
package org.synorel.ibt.rest.testmgmt.service;

import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerEJB;
import org.synorel.ibt.delivery.server.controller.candidate.UnifyAutoTokenAuthenticationProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.mediaserver.server.MediaUploadService;
import org.synorel.ibt.registration.TestCodeMapDataResponse;
import org.synorel.ibt.rest.testmgmt.data.TestSessionTable;
import org.synorel.ibt2.model.ItemContentResponse;
import org.synorel.ibt2.model.ItemDependencyData;
import org.synorel.ibt2.model.MediaData;
import org.synorel.ibt2.model.SimpleItemContentResponse;
import org.synorel.ibt2.server.PackageHelper;
import org.synorel.iset.common.ItemResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @purpose This class will act as a windows fronting calls from IBT.
 * 
 */

public class TestManagementWFImpl {

	private static final Logger Log = LoggerFactory.getLogger(TestManagementWFImpl.class);

	// The cache of test sessions that are currently active and not yet terminated
	private static TestSessionTable testSessionTable = null;

	/**
	 * Builds the table on first use from the server's session timeout and cleanup interval. The
	 * method is static synchronized, so callers arriving together at startup cannot each create a
	 * separate table.
	 */
	private static synchronized TestSessionTable getTestSessionTable() {
		if (testSessionTable == null) {
			testSessionTable = new TestSessionTable(ServerProperties.getTestSessionTimeout(),
					ServerProperties.getTestSessionCleanupInterval());
		}
		return testSessionTable;
	}

	/**
	 * Creates a test candidate session and returns the Authentication response,
	 * if authentication succeeds.
	 *
	 * @param regSysId
	 * @param apptId
	 * @return ClientAuthenticatedResponse
	 * 
	 */
	public ClientAuthenticatedResponse createSession(String regSysId, String apptId, boolean review,
			boolean deleteRecovery) {
		// Each session is keyed by both ids joined with a colon, for example regSysId "R1" and
		// apptId "A9" give "R1:A9". postInstruction and removeSession build the same key, so the
		// format must stay in step across all three.
		String key = regSysId + ":" + apptId;
		// A second createSession for a pair that already has a session is rejected. This exception
		// is thrown before the try block, so it reaches the caller with its own message rather
		// than the "Authentication failed:" wrapper.
		if (getTestSessionTable().containsKey(key)) {
			throw new RuntimeException(
					"Test Session already exists for regSysId:" + regSysId + ",apptId:" + apptId);
		}
		CandidateCFHandlerEJB handler = new CandidateCFHandlerEJB();
		try {
			// When requested, recovery records are deleted before authenticating. The call passes
			// apptId and regSysId with "_RV" appended.
			if (deleteRecovery) {
				// delete the recovery records
				ServerUtility.getResult1AccessTestSession().deleteRecovery(apptId, regSysId 
						+ "_RV", false);
			}
			// authenticate returns a plain Object. A ClientAuthenticatedResponse means success. A
			// Shutdown carries a failure message, and any other value is treated as a generic
			// failure. The handler created above is passed in and is kept only on success.
			Object returnObject = new UnifyAutoTokenAuthenticationProcess().authenticate(regSysId,
					apptId, handler, review);
			if (returnObject instanceof ClientAuthenticatedResponse) {
				Log.info("Client Authentication successful for " + regSysId + ":" + apptId + ".  Mode Review = "
						+ review);
				Log.info("Returning response:" + returnObject);
				// The handler is stored only after authentication succeeds, so a failed attempt
				// leaves no table entry and the same pair can try again.
				getTestSessionTable().put(key, handler);
				return (ClientAuthenticatedResponse) returnObject;
			} else {
				if (returnObject instanceof Shutdown) {
					Log.info("Client Authentication failed for " + regSysId + ":" + apptId);
					Log.info(((Shutdown) returnObject).getShutdownMessage());
					throw new RuntimeException(((Shutdown) returnObject).getShutdownMessage());
				} else {
					throw new RuntimeException("Authentication failed");
				}
			}
		} catch (Exception e) {
			// This catch also receives the RuntimeExceptions thrown above for Shutdown and other
			// failures. The caller therefore always sees "Authentication failed:" followed by the
			// inner message, for example the shutdown text.
			Log.error("Authentication failed for:" + regSysId + ":" + apptId, e);
			throw new RuntimeException("Authentication failed:" + e.getMessage());
		}

	}


	/**
	 * Executes the instructions from IBT Client and returns the instruction response from server
	 *
	 * @param regSysId
	 * @param apptId
	 * @param inst
	 * @return
	 */
	public ClientInstruction[] postInstruction(String regSysId, String apptId,
			ServerInstruction inst) {
		CandidateCFHandlerEJB handler = (CandidateCFHandlerEJB) getTestSessionTable()
				.get(regSysId + ":" + apptId);
		Log.info("Post request received for " + regSysId + ":" + apptId);
		Log.info("Server Instruction received " + inst.toString());

		// Converts SetItemResponse instructions, including those nested inside a SendBatch, into
		// their byte form before the handler sees them.
		inst = convertInstruction(inst);
		// A missing handler means createSession was never called for this pair, removeSession has
		// dropped it, or the table no longer holds the entry.
		if (handler == null) {
			Log.error("Test Session not created or expired for:" + regSysId + ":" + apptId);
			throw new RuntimeException(
					"Test Session not created or expired for regSysId:" + regSysId + ", apptId : " + apptId);
		}
		try {
			// handleRequest returns either a single Shutdown or an array of ClientInstruction. The
			// Shutdown is wrapped in a one-element array so callers always receive an array.
			Object retInst = handler.handleRequest(inst);
			if (retInst instanceof Shutdown) {
				return new ClientInstruction[]{(Shutdown) retInst};
			} else {
				return (ClientInstruction[]) retInst;
			}
		} catch (Exception e) {
			Log.error("Error handling the post for:" + regSysId + ":" + apptId, e);
			throw new RuntimeException("Error handling the post:" + e.getMessage());
		}
	}

	/**
	 * Stops and clears the current tests session for the provided registrationid, appointment id
	 * combination
	 *
	 * @param regSysId
	 * @param apptId
	 */
	public void removeSession(String regSysId, String apptId) {
		// After removal, postInstruction for this pair fails until createSession is called again.
		getTestSessionTable().remove(regSysId + ":" + apptId);
	}

	/**
	 * Uploads the media content provided for the provided registration id, appointment id and
	 * component id
	 * 
	 * @param regSysId
	 * @param apptId
	 * @param compId
	 * @param mediaData
	 * @return
	 */
	public String postMediaData(String regSysId, String apptId, String compId, MediaData mediaData) {

		String retMessage = "Media upload failed";

		Log.info("Post request for Media received for " + regSysId + ":" + apptId + ":" + compId);

		String responseError = "";

		String mediaType = null;

		MediaUploadService uploadService = new MediaUploadService();

		// Any Throwable raised while reading the media or uploading it becomes a RuntimeException
		// naming both ids. The success message is returned only when the upload completes without
		// throwing.
		try {

			mediaType = mediaData.getMediaFormat();

			byte[] mediaContents = mediaData.getMediaContents();

			uploadService.uploadMediaData(regSysId, apptId, compId, mediaType, mediaContents);
		} catch (Throwable t) {

			Log.error("Post request for Media failed for " + regSysId + ":" + apptId + ":" + compId + ".  Error : [{}]",
					t);

			responseError = "Error : [" + regSysId + "," + apptId + "].  Details : " + t.getMessage();

			throw new RuntimeException(responseError);
		}

		retMessage = "Media uploaded successfully";

		return retMessage;
	}

	/**
	 * Returns ItemDependencyData for the dependent component provided.
	 * 
	 * @param packageId
	 * @param componentId
	 * @param dependencyId
	 * @return ItemDependencyData
	 */

	public ItemDependencyData getItemDependencyData(String packageId, String componentId, String dependencyId) {
		Log.debug("getSimpleItemContent() : packageId : [{}], componentId : [{}], dependencyId : [{}]", packageId,
				componentId, dependencyId);
		String responseError = "";
		try {
			// Reads dependency data through the cache data manager's shared helper. Every
			// Throwable, Errors included, is rethrown as a RuntimeException holding only the
			// message, so the full stack trace appears only in the log.
			return CacheDataManager.getInstance().getTcsHelper().getItemDependencyData(packageId,
					componentId, dependencyId);
		} catch (Throwable t) {
			Log.error("GET request failed for " + packageId + ":" + componentId + ".  Error : [{}]", t);
			responseError = "Error : [" + packageId + "," + componentId + "].  Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
	}

	/**
	 * Returns SimpleItemContentResponse for the packageid and component id
	 * 
	 * @param packageId
	 * @param componentId
	 * @return SimpleItemContentResponse
	 */

	public SimpleItemContentResponse getSimpleItemContent(String packageId, String componentId) {
		Log.debug("getSimpleItemContent() : packageId : [{}], componentId : [{}]", packageId, componentId);
		String responseError = "";
		try {
			// Same delegation and error wrapping as getItemDependencyData, without a dependency
			// id.
			return CacheDataManager.getInstance().getTcsHelper()
					.getSimpleItemContent(packageId, componentId);
		} catch (Throwable t) {
			Log.error("GET request failed for " + packageId + ":" + componentId + ".  Error : [{}]", t);
			responseError = "Error : [" + packageId + "," + componentId + "].  Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
	}

	/**
	 * Returns ItemContentResponse for the packageid and component id after resolving the component and its
	 * dependencies.
	 * 
	 * @param packageId
	 * @param componentId
	 * @return ItemContentResponse
	 */

	public ItemContentResponse getItemContentWithDependencies(String packageId, String componentId) {
		Log.debug("getItemContentWithDependencies() : packageId : [{}], componentId : [{}]", packageId, componentId);
		String responseError = "";
		try {
			// Same delegation and error wrapping again; resolving the component's dependencies
			// happens inside the helper.
			return CacheDataManager.getInstance().getTcsHelper()
					.getItemContentWithDependencies(packageId, componentId);
		} catch (Throwable t) {
			Log.error("GET request failed for " + packageId + ":" + componentId + ".  Error : [{}]", t);
			responseError = "Error : [" + packageId + "," + componentId + "].  Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
	}

	/**
	 * Returns the TestCodeMap object obtained through the PackageHelper
	 * 
	 * @return TestCodeMapDataResponse
	 */
	public TestCodeMapDataResponse getTestCodeMap() {
		Log.debug("getTestCodeMap() : called ... ");
		String responseError = "";
		try {

			// A new PackageHelper is created on every call; nothing is kept between calls.
			PackageHelper pkgHelper = new PackageHelper();
			return pkgHelper.getTestCodeMap();
		} catch (Throwable t) {
			Log.error("GET TestCodeMap request failed");
			responseError = "Error Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
	}

	/**
	 * Rewrites instructions in place before they reach the handler. Null is returned unchanged, so
	 * null elements inside a batch stay null. Types other than SetItemResponse and SendBatch pass
	 * through untouched.
	 */
	private ServerInstruction convertInstruction(ServerInstruction inst)
	{
		if (inst == null) {
			return inst;
		}
		if (inst instanceof SetItemResponse) {
			SetItemResponse instruction = 
					(SetItemResponse)inst;
			// The response object must be read before it is cleared below. The bytes from
			// getCompleteResponseData replace it, so the instruction carries raw data instead of
			// the object.
			ItemResponse response = instruction.getItemResponseObject();
			byte[] respBytes = response.getCompleteResponseData();
			Log.info("Setting the response serialized bytes from the response obj = " + respBytes);
			instruction.setResponse(respBytes);
			instruction.setItemResponseObject(null);
			return (ServerInstruction)instruction;
		} else if (inst instanceof SendBatch) {
			SendBatch batch = 
					(SendBatch)inst;
			// Batches are converted recursively, element by element, which also handles batches
			// nested inside batches. For example, [SetItemResponse, other] becomes [that same
			// SetItemResponse now holding bytes, other].
			ServerInstruction[] instructions = batch.getInstructions();
			ServerInstruction[] newInstructions = new ServerInstruction[instructions.length];
			for(int i=0; i < instructions.length; i++) {
				ServerInstruction s = instructions[i];
				s = convertInstruction(s);
				newInstructions[i] = s;
			}
			// The original batch object gets the new array and is returned, so the caller's
			// instance is changed rather than copied.
			batch.setInstructions(newInstructions);
			return (ServerInstruction)batch;
		}
		return inst;
	}
}

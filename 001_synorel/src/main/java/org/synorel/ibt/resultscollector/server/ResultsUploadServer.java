package org.synorel.ibt.resultscollector.server;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.collector.Collector;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.mediaserver.server.MediaUploadServer;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ErrorResultData;
import org.synorel.ibt.resultscollector.common.MediaResultData;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.ibt.resultscollector.common.StateResultData;
import org.synorel.ibt.resultscollector.common.upload.ResultsUploadException;
import org.synorel.ibt.resultscollector.common.upload.ResultsUploadService;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the ResultsUploadService interface for saving results data provided by the
 * Results Collector to a server storage.
 * 
 * Each instance of this class represents a connection between an LRC and a specific LRC ID, after
 * successful authentication using the initialize method.
 * 
 */
public class ResultsUploadServer extends CFServiceServerBase implements ResultsUploadService {

	private static final Logger LOG = LoggerFactory.getLogger(ResultsUploadServer.class);

	private boolean initialized;

	// String identifying the LRC that has established a connection with this service
	private String rcID;


	/**
	 * initialize
	 * 
	 * This method is called immediately after the connection is established to tie the server object
	 * with each upcoming connection with the lrc.
	 * 
	 * @param lrcid the LRC ID
	 * @param token the authentication token
	 * @throws ResultsUploadException
	 * @throws IOException
	 * 
	 */
	public void initialize(String lrcid, String token) throws ResultsUploadException,
			IOException {
		// We have a connection with the lrc. Now.
		// authenticate it with the token provided.
		// Identify it.
		rcID = lrcid;
		// Set before the token check, so failure logs also carry the LRC label.
		CFSessionContext.getContext().setLogLabel(lrcid + "-lrc");

		// check against the current registration token in cache server
		try {
			// The expected token is the cached registration timestamp as a decimal string, e.g.
			// 12345 gives "12345". The comparison is exact and case sensitive.
			String expectedToken = ""
					+ Result1AccessFactory.getResult1AccessCPUtilities().getRegistrationTimestamp(lrcid);

			LOG.info("Token check:lrc={}", lrcid);
			if (!token.equals(expectedToken)) {
				LOG.error("initialize:Authentication Failed:lrc={}", lrcid);
				throw new ResultsUploadException("Authentication failed.");
			}
			// success!
			initialized = true;

		} catch (CacheServiceException e) {
			LOG.error("Initialize: Failure trying to authenticate LRC:lrc={}", lrcid, e);
			throw new ResultsUploadException(
					"Failure trying to authenticate LRC:lrc=" + lrcid + ",token=" + token + ":cause=" + e);
		}

	}


	/**
	 * postUploadStatus Implementation of interface method posts the current "status" of the
	 * collection process as the sub status of the connected LRC.
	 * 
	 * @param status the ApointmentUploadStatus object that has the lrc's current status.
	 * 
	 */
	public void postUploadStatus(ApointmentUploadStatus status) throws ResultsUploadException {

		if (!initialized) {
			throw new ResultsUploadException("Failed to post upload status:Service not initialized!");
		}

		try {
			// The sub-status is written first. The candidate updates below cannot fail this call,
			// because their errors are logged per candidate.
			Result1AccessFactory.getResult1AccessCPUtilities().setSubStatus(rcID, status
					.getStatusString());

			// LRC processed CandidateKey(s) with status 33 or 20 are updated to 34.
			updateLRCCandidateStatus(status.getAllCandidates());

		} catch (CacheServiceException e) {
			String msg = "Failure trying to updateSubStatus for " + rcID + ", to: "
					+ status.getStatusString();
			LOG.error("Error when posting upload status: {}", msg, e);
			throw new ResultsUploadException(msg + " :cause=" + e);
		}

	}

	/**
	 * Moves each listed candidate to status 34, but only if its current status is
	 * SYSTEM_ERROR_RESTARTABLE or TEST_RUNNING; all other statuses are left alone. A null array
	 * does nothing.
	 */
	private void updateLRCCandidateStatus(CandidateKey[] lrcCandidates) {
		if (lrcCandidates == null) {
			return;
		}

		Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();

		for (CandidateKey lrcCandidate : lrcCandidates) {
			String apntmtNo = lrcCandidate.getCandidateId();
			String regSysId = lrcCandidate.getRegSysId();

			try {
				TestAppointmentData apntmtData = result1Access.getAppointmentData(apntmtNo, regSysId, false);

				if (apntmtData.getStatusCode() == StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE || apntmtData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING) {

					LOG.info("ResultsUploadServer.updateLRCCandidateStatus:Setting status for Candidate {} to 34.", apntmtNo);
					StatusUpdateData statusData = new StatusUpdateData(apntmtNo, regSysId, 34);
					statusData.setTestModeCode(4);
					// The database update comes first, and a StatusBroker failure below is only
					// logged, so the stored status stays at 34 either way.
					result1Access.updateAppointmentStatus(statusData);

					try {
						StatusBroker.getDefaultInstance().setTestDeliveryStatus(apntmtNo, regSysId, 34, "");
					} catch (StatusBrokerException e) {
						LOG.error("Failed to set status via StatusBroker:{}", e.getMessage(), e);
					}
				}

			} catch (Exception e) {
				LOG.error("Error when setting status to 34 for candidate:{}", apntmtNo, e);
			}
		}
	}

	/**
	 * uploadResultData
	 * 
	 * Uploads an array of result data objects to the storage server
	 * 
	 * @param dataArray the array of ResultData to upload
	 * @return a long value where a non-zero return directs the LRC to a corresponding pause before
	 *         sending the next message
	 * @throws ResultsUploadException
	 * 
	 */
	public Long uploadResultData(ResultData[] dataArray) throws ResultsUploadException {

		LOG.debug("Begin uploading results: data count: {}", dataArray.length);

		if (!initialized) {
			throw new ResultsUploadException("Failed to upload results data:Service not initialized!");
		}

		try {
			Vector<ResultData> stateDataList = new Vector<ResultData>();

			// Media and error data are saved at once, in array order. An unrecognized type
			// therefore throws after earlier media in the same array has already been stored, and
			// before any state data is saved.
			for (ResultData data : dataArray) {
				Object[] logParms = {data.getCandidateID(), data.getClass().getName(),
						data.getSequence()};
				LOG.info("uploadResultData: candidate={}, type={}, seq={}", logParms);

				if (data instanceof MediaResultData) {
					saveMediaData((MediaResultData) data);
				} else if (data instanceof StateResultData) {
					stateDataList.add(data);
				} else if (data instanceof ErrorResultData) {
					saveCollectorData((ErrorResultData) data);
				}
				else {
					LOG.error("uploadResultData:unrecognized type: type={}", data.getClass()
							.getName());
					throw new ResultsUploadException("Unrecognized ResultData type:" + data.getClass()
							.getName());
				}
			}

			// write out state data in least number of save actions:
			if (stateDataList.size() > 0) {
				saveStateData(stateDataList.toArray(new StateResultData[stateDataList.size()]));
			}

			// The delay is returned only while the active candidate count is strictly above the
			// cutoff; otherwise 0 means send without pausing.
			if (ActiveCandidateProcess.getActiveCandidateCount() > ServerProperties
					.getRCDelayCutoffLoad()) {
				// Client should delay by this amount of time before sending again
				return ServerProperties.getRCDelayTime();
			} else {
				return 0L;
			}
		} finally {
			LOG.debug("uploadResultData EXIT.");
		}
	}


	/**
	 * saveCollectorData
	 * 
	 * helper method to store collector payload data together with the remote address of the
	 * request. Runtime failures are logged and not rethrown.
	 * 
	 * @param data ErrorResultData to store
	 * 
	 */
	private void saveCollectorData(ErrorResultData data) {

		// Only RuntimeExceptions are swallowed, including a ClassCastException when the data is
		// not a Payload. The remote address comes from the request thread context and may be null.
		try {
			String remoteAddr = (String) ThreadContext.get("CFReqRemoteAddr");
			Collector.store((Payload) data.getData(), remoteAddr);
		} catch (RuntimeException e) {
			LOG.error("Error saving collector data:{}", e.getMessage(), e);
		}

	}


	/**
	 * saveMediaData
	 * 
	 * helper method to save media data to the server.
	 * 
	 * @param data ResultData to write
	 * @throws ResultsUploadException
	 * 
	 */
	private void saveMediaData(MediaResultData data) throws ResultsUploadException {
		// Any Throwable fails the whole upload call, unlike collector data.
		try {
			String mediaLocator = data.getMediaLocator();
			byte[] mediaContent = (byte[]) data.getData();
			MediaUploadServer.saveMediaFile(mediaLocator, mediaContent);
		} catch (Throwable e) {
			LOG.error("Error saving media results data:{}", e.getMessage(), e);
			throw new ResultsUploadException("Error saving media results data:" + e, e);
		}
	}


	/**
	 * saveStateData
	 * 
	 * helper method accepts incoming state data from results collector and saves all elements as one
	 * session record in the cacheserver database, then updates the appointment status (504 if any
	 * element marks the test as complete, otherwise 34).
	 * 
	 * @param stateDataList The objects to save to db
	 * @throws ResultsUploadException
	 */
	private void saveStateData(StateResultData[] stateDataList) throws ResultsUploadException {

		LOG.debug("Begin saving state data: count: {}", stateDataList.length);

		try {
			// Save the data

			Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();

			String apntmtNo = stateDataList[0].getCandidateID();
			String regSysId = stateDataList[0].getRegSysId();
			// Read before the insert, so the status check below sees the appointment as it was
			// before this upload.
			TestAppointmentData apntmtData = result1Access.getAppointmentData(apntmtNo, regSysId, false);

			// this will be true if any items of the current session have the isComplete flag marked.
			boolean testCompleted = false;
			java.util.Properties completedSessionProperties = null;

			Object[] dataArray = new Object[stateDataList.length];

			for (int i = 0; i < stateDataList.length; i++) {
				StateResultData stateData = stateDataList[i];
				// A single null payload aborts the whole batch before anything is written.
				if (stateData.getData() == null) {
					throw new ResultsUploadException("Cannot save StateResultData for " + apntmtNo
							+ ":content is null");
				}
				LOG.info("Converting object of type {}", stateData.getData().getClass().getName());
				// Each item is serialized on its own here; the resulting array of byte arrays is
				// serialized again below into a single record.
				dataArray[i] = ServerUtility.convertObjectToByte(stateData.getData());

				if (stateData.isTestComplete()) {

					testCompleted = true;
					// If several items are marked complete, the properties of the last one win.
					completedSessionProperties = stateData.getSessionProperties();
				}
			}

			// The next sequence follows the highest stored delta, e.g. a max of 5 gives 6.
			int seq = result1Access.getSessionRecordDeltaMaxSeq(apntmtNo, regSysId) + 1;
			TestSessionData insertData = new TestSessionData(apntmtNo, regSysId,
					7, seq);
			byte[] dataToStore = ServerUtility.convertObjectToByte(dataArray);
			LOG.debug("{} bytes of data to write to database", dataToStore.length);

			insertData.setRecoveryData(dataToStore, dataToStore.length);
			insertData.setCompressedSize(0);
			result1Access.insertSessionRecordData(insertData);

			if (testCompleted) {
				LOG.info("Upload completed for appointment [{},{}]", apntmtNo, regSysId);

				StatusUpdateData statusData = new StatusUpdateData(apntmtNo, regSysId, 504);
				statusData.setTestModeCode(4);
				result1Access.updateAppointmentStatus(statusData);
				try {
					StatusBroker.getDefaultInstance().setTestDeliveryStatus(apntmtNo, regSysId, 504, "");
				} catch (StatusBrokerException e) {
					LOG.error("Failed to set status via StatusBroker:{}", e.getMessage(), e);
				}

				// if required, send the TEST COMPLETED status to Prometric
				try {
					// A missing postDirect property ends in a RuntimeException that is caught
					// below. The record and the 504 status are already saved by then, so the
					// upload still succeeds.
					if (completedSessionProperties
							.getProperty("ibt.testlaunch.param.postDirect").equalsIgnoreCase("false")) {
						String url = completedSessionProperties.getProperty("ibt.testlaunch.param.statusURL");
						String site = completedSessionProperties.getProperty("ibt.testlaunch.param.sitecode");
						String lab = completedSessionProperties.getProperty("ibt.testlaunch.param.labcode");
						Object[] logParms = {apntmtNo, site, lab, url};
						LOG.info("Sending test complete message to prometric:apntmt={},site={},lab={},url={}", logParms);

						PrometricNotifier notifier = new PrometricNotifier(url, "STATUS", site, lab, "EVENT", apntmtNo);
						notifier.sendMessage(StatusAlert.TEST_SUCCESS.getPrometricCode());
					}
				} catch (RuntimeException e) {
					// catch and continue
					LOG.error("Failed to send TEST_COMPLETED status to Prometric", e);
				}
			} else {
				// An appointment already at RESULTS_COLLECTOR_STARTED keeps that status; any other
				// status is set to 34.
				if (apntmtData.getStatusCode() != StatusBroker.STATUS_CODE_RESULTS_COLLECTOR_STARTED) {

					StatusUpdateData statusData = new StatusUpdateData(apntmtNo, regSysId, 34);
					statusData.setTestModeCode(4);
					result1Access.updateAppointmentStatus(statusData);

					try {
						StatusBroker.getDefaultInstance().setTestDeliveryStatus(apntmtNo, regSysId, 34, "");
					} catch (StatusBrokerException e) {
						LOG.error("Failed to set status via StatusBroker:{}", e.getMessage(), e);
					}
				}
			}
		} catch (Throwable e) {
			// The session record may already be inserted when a later step fails, yet the caller
			// still receives a ResultsUploadException.
			LOG.error("ResultsUploadServer:Error saving state data:{}", e.getMessage(), e);
			throw new ResultsUploadException("Error saving state data:" + e, e);
		} finally {
			LOG.debug("ResultsUploadServer.saveStateData EXIT.");
		}
	}

	/**
	 * noop
	 * 
	 * A simple test of connectivity between the results upload client and server. It only logs the
	 * remote address of the caller at debug level and returns; it takes no parameters, does not
	 * require initialization, and returns nothing.
	 * 
	 */
	public void noop() {
		// Needs no initialize call, so it can be used before authentication.
		String remoteAddr = (String) ThreadContext.get("CFReqRemoteAddr");
		LOG.debug("noop():from {}({})", remoteAddr, remoteAddr);
	}// end noop

}

package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for the candidate manager process. It sets up test state tokens, rebuilds result deltas
 * from collected records, reloads a saved process on restart and looks up components in the
 * package tree.
 */
public class CandidateProcessUtilities extends ProcessUtilities {

	private static final Logger Log = LoggerFactory.getLogger(CandidateProcessUtilities.class);

	/**
	 * Serializable version UID
	 */
	private static final long serialVersionUID = 4843346916338332523L;

	/**
	 * Reference to the parent object (CMP)
	 */
	private CandidateManagerProcessIF parent;

	/**
	 * set parent object
	 */
	public CandidateProcessUtilities(CandidateManagerProcessIF parent) {
		super(parent);
		this.parent = parent;
	}

	/**
	 * Set data to testState
	 * 
	 */
	public void setDataForTestState(TestState testState) {

		// if fname isn't there then fname + space + lname doesn't equal fname
		String firstName = parent.getRegistrationProcess().getRegistrationData().getTestTakerName().getFirstName();
		// A missing first name yields an empty prefix, so the name token is just the last name and
		// has no leading space.
		String first_name_and_space = (firstName != null) ? firstName + " " : "";

		String lastName = parent.getRegistrationProcess().getRegistrationData().getTestTakerName().getLastName();
		testState.setItemTokenValue(new ItemTokenKey("examinee_name"), first_name_and_space + lastName);

		testState.setItemTokenValue(new ItemTokenKey("examinee_id"), this.getCandidateId());

		// get candidate photo
		TestAppointmentData data = parent.getResult1Access().getAppointmentData(this.getCandidateId(),
				parent.getIbtStartParameter().getRegistrationSystemId(), true);
		
		// HiSET
		String pkgCode = parent.getRegistrationProcess().getRegistrationData().getTestPackageCode();
		if (pkgCode !=null) {
			// If the package is not in the cache, the photo flag is left unchanged here.
			PackageAdminData adminData = CacheManager.getInstance().getLoadedPackage(pkgCode);
			if (adminData !=null) {
				String programCode = adminData.getProgramSystemCode();
				if (programCode !=null && programCode.equals(Program.ProgramId.HISET.getIbtProgramCode())) {
					// do not display candidate photo for HiSET
					testState.setItemTokenValue(new ItemTokenKey("display_examinee_photo"), false);
				}
			}
		}

		// set candidate photo
		if (data.getCandidatePhoto() != null) {
			// The photo token is set whenever a photo exists. Whether it is shown is controlled
			// separately by the display_examinee_photo token.
			testState.setItemTokenValue(new ItemTokenKey("examinee_photo"), data.getCandidatePhoto());
		}

		ExtraRegData extraRegData = parent.getRegistrationProcess().getExtraRegistrationData();

		// The instanceof test is already false for null, so the null check adds nothing to the
		// result.
		if (extraRegData != null && extraRegData instanceof ClepExtraRegData) {
			// set dob and current test name to the test state
			testState.setItemTokenValue(new ItemTokenKey("birth_date"), ((ClepExtraRegData) extraRegData).getDob());
			testState.setItemTokenValue(new ItemTokenKey("current_test_name"),
					((ClepExtraRegData) extraRegData).getExamName());
			// do not display candidate photo for clep
			testState.setItemTokenValue(new ItemTokenKey("display_examinee_photo"), false);
		}

		// set Cache Authentication Token
		try {
			// This expects the client properties to be stored under this key. If they are missing,
			// the next line throws a NullPointerException, which the catch below does not handle.
			Properties clientProperties = (Properties) System.getProperties().get("ibt.client.properties");

			// The token is code base, candidate id and current millis joined by '|'. The millis
			// value makes each call produce a different token.
			String plainText = (clientProperties.getProperty("code.base") + "|" + this.getCandidateId() + "|"
					+ System.currentTimeMillis());

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, so the hash depends on that charset
			// for any non-ASCII text.
			byte hash[] = digest.digest((plainText + "|<CACHE_AUTH_SALT>").getBytes());
			// The 32-byte SHA-256 result is cut to its first 16 bytes, giving 32 hex characters in
			// the token.
			hash = Arrays.copyOf(hash, 16);
			String authToken = plainText + "|" + StringHelper.toHex(hash, 0, hash.length);

			testState.setCacheAuthToken(authToken);
		} catch (NoSuchAlgorithmException e) {
			Log.error("{}: MessageDigest.getInstance() exception", this.getCandidateId());
			// SHA-256 is a required algorithm on every Java platform, so this branch is not
			// expected to run.
			throw new CandidateProcessException("CMP.initializeTestState()", e);
		}
	}

	/**
	 * This method is process results collection instructions
	 */
	public int processResultsCollectorInstructions() {
		try {
			int lastDeltaBatchSeq = 0;

			// Try to get result instructions to rebuild the delta object
			TestSessionData[] encrypedData = parent.getResult1Access().getSessionRecordDataByType(this.getCandidateId(),
					parent.getIbtStartParameter().getRegistrationSystemId(), 7);

			if (encrypedData != null) {
				// Get existing delta records
				TestSessionData[] delta = parent.getResult1Access().getSessionRecordDataByType(this.getCandidateId(),
						parent.getIbtStartParameter().getRegistrationSystemId(), 3);

				// Get last delta
				TestSessionData lastDelta = null;

				if (delta != null && delta.length > 0) {
					// Only the final delta record matters here. It holds the highest batch
					// sequence already persisted.
					lastDelta = delta[delta.length - 1];
				}

				ArrayList<Object> objectList = new ArrayList<Object>();

				for (int i = 0; i < encrypedData.length; i++) {
					Object object = ServerUtility.convertByteToObject(encrypedData[i].getDeltaData());
					Log.debug("LRC object {} type = {}", i + 1, object);

					// A record may hold either one serialized object or an array of serialized
					// byte[] elements. Both are flattened into one list.
					if (object instanceof Object[]) {
						for (Object data : (Object[]) object) {
							Log.debug("  LRC array object element type = {}", data);
							objectList.add(ServerUtility.convertByteToObject((byte[]) data));
						}
					} else {
						objectList.add(object);
					}

					// Flag data as reconstructed LRC data
					parent.getResult1Access().updateSessionRecordType(this.getCandidateId(),
							parent.getIbtStartParameter().getRegistrationSystemId(), encrypedData[i].getRecordSeq(),
							7, 8);
				}

				// Creates reconstructed server instruction list
				ArrayList<ServerInstruction> instList = new ArrayList<ServerInstruction>();

				// Setup checking for duplicate
				HashMap<Long, String> instCheckList = new HashMap<Long, String>();

				// Get encryption key
				SecretKey key = parent.getProcessData().getTestState().getCacheEncryptionPassword();

				boolean isFirstBatch = true;

				for (int i = 0; i < objectList.size(); i++) {
					SealedObject sealedObject = (SealedObject) objectList.get(i);
					ServerInstruction inst = (ServerInstruction) sealedObject.getObject(key);
					Log.debug("LRC instruction {} = {}", i + 1, inst);

					// Process only new send batch
					if (inst instanceof SendBatch) {
						// Convert to SendBatch
						SendBatch batch = (SendBatch) inst;
						Log.debug("Batch sequence = {}", batch.getSequenceNumber());

						// The first numbered batch must directly follow the last delta batch
						if (isFirstBatch && lastDelta != null && batch.getSequenceNumber() != -1 && 
								batch.getSequenceNumber() > (lastDelta.getLastBatchSeq() + 1)) {
							Log.info("CM.processResultsCollectorInstructions(): batch sequence number is mis-matched; "
									+ "delta batch = {}, first batch = {}", lastDelta.getLastBatchSeq(),
									batch.getSequenceNumber());

							throw new ShutdownException("Batch sequence is mis-matched.");
						}

						// Only rebuild delta with batch sequence great than last delta or never been
						// used
						if ((lastDelta == null || batch.getSequenceNumber() > lastDelta.getLastBatchSeq())
								&& instCheckList.get(new Long(batch.getSequenceNumber())) == null) {
							Log.debug("Batch used, sequence = {}", batch.getSequenceNumber());
							instList.addAll(Arrays.asList(batch.getInstructions()));

							// Add batch to the list for checking duplicate
							instCheckList.put((long) batch.getSequenceNumber(), "New Batch");
							// This ends up holding the sequence of the last accepted batch in list
							// order, not the highest sequence seen.
							lastDeltaBatchSeq = batch.getSequenceNumber();
						}

						// For flag first batch
						if (batch.getSequenceNumber() != -1) {
							// Once a numbered batch has been seen, later batches skip the gap
							// check.
							isFirstBatch = false;
						}

					} else {
						// Only add instruction when not existing
						if (instCheckList.get(new Long(inst.getTimestamp())) == null) {
							instList.add(inst);
							instCheckList.put(inst.getTimestamp(), "New Instruction");
						}
					}
				}

				this.constructResultsCollectorDelta(delta, instList, lastDeltaBatchSeq);
			}
			return lastDeltaBatchSeq;
		} catch (ShutdownException e) {
			throw e;
		} catch (Exception e) {
			Log.error("{}", this.getCandidateId() + ": Error to process result collection instructions", e);
			throw new CandidateProcessException("CMP.processResultsCollectorInstructions()", e);
		}
	}

	/**
	 * Creates and persist results collector delta
	 */
	private void constructResultsCollectorDelta(TestSessionData[] delta, ArrayList<ServerInstruction> instList,
			int lastDeltaBatchSeq) throws RemoteException {
		ArrayList<TestSessionData> wsStatusList = new ArrayList<TestSessionData>();

		if (instList.size() > 0 && delta != null) {
			// Check to see if the last delta has workstation status and LRC when workstation
			// is down
			int endIndex = delta.length - 1;

			// check LRC count 
			int lrcCount = parent.getResult1Access().getLRCCount(this.getCandidateId(), 
					parent.getIbtStartParameter().getRegistrationSystemId());

			// The loop walks backwards from the newest delta and stops at the first record that
			// does not end in a workstation status.
			for (int i = endIndex; i >= 0; i--) {
				ServerInstruction[] instData = (ServerInstruction[]) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(delta[i].getDeltaData(),
								delta[i].getUncompressedSize()));
				
				// Delta record holding only a workstation status
				if (instData.length == 1 && instData[0] instanceof WorkstationStatus) {
					// Set the delta to used status and add to workstation status list
					parent.getResult1Access()
							.updateSessionRecordType(this.getCandidateId(),
									parent.getIbtStartParameter().getRegistrationSystemId(), delta[i].getRecordSeq(),
									delta[i].getDataType(), 9);
					// Inserting at index 0 keeps wsStatusList in the original oldest-first order.
					wsStatusList.add(0, delta[i]);
				} else if (!delta[i].isLRC() && lrcCount < 2 && instData[instData.length - 1] instanceof WorkstationStatus) {

					// Set the delta to used status and add to workstation status list
					parent.getResult1Access()
							.updateSessionRecordType(this.getCandidateId(),
									parent.getIbtStartParameter().getRegistrationSystemId(), delta[i].getRecordSeq(),
									delta[i].getDataType(), 9);
					wsStatusList.add(0, delta[i]);

					// Remove last instruction to set LRC flag
					ServerInstruction[] newInst = new ServerInstruction[instData.length - 1];
					System.arraycopy(instData, 0, newInst, 0, newInst.length);
					this.persistDelta(newInst, delta[i].getRecordSeq(), delta[i].getLastBatchSeq(), delta[i].isLRC());
				} else {
					break;
				}
			}

			// Remove the last record from the workstation status list
			if (wsStatusList.size() > 0) {
				// The oldest collected record stays where it is and is not moved after the new
				// delta.
				wsStatusList.remove(0);
			}
		}

		// Set up first time log as results collector start
		if (instList.size() > 0) {
			// Get start and down time stamp from recovered instructions
			long satrtTimestamp = instList.get(0).getTimestamp();
			long endTimestamp = instList.get(instList.size() - 1).getTimestamp();

			// ----- Create and add start LogEvent
			LogData startLogData = new LogData();
			startLogData.setTimeStamp(satrtTimestamp);
			startLogData.setEventType("97");
			startLogData.setEventStatus("1");
			startLogData.setCompDesc("Results collector is started");
			// The start event uses the first instruction's timestamp and is placed at the head of
			// the list.
			instList.add(0, new LogEventServer(startLogData));

			LogData endLogData = new LogData();
			endLogData.setTimeStamp(endTimestamp);
			endLogData.setEventType("97");
			endLogData.setEventStatus("2");
			endLogData.setCompDesc("Results collector is end");

			// When the test was completed, insert the end event ahead of the closing instructions
			if (instList.get(instList.size() - 1) instanceof TestCompleted) {
				// The end event goes at size()-2. With TestCompleted last, this places it before
				// the last two instructions, not just before TestCompleted.
				instList.add(instList.size() - 2, new LogEventServer(endLogData));
			} else {
				instList.add(new LogEventServer(endLogData));

				// ----- Create workstation down log event

				LogData logData = this.createDownLogData(endTimestamp, "98", "Client workstation is down");
				// When the test did not complete, the delta ends with a workstation-down status
				// stamped at the last instruction's time.
				instList.add(new WorkstationStatus(logData));
			}

			ServerInstruction[] serverInst = new ServerInstruction[instList.size()];
			instList.toArray(serverInst);
			// Persisting the new delta must happen before the rollback check, because that check
			// reads the type-3 records including this one.
			this.persistDelta(serverInst, parent.getProcessData().getNextDeltaSeq(), lastDeltaBatchSeq, true);
			this.validateRollbackCommitInstruction();

			// Loop through the workstation status delta and persis
			for (TestSessionData data : wsStatusList) {
				// Set new delta seq number
				data.setRecordSeq(parent.getProcessData().getNextDeltaSeq());
				// Set last batch seq from the new delta
				data.setLastBatchSeq(lastDeltaBatchSeq);
				parent.getResult1Access().insertSessionRecordData(data);
			}
		}
	}

	/**
	 * Check items for roll back and commit instructions
	 * 
	 */
	private void validateRollbackCommitInstruction() throws RemoteException {

		// Get latest result set, if the last one is workstation status, then this is re
		// entry or no LRC;
		// else there is a LRC
		TestSessionData[] recoveryList = parent.getResult1Access().getSessionRecordDataByType(this.getCandidateId(),
				parent.getIbtStartParameter().getRegistrationSystemId(), 3);

		if (recoveryList != null) {
			// members
			ArrayList<TestSessionData> processList = new ArrayList<TestSessionData>();

			// If record count from the server is greater than 1
			if (recoveryList.length > 1) {
				// Add the last set
				processList.add(recoveryList[recoveryList.length - 1]);

				// The loop collects records backwards until it reaches one ending in a workstation
				// or server status. That record and anything older are not examined.
				for (int i = recoveryList.length - 2; i >= 0; i--) {
					ServerInstruction[] instList = (ServerInstruction[]) ServerUtility
							.convertByteToObject(ServerUtility.uncompressData(recoveryList[i].getDeltaData(),
									recoveryList[i].getUncompressedSize()));

					// Loop through the list backward
					ServerInstruction lastInst = instList[instList.length - 1];

					if (lastInst instanceof WorkstationStatus || lastInst instanceof ServerStatus) {
						break;
					}

					processList.add(0, recoveryList[i]);
				}
			} else {
				processList.add(recoveryList[0]);
			}

			// Initialize the TreeMap use to described the rollback ids and their
			// description
			TreeMap<Integer, String> unCommitIdList = new TreeMap<Integer, String>();

			// Create rollback instruction list
			HashMap<Integer, ArrayList<ServerInstruction>> rollbackInstList = new HashMap<Integer, ArrayList<ServerInstruction>>();

			// create rollback data set
			HashMap<Integer, HashMap<Integer, TestSessionData>> rollbackDataList = new HashMap<Integer, HashMap<Integer, TestSessionData>>();

			// Loop through the list
			for (TestSessionData recoveryData : processList) {

				ServerInstruction[] instList = (ServerInstruction[]) ServerUtility
						.convertByteToObject(ServerUtility.uncompressData(recoveryData.getDeltaData(),
								recoveryData.getUncompressedSize()));

				// The decoded instructions are kept on the record so they can be marked invalid
				// and re-persisted from memory.
				recoveryData.setInstructionList(instList);

				for (ServerInstruction inst : instList) {
					this.groupInstructionRollbackCommit(recoveryData, inst, unCommitIdList, rollbackInstList,
							rollbackDataList, null);
				}

			}

			// Check for non committed ids
			if (rollbackInstList.size() > 0) {

				// Each key left here is a group still open after all instructions were read,
				// meaning it never committed.
				for (Integer key : rollbackInstList.keySet()) {
					// Get instruction list and set invalid
					ArrayList<ServerInstruction> rollbackInst = rollbackInstList.get(key);

					for (ServerInstruction inst : rollbackInst) {
						inst.setValid(false);
					}

					// Get data set and re-save them to the database
					HashMap<Integer, TestSessionData> dataList = rollbackDataList.get(key);
					for (TestSessionData data : dataList.values()) {

						// The old copy is moved to type 9 before the corrected copy is saved under
						// the same record sequence.
						parent.getResult1Access().updateSessionRecordType(this.getCandidateId(),
								parent.getIbtStartParameter().getRegistrationSystemId(), data.getRecordSeq(),
								data.getDataType(), 9);

						this.persistDelta(data.getInstructionList(), data.getRecordSeq(), data.getLastBatchSeq(),
								data.isLRC());
					}

				}

			}
		}

	}
	
	/**
	 * This method is called to create workstation is down log data
	 * 
	 */
	public LogData createDownLogData(long timeStamp, String eventType, String eventDesc) {
		LogData logData = new LogData();
		logData.setCandidateId(this.getCandidateId());
		logData.setTimeStamp(timeStamp);
		logData.setEventType(eventType);
		// Status "3" is fixed for every down event. Callers choose only the type and description.
		logData.setEventStatus("3");
		logData.setCompDesc(eventDesc);

		return logData;
	}

	/**
	 * This method is used to generate updated CMP (only at restart)
	 */
	public CandidateManagerProcess generateUpdatedCMP(String candidateId, String regSysId, boolean isReviewLaunch) {
		try {
			Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();
			// Attempt to get data from server and in historical order;
			// this should work for both MST and linear tests
			TestSessionData[] data = result1Access.getSessionRecordDataByType(candidateId, regSysId, 2);
			// initialize
			CandidateManagerProcess updateProcess = null;
			TestAppointmentData appointData;

			if (data != null && data.length > 0) {
				TestSessionData dataObj = data[data.length - 1];
				updateProcess = (CandidateManagerProcess) ServerUtility.convertByteToObject(ServerUtility
						.uncompressData(dataObj.getDeltaData(), dataObj.getUncompressedSize()));
			}
			
			data = result1Access.getSessionRecordDataByType(candidateId, regSysId, 1);
			appointData = result1Access.getAppointmentData(candidateId, regSysId, false);

			// Get the full delta
			TestSessionData dataObj = data[data.length - 1];

			CandidateManagerProcess process;

			// compressed delta == 0:
			// data saved as java object directly
			if (dataObj.getCompressedSize() > 0) {
				process = (CandidateManagerProcess) ServerUtility.convertByteToObject(ServerUtility
						.uncompressData(dataObj.getDeltaData(), dataObj.getUncompressedSize()));
			} else {
				process = (CandidateManagerProcess) ServerUtility.convertByteToObject(dataObj.getDeltaData());
			}

			process.getProcessData().getIbtParam().setReviewLaunch(isReviewLaunch);

			// Update support data
			TestAppointmentData initCMPAppData = process.getTestAppointmentData();
			// The saved appointment takes its object id and form code maps from the current
			// appointment record.
			initCMPAppData.setPrebuiltObjectIdMap(appointData.getPrebuiltObjectIdMap());
			initCMPAppData.setFormCodeMap(appointData.getFormCodeMap());

			process.activation();

			String pkgType = process.getProcessData().getPackageAdminData().getPkgType();

			// Delta recovery is skipped only for an MST process whose status is 500 or more and
			// whose package type is not one of the listed types.
			if (!(process instanceof CandidateManagerProcessMST) || appointData.getStatusCode() < 500
					|| (pkgType != null && (pkgType.equals("PRACTICE") || pkgType.equals("GPOPAID") || pkgType.equals("GPOFREE")))) {
				process.processDeltaRecovery(false);
			}

			if (updateProcess == null) {
				return process;
			} else {
				updateProcess.getProcessData().getIbtParam().setReviewLaunch(isReviewLaunch);

				// preserve client data sent from client
				updateProcess.getProcessData().setCacheList(process.getProcessData().getServerCacheList());

				// start eSKM
				if (updateProcess.getProcessData().getPackageAdminData().getScoreModule().equals("eSKM")) {
					updateProcess.initializeESKM();
				}
				return updateProcess;
			}

		} catch (Exception e) {
			Log.error("GENERATE CMP: Error to generate CandidateManagerProcess", e);
			return null;
		}
	}

	/**
	 * Get component data of a component id from the CMP
	 */
	public CompDataBase getCompData(String compId, PackageData packageData) {
		CompDataBase[] compList = packageData.getCompList();

		for (CompDataBase compData : compList) {
			// Get member component list
			CompDataBase resultData = this.getCompData(compId, (NodeCompDataBase) compData);

			if (resultData != null) {
				return resultData;
			}
		}

		return null;
	}

	/**
	 * Depth-first search that returns the first match in list order. Only the children of the
	 * given node are compared, never the node itself.
	 */
	private CompDataBase getCompData(String compId, NodeCompDataBase compData) {
		// Get member component list
		CompDataBase[] compList = compData.getCompList();

		if (compList != null) {
			// For each member
			for (CompDataBase comp : compList) {
				// This throws if a child has a null component id.
				if (comp.getCompId().equals(compId)) {
					return comp;
				} else {
					if (comp instanceof NodeCompDataBase) {
						CompDataBase resultData = this.getCompData(compId, (NodeCompDataBase) comp);

						if (resultData != null) {
							return resultData;
						}
					}
				}
			}
		}

		return null;
	}
}

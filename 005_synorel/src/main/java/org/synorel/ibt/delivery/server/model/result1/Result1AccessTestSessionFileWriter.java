/*
 * Stores a test candidate's appointment, status history and test-session deltas as encrypted files
 * in a per-candidate result directory, and reads them back. Each record except the plain-text
 * status file is sealed with a key derived from the candidate's test package, serialized to bytes
 * and written to its own file. The file name carries the record type and sequence number, and
 * reads decrypt with the same key. Sequence numbers are not stored anywhere else: they are
 * recovered by scanning the directory and parsing the number after the last underscore of each
 * matching file name. A status update runs in a fixed order: history record, appointment rewrite,
 * status file, then a status event on the local message queue.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

// Only its static file helpers are used; it does not implement the newer methods of the interface.
public abstract class Result1AccessTestSessionFileWriter implements Serializable, Result1AccessTestSessionIF {

	private static final Logger	logger = LoggerFactory.getLogger(Result1AccessTestSessionFileWriter.class);
	
	/*
	 * File names to hold various info, data
	 * and objects are as:
	 * 
	 * appointment*.bin: stores encrypted instance of TestAppointmentData object
	 * 
	 * status.txt: stores plain text of very latest status code of candidate
	 * 
	 * history*.bin: stores encrypted instance of InstanceRecordData object, 
	 * 					for keeping record of status change
	 * 
	 * delta*.bin: stores encrypted instance of TestSessionData object, for
	 * 				keeping track of state of test taking process
	 *  
	 */
	public static final String	SCORE_CONFIG_FILENAME = "sessiondata.ignore";
	public static final String	HISTORY_FILENAME_PREFIX = "history_";
	public static final String	DELTA_FILENAME_PREFIX = "delta_";
	public static final String	STATUS_FILE = "status.txt";
	public static final String	FILE_EXT = ".bin";
	
	public Result1AccessTestSessionFileWriter() {

	}

	@Override
	public void deleteRecovery(String candidateId,
			String registrationSystemId, boolean refund) {
		
		// Removes the candidate's whole result directory, so the appointment, history, delta and
		// status files all go together.
		ServerUtility.deleteDirectory(
				getResultDirectory(candidateId, registrationSystemId));
		
	}

	@Override
	public TestAppointmentData getAppointmentData(String candidateId,
			String registrationSystemId, boolean downloadPhoto) {
		
		// Returns null when no appointment file exists or it is empty; a file that cannot be
		// decrypted raises FileWriteException from readFile instead.
		TestAppointmentData data = (TestAppointmentData)readSessionFile(
				candidateId, registrationSystemId, "appointment.bin");
		
		if (data != null) {
			// The photo is fetched only when the stored record has none and the caller asked for
			// it. If the fetch fails, the data is returned without a photo. A fetched photo is set
			// on the returned object only and is not written back to the file.
			if (data.getCandidatePhoto() == null && downloadPhoto) {
				try {
					data.setCandidatePhoto(ServerUtility.
						getResult1AccessRegistration().getPhoto(candidateId, registrationSystemId));
				} catch (Exception e) {
					logger.error("Exception found getting photo for candidate", e);
				}
			}
		}
		
		return data;
	}

	/**
	 * Reads the appointment from an explicit directory, with the key taken straight from the given
	 * package id instead of the candidate lookup used by getSecretKey. Any failure is logged and
	 * yields null.
	 */
	public TestAppointmentData getAppointmentDataTestUtility(String directory, String pkgId) {
		
		try {
			SecretKey key = EncryptionHelper.generateSecretKey(
					ServerUtility.getCacheAccessCF().getKeyPassword(pkgId));
			
			return (TestAppointmentData)readFile(
					directory, "appointment.bin", key);
		} catch (Exception e) {
			logger.error("getAppointmentData()", e);
			return null;
		}
		
	}
	
	@Override
	public void setLaunchMode(String candidateId, String registrationSystemId,
			int mode, int statusCode, String subStatus, long timestamp) {
		
	}

	@Override
	public TestAppointmentData createOrUpdateAppointment(
			TestAppointmentData data, int testMode) {
		
		// The stored record, if any, decides whether this call counts as a status change and
		// serves as the base that the incoming data is merged into.
		TestAppointmentData origData = (TestAppointmentData)readSessionFile(
				data.getCandidateId(), data.getRegistrationSystemId(), 
				"appointment.bin");
		
		boolean statusChanged = true;
		
		if (origData != null) {
			
			// A change is recorded only when the code differs from the stored one and the incoming
			// code is not STATUS_CODE_APPOINTMENT. For example, stored 5 and incoming 5 gives no
			// history record.
			if (data.getStatusCode() == origData.getStatusCode()) {
				statusChanged = false;
			}
			else if (data.getStatusCode() == StatusBroker.STATUS_CODE_APPOINTMENT) {
				//0 is used to ignore status change
				statusChanged = false;
			}
			
			try {
				// The stored record is cloned and then overlaid with the incoming data through
				// setAppointmentData, so fields the incoming object does not carry are kept from
				// the file. The merged object replaces data and is what gets written and returned.
				TestAppointmentData result1Data = (TestAppointmentData)ReflectionUtil.
					clone(origData);
			
				result1Data.setAppointmentData(data);
				data = result1Data;
				
			} catch (Exception e) {
				logger.error("createOrUpdateAppointment()", e);
				throw new FileWriteException(e.getMessage(), e);
			}		
			
		}
		
		// A testMode of -1 is still stored on the appointment, but it suppresses the history
		// record below. updateAppointmentStatus passes -1 because it writes its own history
		// record.
		data.setTestModeCode(testMode);
		
		writeSessionFile(data.getCandidateId(), data.getRegistrationSystemId(), 
				"appointment.bin", data);

		// Check for status record
		if (statusChanged && testMode != -1) {
			InstanceRecordData instanceData = new InstanceRecordData(
					data.getCandidateId(), data.getRegistrationSystemId(), 
					ServerProperties.getServerId(),
					testMode, data.getStatusCode(), data.getSubStatus());
			instanceData.setPrometricAppointId(data.getPrometricAppointId());
			instanceData.setTestCenterCode(data.getTestCenterCode());
			instanceData.setTestCenterLabCode(data.getTestCenterLabCode());
			instanceData.setTestCenterSeatCode(data.getTestCenterSeatCode());
			// origData is null for a first-time appointment, so the restart reason is set from no
			// previous record in that case.
			instanceData.setRestartReason(origData);			
			insertInstanceData(instanceData);
		}		
		
		return data;
	}

	public void updateAppointmentStatus(String candidateId,
			String registrationSystemId, int statusCode, String subStatus,
			Timestamp statusTime, int testMode) {
		
		// Delegates with null test center fields, which leaves the stored center, lab and seat
		// codes unchanged.
		updateAppointmentStatus(candidateId, registrationSystemId, 
				statusCode, subStatus, statusTime, null, null, null, testMode);
		
	}
	
	public void updateAppointmentStatus(String candidateId,
			String registrationSystemId, int statusCode, String subStatus,
			Timestamp statusTime, String testCenterCode, String testCenterLabCode,
			String testCenterSeatCode, int testMode) {
		
		// Get appointment data
		TestAppointmentData appointmentData = (TestAppointmentData)readSessionFile(
				candidateId, registrationSystemId, "appointment.bin");

		// Write base file if not found
		if (appointmentData == null) {
			// With no appointment file yet, a base record is written first. origData is then null
			// inside createOrUpdateAppointment, but testMode -1 keeps it from adding a history
			// record of its own.
			appointmentData = new TestAppointmentData(candidateId, registrationSystemId, 
					ServerUtility.getSystemVersionId(), statusCode);
			createOrUpdateAppointment(appointmentData, -1);
		}

		// Fix status time if null
		if (statusTime == null) {
			statusTime = new Timestamp(System.currentTimeMillis());
		}
		
		// Create new status record, even if the status code is unchanged
		InstanceRecordData instanceData = new InstanceRecordData(
				candidateId, registrationSystemId, 
				ServerProperties.getServerId(),
				testMode, statusCode, subStatus);
		instanceData.setTimestamp(statusTime);
		if (testCenterCode != null)
			instanceData.setTestCenterCode(testCenterCode);
		if (testCenterLabCode != null)
			instanceData.setTestCenterLabCode(testCenterLabCode);
		if (testCenterSeatCode != null)
			instanceData.setTestCenterSeatCode(testCenterSeatCode);
		instanceData.setRestartReason(appointmentData);
		insertInstanceData(instanceData);

		// Update appointment record
		appointmentData.setStatusUpdated(statusTime);
		appointmentData.setStatusCode(statusCode);
		appointmentData.setSubStatus(subStatus);
		if (testCenterCode != null)
			appointmentData.setTestCenterCode(testCenterCode);
		if (testCenterLabCode != null)
			appointmentData.setTestCenterLabCode(testCenterLabCode);
		if (testCenterSeatCode != null) 
			appointmentData.setTestCenterSeatCode(testCenterSeatCode);
		
		// Rewrites appointment.bin with testMode -1, so no second history record is created for
		// the same update.
		createOrUpdateAppointment(appointmentData, -1);

		// Write status file
		writeStatusFile(getResultDirectory(candidateId, registrationSystemId), 
				String.valueOf(statusCode));
		
		// The event is posted last, after every file write has succeeded. A FileWriteException
		// from any earlier step therefore stops the event from being sent.
		LSMessageQueue.getInstance().postMessage(new LSCandStatusEvent(
				candidateId, registrationSystemId, statusCode, subStatus, 
				statusTime.getTime(), appointmentData.getInstanceName()));		
		
	}

	@Override
	public void updateResultDataDirectory(String candidateId, String registrationSystemId, String dirPath) {
	    // nothing to do for this implementation
	}

    public void updateAppointmentStatus(String candidateId, String registrationSystemId, int statusCode, String subStatus, Timestamp statusTime, String testCenterCode) {
        
    }
	
	@Override
	public boolean isLRCExist(String candidateId,
			String registrationSystemId) {
		
		return false;
	}
	
	@Override
	public boolean isDeltaExist(String candidateId,
			String registrationSystemId) {
		
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.isDeltaExist()");
	}

	@Override
	public TestSessionData getSessionRecordData(String candidateId,
			String registrationSystemId, int sequenceNum, int dataType) {
		
		// Builds the delta file name from type and sequence. For example, type 2, sequence 15
		// gives delta_2_15.bin.
		String fullFileName = DELTA_FILENAME_PREFIX + dataType 
				+ "_" + sequenceNum + FILE_EXT;
		return (TestSessionData)readSessionFile(candidateId, 
				registrationSystemId, fullFileName);
	}
	
	@Override
	public TestSessionData getSessionLastRecordDataByType(String candidateId,
			String registrationSystemId, int dataType) {
		
		// Finds the highest sequence among files whose name contains delta_<type>, then reads that
		// one file. With no matching files the sequence is 0, so delta_<type>_0.bin is read, which
		// normally does not exist and yields null.
		int maxSequenceNum = findMaxSequence(candidateId, 
				registrationSystemId, createNameContainsFilter(
						DELTA_FILENAME_PREFIX + dataType));
		
		return getSessionRecordData(candidateId, registrationSystemId, 
				maxSequenceNum, dataType);
	}
	
	/*
	 * This method is similar to getSessionLastRecordDataByType() method for data
	 * type 3. Instead of returning TestSessionData, a boolean is returned.
	 * It returns true if there is no such file or the file with the sequence
	 * returned by findMaxSequence() can be read.
	 * 
	 * In case of a corrupted file, the file is renamed to corrupted_* and the
	 * result of the rename is returned.
	 */
	public boolean isLastDeltaValid(String candidateId,
			String registrationSystemId) {
		
		int dataType = 3;
		int maxSequenceNum = findMaxSequence(candidateId, 
				registrationSystemId, createNameContainsFilter(
						DELTA_FILENAME_PREFIX + dataType));
		
		// A sequence of 0 means no type-3 delta file was found, which counts as valid.
		if (maxSequenceNum == 0)
			return true;
		
		try {
			 // The result is discarded; only whether decryption and deserialization throw matters
			 // here.
			 getSessionRecordData(candidateId, registrationSystemId, 
					maxSequenceNum, dataType);
		
			return true;
		} 
		catch (FileWriteException e) {
			/*
			 * If a file is corrupted, then rename it as corrupted
			 */
			
			File corruptedFile = new File(getResultDirectory(candidateId, registrationSystemId) + 
					File.separator + DELTA_FILENAME_PREFIX + dataType + "_" + 
					maxSequenceNum + FILE_EXT);
		
			logger.error("{} is corrupted", corruptedFile.getName(), e);
			
			// The renamed file no longer contains delta_3, so later calls to findMaxSequence skip
			// it and the previous sequence becomes the latest again. For example, with
			// delta_3_4.bin corrupted, the next scan reports 3.
			File newfileName = new File(getResultDirectory(candidateId, registrationSystemId) + 
					File.separator + "corrupted_" + dataType + "_" + 
					maxSequenceNum + FILE_EXT);
			
			/*
			 * This will move the file to the corrupted file
			 */
			boolean sucess = false;
			try {
				sucess = corruptedFile.renameTo(newfileName);
			}
			catch (Exception ioe) {
				logger.error("{} can not be renamed", corruptedFile.getName(), ioe);
			}
			
			return sucess;
		}
	}

	@Override
	public TestSessionData[] getSessionRecordDataByType(String candidateId, 
			String registrationSystemId, int dataType) {
		
		// Decrypts every file whose name contains delta_<type>; listFiles gives no defined order,
		// so the records are sorted afterwards.
		ArrayList<Object> fileList = readFileList(candidateId, 
				registrationSystemId, DELTA_FILENAME_PREFIX + dataType);
		
		TestSessionData[] sessionData = null;
		
		if (fileList != null && fileList.size() > 0) {
			
			// The TreeMap orders records by ascending recordSeq. If two files carry the same
			// recordSeq, the one read later replaces the earlier one.
			TreeMap<Integer, TestSessionData> sessionDataMap =
				new TreeMap<Integer, TestSessionData>();
			
			for (TestSessionData data : (ArrayList<TestSessionData>)(ArrayList<?>)fileList) {
				sessionDataMap.put(data.getRecordSeq(), data);
			}

			sessionData = new TestSessionData[sessionDataMap.size()];
			sessionDataMap.values().toArray(sessionData);			
		}
		
		// null, not an empty array, when the directory is missing or has no matching files.
		return sessionData;
	}
	
	/**
	 * Same sorting as getSessionRecordDataByType, but it reads from an explicit directory with a
	 * key derived from the given package id. Any failure is logged and returns null.
	 */
	public TestSessionData[] getSessionRecordDataByTypeTestUtility(String directory, 
				String pkgId, int dataType) {
			
		try {
			SecretKey key = EncryptionHelper.generateSecretKey(
					ServerUtility.getCacheAccessCF().getKeyPassword(pkgId));

			ArrayList<Object> fileList = readFileFilter(
					directory, DELTA_FILENAME_PREFIX + dataType, key);
		
		
			TestSessionData[] sessionData = null;
		
			if (fileList != null && fileList.size() > 0) {
			
				TreeMap<Integer, TestSessionData> sessionDataMap =
					new TreeMap<Integer, TestSessionData>();
			
				for (TestSessionData data : (ArrayList<TestSessionData>)(ArrayList<?>)fileList) {
					sessionDataMap.put(data.getRecordSeq(), data);
				}

				sessionData = new TestSessionData[sessionDataMap.size()];
				sessionDataMap.values().toArray(sessionData);			
			}
		
			return sessionData;
		}catch (Exception e) {
			logger.error("getSessionRecordData()", e);
			return null;
		}
	
	}
	@Override
	public void insertSessionRecordData(TestSessionData data) {
		
		// Get filename
		String fullFileName = DELTA_FILENAME_PREFIX + data.getDataType() + "_" +
				data.getRecordSeq() + FILE_EXT;
	
		// A missing timestamp is filled with the current time before writing, so the stored record
		// always carries one.
		if (data.getTimestamp() == null)
			data.setTimestamp(new Timestamp(System.currentTimeMillis()));
		
		// Serialize data
		writeSessionFile(data.getCandidateId(), data.getRegistrationSystemId(),
				fullFileName, data);
		
	}

	@Override
	public int getSessionRecordNextSeq(String candidateId,
			String registrationSystemId) {

		// Scans all delta files except those whose name contains delta_3. For example, with
		// delta_1_4.bin, delta_2_9.bin and delta_3_20.bin present, the maximum is 9 and the next
		// sequence is 10.
		String[] excludeParts = {
				DELTA_FILENAME_PREFIX + 3
		};
		
		int maxSequenceNum = findMaxSequence(candidateId, registrationSystemId,
				createExcludingFilter(DELTA_FILENAME_PREFIX, excludeParts));
		
		return maxSequenceNum + 1;
	}

	@Override
	public int getSessionRecordDeltaMaxSeq(String candidateId,
			String registrationSystemId) {
		

		String[] excludeParts = {
				DELTA_FILENAME_PREFIX + 3
		};
		
		// createAnyNameFilter accepts a name that contains any listed fragment, so only files
		// containing delta_3 are scanned. The result is the highest delta_3 sequence, or 0 if
		// there are none.
		return findMaxSequence(candidateId, registrationSystemId,
				createAnyNameFilter(excludeParts));
	}
	@Override
	public void deleteSessionRecordByType(String candidateId, 
			String registrationSystemId, int dataType) {
		
		// Matches any file name containing delta_<type>. A null list means the result directory
		// could not be listed, and nothing is deleted.
		ArrayList<String> fileList = getFileNames(candidateId, 
				registrationSystemId, DELTA_FILENAME_PREFIX + dataType);
		
		if (fileList != null) {
			
			File dir = new File(getResultDirectory(candidateId, registrationSystemId));
			
			for (String fileName : fileList) {
				File file = new File(dir + File.separator + fileName);
				
				// A failed delete is only logged at info level. The method neither throws nor
				// reports which files remain.
				if (file.delete()) {
					logger.info("deleteSessionRecordByType(): [{}] is deleted successfully", file.getName());
				} else {
					logger.info("deleteSessionRecordByType(): not able to delete the file [{}]", file.getName());
				}	
			}
		}
		
	}

	@Override
	public void deleteSessionRecordBySeq(String candidateId,
			String registrationSystemId, int dataType, int sequenceNum) {
		
		File dir = new File(getResultDirectory(candidateId, registrationSystemId));

		// A missing file makes delete return false and is logged the same way as a failed delete.
		File file = new File(dir + File.separator + DELTA_FILENAME_PREFIX + dataType
				+ "_" + sequenceNum + FILE_EXT);
		
		if (file.delete()) {
			logger.info("deleteSessionRecordBySeq(): [{}] is deleted successfully", file.getName());
		} else {
			logger.info("deleteSessionRecordBySeq(): not able to delete the file [{}]", file.getName());
		}
	}	

	@Override
	public void updateSessionRecordType(String candidateId,
			String registrationSystemId, int dataType, int sequenceNum,
			int newDataType) {
		
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.updateSessionRecordType()");
	}

	@Override
	public boolean isCompleteTest(String candidateId,
			String registrationSystemId) {
		
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.isCompleteTest()");
	}

	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String candidateId,
			String registrationSystemId) {
		
		// History files are read in listing order, and sequence numbers are read from the
		// decrypted records, not from file names.
		ArrayList<Object> fileList =  readFileList(candidateId, registrationSystemId, 
				HISTORY_FILENAME_PREFIX);
	
		
		//Converting the ArrayList to sorted TreeMap from 1 to latest.
		TreeMap<Integer, InstanceRecordData> instanceDataMap =
			new TreeMap<Integer, InstanceRecordData>();
		// Keying by sequence number orders the list from oldest to newest. A duplicate sequence
		// keeps the record read last.
		for (InstanceRecordData data : (ArrayList<InstanceRecordData>)(ArrayList<?>)fileList) {
			instanceDataMap.put(data.getSeqenceNum(), data);
		}
		
		ArrayList<InstanceRecordData> instanceDataList = new ArrayList<InstanceRecordData>();
		instanceDataList.addAll(instanceDataMap.values());
		
		return instanceDataList;
	}
	
	/**
	 * Reads history from an explicit directory using a key derived from the given package id. Any
	 * failure is logged and returns null.
	 */
	public ArrayList<InstanceRecordData> getInstanceDataTestUtility(String directory,
			String pkgId) {
		
		try {
			SecretKey key = EncryptionHelper.generateSecretKey(
					ServerUtility.getCacheAccessCF().getKeyPassword(pkgId));

			ArrayList<Object> fileList =  readFileFilter(directory, HISTORY_FILENAME_PREFIX, key);
		
		
			//Converting the ArrayList to sorted TreeMap from 1 to latest.
			TreeMap<Integer, InstanceRecordData> instanceDataMap =
				new TreeMap<Integer, InstanceRecordData>();
			for (InstanceRecordData data : (ArrayList<InstanceRecordData>)(ArrayList<?>)fileList) {
				instanceDataMap.put(data.getSeqenceNum(), data);
			}
		
			ArrayList<InstanceRecordData> instanceDataList = new ArrayList<InstanceRecordData>();
			instanceDataList.addAll(instanceDataMap.values());
		
			return instanceDataList;
		}catch (Exception e) {
			logger.error("getInstanceDataTestUtility()", e);
			return null;
		}

		
	}

	@Override
	public void insertInstanceData(InstanceRecordData data) {
		
		// Get sequence number
		int seqNum = data.getSeqenceNum();
		// A sequence of 0 asks for the next free number: the highest existing history_<n>.bin plus
		// one. For example, history_1 to history_3 give 4. The number is stored back on the record
		// before writing.
		if (seqNum == 0) {
			seqNum = findMaxSequence(data.getCandidateId(), 
					data.getRegistrationSystemId(), 
					createNameContainsFilter(HISTORY_FILENAME_PREFIX)) + 1;
			data.setSeqenceNum(seqNum);
		}
		
		// Fill timestamp if null
		if (data.getTimestamp() == null)
			data.setTimestamp(new Timestamp(System.currentTimeMillis()));
		
		// Build filename
		String fullFileName = HISTORY_FILENAME_PREFIX + seqNum + FILE_EXT;

		// Serialize instance data
		writeSessionFile(data.getCandidateId(), data.getRegistrationSystemId(),
				fullFileName, data);
	}

	@Override
	public int getLRCCount(String candidateId, String registrationSystemId) {
		
		throw new MethodNotImplementedException("Result1AccessTSFileWriter.getLRCCount()");
	}

	@Override
	public int getStatusCount(String candidateId, String registrationSystemId,
			int statusCode) {
		
		// Every history file is decrypted to count matches, so the cost grows with the number of
		// status changes recorded.
		ArrayList<Object> fileList =  readFileList(candidateId, 
				registrationSystemId, HISTORY_FILENAME_PREFIX);
		
		int statusCount = 0;
		
		if (fileList != null && fileList.size() > 0) {
			
			//Looping thru the file list and getting the count of it for the status codes
			for (InstanceRecordData data : (ArrayList<InstanceRecordData>)(ArrayList<?>)fileList) {
				if (data.getStatusCode() == statusCode) {
					statusCount++;
				}
			}
		}
		return statusCount;
	}

	@Override
	public void updateRegistrationData(String candidateId, String registrationSystemId,
			String updateType, String updateValue) {
 	}	
	
	public int processResultData(File resultDataFile, boolean deleteAll)
		throws ResultDataProcessException {
	
	throw new MethodNotImplementedException("Result1AccessTSFileWriter."
			+ "processResultData()");
	}	
	
	public ResultProcessLogData processResultData(File resultDataFile) {
		
		throw new MethodNotImplementedException("Result1AccessTSFileWriter."
				+ "processResultData()");
	}

	private Object readSessionFile(String candidateId, 
			String registrationSystemId, String fileName) {
		
		// The key is looked up for each call, and every read and write for one candidate uses the
		// same package-derived key.
		SecretKey key = getSecretKey(candidateId,registrationSystemId);
		return readFile(getResultDirectory(candidateId, registrationSystemId), 
				fileName, key);
	}
	
	private ArrayList<String> getFileNames(String candidateId, 
			String registrationSystemId, String fileNamePrefix) {

		return getFileNameFilter(
				getResultDirectory(candidateId, registrationSystemId), fileNamePrefix);
		
	}
	
	private ArrayList<Object> readFileList(String candidateId, 
			String registrationSystemId, String fileNamePrefix) {
		
		SecretKey key = getSecretKey(candidateId, registrationSystemId);
		
		return readFileFilter(
				getResultDirectory(candidateId, registrationSystemId), fileNamePrefix, key);
	}
	
	private void writeSessionFile(String candidateId, 
			String registrationSystemId, String fileName, Serializable data) {
		
		// Create dir
		File dir = new File(getResultDirectory(candidateId, registrationSystemId));
		
		if (!dir.exists()) {
			
			int instanceType = ServerProperties.getContainerType();
			
			// for container type 4, wait and try to create the dir again
			if (instanceType == 4) {
				try {
					logger.info("Server not detecting results dir {}. Delaying and attempting to create dirs again", dir.getAbsolutePath());
					Thread.sleep(2000);
					if (!dir.mkdirs()) {logger.info("mkdirs() failed");}
				} catch (InterruptedException e) {
					logger.error("{}", e.toString());
				}
			}
			
			// if directory still doesn't exist then thrown exception
			if (!dir.exists()) {
				logger.error("Failed to write candidate data to file:Unable to create dir {}", dir.getAbsolutePath());
				throw new FileWriteException("Failed to write candidate data to file: " +
						"Unable to create dir " + dir.getAbsolutePath());
			} else {
				logger.info("{} exists", dir.getAbsolutePath());
			}
		}
		
		FileOutputStream	fos = null;
		File				file = new File(dir + File.separator + fileName);
				
		try {
			// The object is encrypted first, then serialized, which is the reverse of readFile's
			// deserialize-then-decrypt. The data must be Serializable for both steps.
			byte[]	serializedData = ServerUtility.convertObjectToByte(
					EncryptionHelper.encryptObject(data, 
					getSecretKey(candidateId, registrationSystemId)));

			// FileOutputStream replaces any existing content, so rewriting appointment.bin leaves
			// no bytes from a longer earlier version.
			fos = new FileOutputStream(file);
			fos.write(serializedData);
		}
		catch (Exception e) {
			logger.error("writeFile()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error("writeFile(): Unable to close file - {}", 
							file.getAbsolutePath(), e);
				}
			}
		}
	}

	private int findMaxSequence(String candidateId, String registrationSystemId,
			FilenameFilter filter) {
		
		File dir = new File(getResultDirectory(candidateId, registrationSystemId));
		// listFiles returns null when the directory is missing or cannot be read, and the maximum
		// then stays 0.
		File files[] = dir.listFiles(filter);
		int maxSequence = 0;

		if (files != null && files.length > 0) {
			
			for (File file: files) {
				String name = file.getName();
				// The sequence is the text between the last underscore and the first dot. For
				// example, delta_2_15.bin gives 15 and history_7.bin gives 7. A name without a
				// dot, or without digits there, makes substring or parseInt throw.
				String namePart = name.substring(0, name.indexOf("."));
				int sequence = Integer.parseInt(namePart.
						substring(namePart.lastIndexOf("_") + 1));
				
				if (sequence > maxSequence) {
					maxSequence = sequence;
				}
			}
		}
		
		return maxSequence;
	}	
		
	private FilenameFilter createNameContainsFilter(final String nameFragment) {
		
		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				
				// Matches the fragment anywhere in the name, not only as a prefix.
				return (new File(name).getName().indexOf(nameFragment) != -1);
			}
		};
	}
	
	private FilenameFilter createAnyNameFilter(final String[] str) {
		
		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Accepts a name as soon as any one fragment occurs in it; an empty array accepts
				// nothing.
				for (String s: str) {
					if (name.indexOf(s) != -1){
						return true;
					}
				}
				return false;
			}
		};
	}	
	
	private FilenameFilter createExcludingFilter(final String nameFragment, final String[] excludedFragments) {
		
		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// A name must contain nameFragment and none of the excluded fragments. For
				// example, with delta_ and delta_3, delta_1_4.bin passes and delta_3_2.bin does
				// not.
				if (name.indexOf(nameFragment) != -1) {
					for (String s: excludedFragments) {
						if (name.indexOf(s) != -1)
							return false;
					}
					return true;
				}
				
				return false;
			}
		};
	}

	public static String getResultDirectory(String candidateId, 
			String registrationSystemId) {
	   // The layout depends on the container type. Type 1 uses one subdirectory per candidate id
	   // and does not create it. Type 2 uses the root directory itself, with no candidate part,
	   // ending in a separator. Types 3 and 4 use root/<registrationSystemId>-<candidateId> and
	   // create it if it is missing.
	   int instanceType = ServerProperties.getContainerType();
		if (instanceType == 1) {
			return ServerProperties.getStandaloneResultDirectory()
				+ File.separator + candidateId;
		}
		else if( instanceType == 2) {
			File xmlDir = new File( ServerProperties.getTestLaunchDataRootDirectory() );
			if ( !xmlDir.exists() ) { xmlDir.mkdirs(); }
			
			return xmlDir.getAbsolutePath()+File.separator;
		}
		else if (instanceType == 3 || instanceType == 4) {
			File file = new File(ServerProperties.getTestLaunchDataRootDirectory()
                    +File.separator + registrationSystemId+ "-"+candidateId);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			return ServerProperties.getTestLaunchDataRootDirectory()+File.separator +
					registrationSystemId+ "-"+candidateId;
		}
		
		// Default
		return null;
	}
	
	public static Object readFile(String path, String fileName, SecretKey key) {
			
		return readFile(new File(path + File.separator + fileName), key);
	}
	
	public static Object readFile(File file, SecretKey key) {
			
		// A missing file is not an error: it yields null.
		if (!file.exists())
			return null;
		
		FileInputStream	fis = null;
		// The buffer is sized to the whole file and filled by a single read call.
		byte[] dataByte = new byte[(int)file.length()];
		
		try {
			fis = new FileInputStream(file);

			// An empty file makes read return 0 or -1, which skips decryption and returns null.
			if (fis.read(dataByte) > 0) {
				
				// The bytes must deserialize to a SealedObject, matching what writeSessionFile
				// stores. A wrong key or damaged bytes throw and are rethrown as
				// FileWriteException.
				return EncryptionHelper.decryptObject(
						(SealedObject)ServerUtility.convertByteToObject(dataByte), key);
			}
		} catch (Exception e) {
			logger.error("readFile(): {}", file.getName(), e);
			throw new FileWriteException(e.getMessage(), e);
		} finally {
			if (fis != null) {
    			try {
    				fis.close();
    			} catch (IOException e) {
    				logger.info("readFile(): Unable to close file - {}", 
    						file.getAbsolutePath(), e);
    			}
    		}
		}
		
		return null;
	}

	public static ArrayList<String> getFileNameFilter(String path, final String nameFragment) {
			
		File dir = new File(path);
		
		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Substring match on the bare file name. Any file containing the fragment is
				// included, whatever its extension.
				return (name.indexOf(nameFragment) != -1);
			}
		});

		ArrayList<String> fileList = null;
		
		// null when the path is not a listable directory, and an empty list when it is a directory
		// with no match. Callers treat these two cases differently.
		if (files != null) {
			
			fileList = new ArrayList<String>();
			
			for (File file: files) {
				fileList.add(file.getName());
			}
			
		} 
		
		return fileList;
	}

	public static ArrayList<Object> readFileFilter(String path, String nameFragment, SecretKey key) {
			
		ArrayList<String> fileList = getFileNameFilter(path, nameFragment);
		ArrayList<Object> objectList = null;
		
		if (fileList != null) {
			
			objectList = new ArrayList<Object>();
			
			for (String fileName: fileList) {
				// Each matching file is decrypted with the same key. An empty file contributes a
				// null entry, and an unreadable one aborts the whole list with FileWriteException.
				objectList.add(readFile(path, fileName, key));
			}
		}
		
		return objectList;
	}	
	
	private SecretKey getSecretKey(String candidateId, String registrationSystemId) {

		try {
			String pkgId;
			// The package id comes from the in-memory active candidate when there is one,
			// otherwise from the registration record's test package code. Both routes must give
			// the same package, or files written under one key cannot be read under the other.
			ActiveCandidateData activeCandidateData = ActiveCandidateProcess.getActiveCandidateData(candidateId,registrationSystemId);
			if(activeCandidateData != null) {
				pkgId = activeCandidateData.getPkgId();
			} else {
				pkgId = ServerUtility.getResult1AccessRegistration().
					getRegistrationData(candidateId, registrationSystemId).getTestPackageCode();
			}

			return EncryptionHelper.generateSecretKey(
					ServerUtility.getCacheAccessCF().getKeyPassword(pkgId));
		}
		catch (Exception e) {
			logger.error("getSecretKey()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
	
	public static String readStatusFile(String path) {
		
		File file = new File(path + File.separator + STATUS_FILE);

		if (file.exists()) {

			RandomAccessFile fp = null;

			try {
				fp = new RandomAccessFile(file, "r");
				// Only the first line is returned, which matches the single value written by
				// writeStatusFile.
				return fp.readLine();
			} catch (Exception e) {
				logger.error("readStatusFile()", e);
				throw new FileWriteException(e.getMessage(), e);
			} finally {
				if (fp != null) { 
					try {
						fp.close();
					} catch (IOException e) {
						logger.info("readStatusFile(): Unable to close file - {}", 
								file.getAbsolutePath(), e);
					}
				}
			}			
		}
		
		return null;
	}
	
	public static void writeStatusFile(String path, String str) {
		
		File file = new File(path + File.separator + STATUS_FILE);
		
		// The old file is deleted first because opening a RandomAccessFile in rw mode does not
		// truncate. For example, writing "5" over "120" would otherwise leave "520".
		if (file.exists()) {
			file.delete();
		}
		
		RandomAccessFile fp = null;		
		
		try {
			fp = new RandomAccessFile(file, "rw");
			// writeBytes keeps only the low byte of each character, which is exact for the digit
			// strings passed by updateAppointmentStatus.
			fp.writeBytes(str);
		}
		catch (Exception e) {
			logger.error("writeStatusFile()", e);
			throw new FileWriteException(e.getMessage(), e);
		}
		finally {
			if (fp != null) { 
				try {
					fp.close();
				} catch (IOException e) {
					logger.error("writeStatusFile(): Unable to close file - {}", 
							file.getAbsolutePath(), e);
				}
			}
		}
	}

}

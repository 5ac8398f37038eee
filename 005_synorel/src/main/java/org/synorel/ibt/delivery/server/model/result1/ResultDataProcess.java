/*
 * Imports an uploaded result directory into the database: the encrypted appointment.bin, the
 * history_ and delta_ files, the registration XML files and the media files. Two entry paths
 * exist. The first renames the folder to a ".processed" name, decrypts with a key made from the
 * package password, maps the local appointment to a server appointment id and returns a numeric
 * code. The second decrypts with a key made from the candidate id, reuses the candidate id as the
 * database key and returns a ResultProcessLogData record. Both pass one growing list of log lines
 * through every step and write it to process.log or error.log. They set the appointment status
 * only after all data is in.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.standalone.StandaloneUploadServer;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * Holds no instance state; every operation is static, so the Serializable marker and
 * serialVersionUID carry no fields.
 */
public class ResultDataProcess implements Serializable {
	private static final Logger logger = LoggerFactory.getLogger(ResultDataProcess.class);

	private static final long serialVersionUID = -364656602206377394L;

	/**
	 * Instances have no use; callers invoke the static methods directly.
	 */
	public ResultDataProcess() {
	}

	/**
	 * deleteResultData - delete result data for an appointment
	 * 
	 * @param appointmentId
	 * @param registrationSystemId
	 */
	public static void deleteResultData(String appointmentId, String registrationSystemId) {
		// Each process log record names a result directory under the uploaded-file base directory;
		// that directory is emptied and removed before the records themselves are deleted.
		Result1AccessUtilitiesIF utilities = ServerUtility.getResult1AccessUtilities();
		List processLogs = utilities.getResultProcessLogData(appointmentId, registrationSystemId);
		// A null or empty list skips both the directory removal and the record deletion.
		if (processLogs != null && processLogs.size() > 0) {
			Object object;
			for (Iterator iterator = processLogs.iterator(); iterator.hasNext();) {
				ResultProcessLogData data = (ResultProcessLogData) iterator.next();
				File directoryGroup = new File(ServerProperties.getUploadedFileBaseDirectoryVersion(), data.getResultDirectory());
				if (directoryGroup.exists()) {
					object = directoryGroup.listFiles();
					File afile[];
					int j = (afile = ((File[]) (object))).length;
					// Only entries directly inside the directory are deleted, one level deep.
					for (int i = 0; i < j; i++) {
						File file = afile[i];
						file.delete();
					}

					// The directory is removed after its contents, because File.delete does not
					// remove a non-empty directory.
					directoryGroup.delete();
				}
			}

			// Runs once after every listed directory is handled, and removes all log records for
			// the appointment and registration system together.
			utilities.deleteResultProcessLogData(appointmentId, registrationSystemId);
		}
	}

	/**
	 * processResultData - process result data
	 * 
	 * @param directoryPath
	 * @param override
	 *            = true, overwrite the previous import
	 * @return
	 * @throws ResultDataProcessException
	 */
	public static int processResultData(File directoryPath, boolean override) throws ResultDataProcessException {
		// Passes update = true, so registration data is also written. Returns 0 when imported, 1
		// when already processed and 2 when the appointment was skipped.
		return doProcessResultData(directoryPath, override, true);
	}

	/**
	 * Returns 0 after a full import, 1 when process.log already exists, and 2 when
	 * processAppointmentWithOverride returns null. That happens on a status.txt/appointment.bin
	 * mismatch, or on a duplicate when override is false. Any failure writes error.log and is
	 * rethrown as a ResultDataProcessException.
	 */
	public static int doProcessResultData(File directoryPath, boolean override, boolean update) throws ResultDataProcessException {
		File directory = directoryPath;
		// A name such as pkg/R1~ABC becomes pkg/R1~ABC.processed. An older folder with that target
		// name is deleted first so the rename can take its place. The renameTo result is not
		// checked; if it fails, the existence check below throws.
		if (!directoryPath.getAbsolutePath().endsWith(".processed")) {
			directory = new File((new StringBuilder(String.valueOf(directoryPath.getAbsolutePath()))).append(".processed").toString());
			if (directory.exists())
				org.synorel.ibt.delivery.server.utility.ServerUtility.deleteDirectory(directory.getAbsolutePath());
			directoryPath.renameTo(directory);
		}
		logger.info("RESULT DATA PROCESS: processing [{}] is started", directory.getName());
		// The parent folder name is the package name. It selects the key password and is passed to
		// media processing.
		String packageName = directory.getParentFile().getName();
		// Collects one line per step. The lines end up in process.log, duplicate.log or error.log.
		ArrayList logArray = new ArrayList();
		try {
			// This DatabaseAccessException is caught by the generic handler below and wrapped into
			// a ResultDataProcessException.
			if (!directory.exists()) {
				logger.info("RESULT DATA PROCESS: {} does not exist", directory);
				throw new DatabaseAccessException((new StringBuilder("RESULT DATA PROCESS: Fatal Error")).append(directory).append(" does not exist")
						.toString());
			}
			File processLog = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("process.log").toString());
			// process.log is written only at the end of a successful import, so its presence makes
			// a rerun return 1 without touching the database.
			if (processLog.exists()) {
				logger.info("RESULT DATA PROCESS: {} is processed previously", directory);
				return 1;
			}
			File flag = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("flag.txt").toString());
			// writeProcessLog deletes and recreates flag.txt here with only its header line. Every
			// later log write in this folder deletes it again, so a remaining flag.txt means an
			// import stopped part way.
			writeProcessLog(flag, new ArrayList());
			File temp = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("temp.txt").toString());
			// Lines left in temp.txt are copied into the front of the log list, then the file is
			// removed.
			if (temp.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(temp));
				String line = br.readLine();
				while (line != null) {
					logArray.add(line);
					line = br.readLine();
				}
				br.close();
				temp.delete();
			}
			// The secret key comes from the password stored for this package name. It decrypts
			// appointment.bin and the history and delta files.
			SecretKey secretKey = EncryptionHelper.generateSecretKey(ServerUtility.getCacheAccessCF().getKeyPassword(packageName));
			TestAppointmentData appointmentData = processAppointmentWithOverride(directory, logArray, secretKey, override, update);
			// A null result means the appointment was deliberately skipped; its log was already
			// written by the callee.
			if (appointmentData == null) {
				return 2;
			} else {
				// appointmentData now carries the server appointment id, so history and delta rows
				// are stored under that id rather than the local one.
				importHistoryData(directory, appointmentData.getCandidateId(), secretKey, logArray);
				importDeltaData(directory, appointmentData.getCandidateId(), secretKey, logArray);
				StandaloneUploadServer.processMediaFile(directory, appointmentData.getRegistrationSystemId(), appointmentData.getCandidateId(),
						packageName);
				logArray.add("Media files - processed successfully");
				// Writing process.log also removes flag.txt. From now on a rerun of this folder
				// returns 1.
				writeProcessLog(processLog, logArray);
				logger.info("RESULT DATA PROCESS: processing [{}] is completed", directory.getName());
				// The database row was created with the initial appointment status. The real
				// status from appointmentData is applied here, last, after all dependent data is
				// stored.
				StatusUpdateData statusData = new StatusUpdateData(appointmentData.getCandidateId(),
						appointmentData.getRegistrationSystemId(), appointmentData.getStatusCode());
				statusData.setTimestamp(appointmentData.getStatusUpdated());
				ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
				return 0;
			}
		} catch (ResultDataProcessException rdpe) {
			// No process.log is written on failure, so a later run processes the folder again.
			if (directory.exists()) {
				logArray.add(StringHelper.getStackTrace(rdpe));
				writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("error.log").toString()), logArray);
			}
			logger.error((new StringBuilder("RESULT DATA PROCESS: processing [")).append(directory.getName()).append("] is failed").toString(), rdpe);
			throw rdpe;
		} catch (Exception e) {
			logger.error((new StringBuilder("RESULT DATA PROCESS: ")).append(directory).toString(), e);
			if (directory.exists()) {
				logArray.add(StringHelper.getStackTrace(e));
				writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("error.log").toString()), logArray);
			}
			logger.error((new StringBuilder("RESULT DATA PROCESS: processing [")).append(directory.getName()).append("] is failed").toString());
			throw new ResultDataProcessException("RESULT DATA PROCESS", e);
		}
	}

	public static ResultProcessLogData processResultData(File directoryPath) throws ResultDataProcessException {
		// Passes update = true, so registration data is also rewritten.
		return doProcessResultData(directoryPath, true);
	}

	/**
	 * Unlike the numeric variant, this one keeps the folder name as it is and reads no temp.txt.
	 * It writes no flag.txt and never skips duplicates. It returns a record with status "4" on
	 * success, and attaches a status "5" record to the thrown exception on failure.
	 */
	public static ResultProcessLogData doProcessResultData(File directory, boolean update) throws ResultDataProcessException {
		logger.info("RESULT DATA PROCESS: processing [{}] is started", directory.getName());
		ArrayList logArray = new ArrayList();
		try {
			if (!directory.exists()) {
				logger.info("RESULT DATA PROCESS: {} does not exist", directory);
				throw new DatabaseAccessException((new StringBuilder("RESULT DATA PROCESS: Fatal Error")).append(directory).append(" does not exist")
						.toString());
			}
			File processLog = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("process.log").toString());
			if (processLog.exists()) {
				// A previous process.log is moved to process.bak, so this run replaces the earlier
				// import and writes a fresh log.
				logger.info("RESULT DATA PROCESS: override result data");
				processLog.renameTo(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("process.bak").toString()));
				processLog = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("process.log").toString());
			}
			// the local server writes the candidate's files with keys made from the candidate id (folder <regsys>-<id>)
			SecretKey secretKey = ServerUtility.generateSecretKey(ServerUtility.getCandidateId(directory));
			// importAppointmentData either returns data or throws, so no null check is needed
			// here.
			TestAppointmentData appointmentData = importAppointmentData(directory, logArray, secretKey, update);
			importHistoryData(directory, appointmentData.getCandidateId(), secretKey, logArray);
			importDeltaData(directory, appointmentData.getCandidateId(), secretKey, logArray);
			// This path passes the candidate-id key to media processing, where the other path
			// passes the package name.
			StandaloneUploadServer.processMediaFile(directory, appointmentData.getRegistrationSystemId(), appointmentData.getCandidateId(), secretKey);
			logArray.add("Media files - processed successfully");
			writeProcessLog(processLog, logArray);
			logger.info("RESULT DATA PROCESS: processing [{}] is completed", directory.getName());
			StatusUpdateData statusData = new StatusUpdateData(appointmentData.getCandidateId(),
					appointmentData.getRegistrationSystemId(), appointmentData.getStatusCode());
			statusData.setTimestamp(appointmentData.getStatusUpdated());
			ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			// The record's ids are parsed from the directory name, so that name must have the
			// registration-system-dash-id form.
			return buildResultProcessLogData(directory, "4", "Result Processed", logArray);
		} catch (ResultDataProcessException rdpe) {
			if (directory.exists()) {
				logArray.add(StringHelper.getStackTrace(rdpe));
				writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("error.log").toString()), logArray);
			}
			logger.error((new StringBuilder("RESULT DATA PROCESS: processing [")).append(directory.getName()).append("] is failed").toString(), rdpe);
			// The failure record is attached to the exception so the caller still receives a log
			// record when processing fails.
			rdpe.setResultProcessLogData(buildResultProcessLogData(directory, "5", "Error", logArray));
			throw rdpe;
		} catch (Exception e) {
			logger.error((new StringBuilder("RESULT DATA PROCESS: ")).append(directory).toString(), e);
			if (directory.exists()) {
				logArray.add(StringHelper.getStackTrace(e));
				writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("error.log").toString()), logArray);
			}
			logger.info((new StringBuilder("RESULT DATA PROCESS: processing [")).append(directory.getName()).append("] is failed").toString());
			ResultDataProcessException rdpe = new ResultDataProcessException("RESULT DATA PROCESS", e);
			// Plain exceptions are wrapped and carry the same status "5" record as the path above.
			rdpe.setResultProcessLogData(buildResultProcessLogData(directory, "5", "Error", logArray));
			throw rdpe;
		}
	}

	/**
	 * processAppointmentWithOverride - process result data into the database
	 * 
	 * @param directory
	 * @param logArray
	 * @param secretKey
	 * @return
	 * @throws Exception
	 */
	private static TestAppointmentData processAppointmentWithOverride(File directory, ArrayList<String> logArray, SecretKey secretKey, boolean overwrite,
			boolean update) throws Exception {
		// The key is decided by the caller. A missing appointment.bin is recorded in the log and
		// raised as an error, not treated as a skip.
		File binfile = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("appointment.bin").toString());
		if (!binfile.exists()) {
			logger.info("RESULT DATA PROCESS: {} - {} does not exist", directory, "appointment.bin");
			logArray.add((new StringBuilder(String.valueOf(directory))).append(" - ").append("appointment.bin").append(" does not exist").toString());
			throw new ResultDataProcessException("RESULT DATA PROCESS: appointment.bin does not exist");
		}
		TestAppointmentData appointmentData = (TestAppointmentData) Result1AccessTestSessionFileWriter.readFile(directory.getAbsolutePath(),
				"appointment.bin", secretKey);

		String candidateId = null;
		Result1AccessTestSessionIF testSession = ServerUtility.getResult1AccessTestSession();
		// Create/update candidate
		String oldPath = null;
		// status.txt holds a status code, optionally followed by "|"-separated fields.
		// "502|dir|id|..." yields "502". Content starting with "|" is not split, because indexOf
		// must be greater than 0.
		String oldFileContent = Result1AccessTestSessionFileWriter.readStatusFile(directory.getAbsolutePath());
		String statusCode = oldFileContent;
		if (statusCode != null && statusCode.indexOf("|") > 0) {
			statusCode = statusCode.substring(0, statusCode.indexOf("|"));
		}
		// a status.txt of 500 must agree with the status stored in appointment.bin
		if (statusCode != null && Integer.parseInt(statusCode) == 500 && appointmentData.getStatusCode() != StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS) {
			// Integer.parseInt above throws NumberFormatException for a non-numeric first field,
			// which the caller reports as a failure. This mismatch branch writes error.log and
			// returns null, so the caller returns 2.
			logArray.add("The appointment status in appointment.bin does not match the status.txt; status (.bin) = " + appointmentData.getStatusCode()
					+ ", status (.txt) = " + statusCode);
			writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("error.log").toString()), logArray);
			return null;
		}
		String cacheCandidateId;
		// The ~-separated folder name gives the lookup key. "R1~ABC~2.processed" yields "R1~ABC".
		// "R1~ABC.processed" has only two parts, so ".processed" is cut from the second part, also
		// yielding "R1~ABC".
		String array[] = StringHelper.getArray(directory.getName(), "~");
		if (array.length > 2)
			cacheCandidateId = (new StringBuilder(String.valueOf(array[0]))).append("~").append(array[1]).toString();
		else
			cacheCandidateId = (new StringBuilder(String.valueOf(array[0]))).append("~").append(
					array[1].substring(0, array[1].indexOf(".processed"))).toString();
		String sdmpCandidateId = null;

		// A non-null result means this folder was imported before. Element 0 is the server
		// appointment id that is reused; element 1 appears only in log text.
		String[] cand = testSession.getAppointmentId(cacheCandidateId, appointmentData.getRegistrationSystemId(), appointmentData.getPackageId());
		if (cand != null) {
			sdmpCandidateId = cand[0];
			String currentCandidateId = cand[1];
			// With override off, the duplicate is recorded in duplicate.log. status.txt is
			// rewritten with its first field plus this folder, the existing id, the registration
			// system, the server id and a timestamp. Returning null makes the caller return 2.
			if (!overwrite) {
				logArray.add((new StringBuilder("Duplicated result data is marked as processed - result data (")).append(currentCandidateId).append(
						") had been converted to database previously").toString());
				writeProcessLog(new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("duplicate.log").toString()),
						logArray);
				if (oldFileContent == null)
					oldFileContent = (new StringBuilder()).append(appointmentData.getStatusCode()).toString();
				else if (oldFileContent.indexOf("|") > 0)
					oldFileContent = oldFileContent.substring(0, oldFileContent.indexOf("|"));
				String newFileContent = (new StringBuilder(String.valueOf(oldFileContent))).append("|").append(directory.getName()).append("|")
						.append(sdmpCandidateId).append("|").append(appointmentData.getRegistrationSystemId()).append("|")
						.append(ServerProperties.getServerId()).append("|").append(new Timestamp(System.currentTimeMillis())).toString();
				Result1AccessTestSessionFileWriter.writeStatusFile(directory.getAbsolutePath(), newFileContent);
				return null;
			}
			logArray.add((new StringBuilder("The previous appointment [")).append(sdmpCandidateId).append(" / ").append(currentCandidateId).append(
					"] is overriden").toString());
			// With override on, recovery data for the existing server id is removed before that
			// same id is reused.
			testSession.deleteRecovery(sdmpCandidateId, appointmentData.getRegistrationSystemId(), false);
		} else {
			// No earlier import exists, so a new server appointment id is allocated for the
			// registration system.
			sdmpCandidateId = ServerUtility.createAppointmentId(appointmentData.getRegistrationSystemId());
		}

		// candidateId keeps the local id from appointment.bin. updateRegistrationData needs it to
		// build the key that decrypts the registration files. appointmentData switches to the
		// server id.
		candidateId = appointmentData.getCandidateId();
		logArray.add((new StringBuilder("Directory = ")).append(directory.getName()).toString());
		logArray.add((new StringBuilder("Local Appointment ID = ")).append(candidateId).toString());
		logArray.add((new StringBuilder("ETS Appointment ID = ")).append(sdmpCandidateId).toString());
		logArray.add((new StringBuilder("Registration System ID = ")).append(appointmentData.getRegistrationSystemId()).toString());
		appointmentData.setCandidateId(sdmpCandidateId);

		appointmentData.setResultDirectory(directory.getName());

		// If status.txt is absent, the status stored in appointment.bin is used as the first
		// field.
		if (oldFileContent == null)
			oldFileContent = (new StringBuilder()).append(appointmentData.getStatusCode()).toString();
		else if (oldFileContent.indexOf("|") > 0)
			oldFileContent = oldFileContent.substring(0, oldFileContent.indexOf("|"));

		// A status.txt value other than -1 replaces the .bin status and clears the sub-status,
		// unless the .bin status is COMPLETED_WO_XML_RESULTS. For example, .bin 7 with .txt 9
		// gives 9, while .txt -1 keeps 7.
		int status_txt = Integer.parseInt(oldFileContent.trim());
		if (appointmentData.getStatusCode() != StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS && status_txt != -1 && appointmentData.getStatusCode() != status_txt) {
			appointmentData.setStatusCode(status_txt);
			appointmentData.setSubStatus(null);
		}
		// The stored copy is reset to the initial appointment status. The returned object keeps
		// the real status, which the caller applies once all data is imported.
		TestAppointmentData jdoTestAppointmentData = (TestAppointmentData) ReflectionUtil.clone(appointmentData);

		jdoTestAppointmentData.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
		testSession.createOrUpdateAppointment(jdoTestAppointmentData, -1);

		// status.txt now records the status, folder name, server appointment id, registration
		// system, server id and time. Its first field is what the next run reads.
		oldPath = (new StringBuilder(String.valueOf(oldFileContent))).append("|").append(appointmentData.getResultDirectory()).append("|")
				.append(sdmpCandidateId).append("|").append(appointmentData.getRegistrationSystemId()).append("|")
				.append(ServerProperties.getServerId()).append("|").append(new Timestamp(System.currentTimeMillis())).toString();
		Result1AccessTestSessionFileWriter.writeStatusFile(directory.getAbsolutePath(), oldPath);

		logArray.add("appointment.bin - processed successfully");

		// import registration data
		if (update)
			updateRegistrationData(directory, appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(), candidateId);
		logArray.add("RegData.xml - processed successfully");
		logArray.add("ExtraRegData.xml - processed successfully");

		return appointmentData;
	}

	/**
	 * importAppointmentData - import data into the database
	 * 
	 * @param directory
	 * @param logArray
	 * @param secretKey
	 * @return
	 * @throws Exception
	 */
	private static TestAppointmentData importAppointmentData(File directory, ArrayList logArray, SecretKey secretKey, boolean update) throws Exception {
		// The candidate id from appointment.bin is used directly as the database key, with no id
		// mapping. An existing appointment with status COMPLETED_XML_RESULTS_POSTED stops the
		// import with an error.
		File binfile = new File((new StringBuilder(String.valueOf(directory))).append(File.separator).append("appointment.bin").toString());
		if (!binfile.exists()) {
			logger.info("RESULT DATA PROCESS: {} - {} does not exist", directory, "appointment.bin");
			logArray.add((new StringBuilder(String.valueOf(directory))).append(" - ").append("appointment.bin").append(" does not exist").toString());
			throw new ResultDataProcessException("RESULT DATA PROCESS: appointment.bin does not exist");
		}
		TestAppointmentData appointmentData = (TestAppointmentData) Result1AccessTestSessionFileWriter.readFile(directory.getAbsolutePath(),
				"appointment.bin", secretKey);
		Result1AccessTestSessionIF objTestSession = ServerUtility.getResult1AccessTestSession();
		TestAppointmentData existData = objTestSession.getAppointmentData(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(),
				true);

		ArrayList historyData = null;
		TestSessionData deltaData[] = null;
		if (existData != null) {
			if (existData.getStatusCode() == StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_POSTED) {
				logArray.add((new StringBuilder(String.valueOf(directory))).append(" - can't process the result data since status = 503").toString());
				throw new ResultDataProcessException((new StringBuilder("RESULT DATA PROCESS: ")).append(directory).append(
						" - can't process the result data since status = 503").toString());
			}

			// Fields already held in the database take precedence. The photo, cache proxy id and
			// multi-day flag are always copied; the admin date only when non-null and the launch
			// mode only when non-zero.
			appointmentData.setCandidatePhoto(existData.getCandidatePhoto());
			appointmentData.setCacheProxyId(existData.getCacheProxyId());
			if (existData.getAdminDate() != null)
				appointmentData.setAdminDate(existData.getAdminDate());
			appointmentData.setMultiDayTest(existData.isMultiDayTest());
			if (existData.getLaunchMode() != 0)
				appointmentData.setLaunchMode(existData.getLaunchMode());
			// History rows and type-6 session records are captured before deleteResults, so they
			// can be written back after the appointment is recreated.
			historyData = objTestSession.getInstanceData(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
			deltaData = objTestSession.getSessionRecordDataByType(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(), 6);
			objTestSession.deleteResults(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
		}

		// A photo not carried over from the database is read from candphoto.dat with a key from
		// the candidate id. An empty file or an empty decrypted result leaves the photo unset.
		if (appointmentData.getCandidatePhoto() == null) {
			File candPhotoFile = new File(directory, "candphoto.dat");
			SecretKey photoSecretKey = ServerUtility.generateSecretKey(appointmentData.getCandidateId());
			if (candPhotoFile.exists() && candPhotoFile.length() > 0L) {
				byte candPhoto[] = FileUtil.readAll(candPhotoFile);
				candPhoto = EncryptionHelper.decrypt(candPhoto, photoSecretKey);
				if (candPhoto != null && candPhoto.length > 0)
					appointmentData.setCandidatePhoto(candPhoto);
			}
		}
		// Stores grandparent/parent/name. /base/v1/pkg/R1-ABC becomes "v1/pkg/R1-ABC", while the
		// other path stores only the folder name.
		appointmentData.setResultDirectory((new StringBuilder(String.valueOf(directory.getParentFile().getParentFile().getName())))
				.append("/").append(directory.getParentFile().getName()).append("/").append(directory.getName()).toString());
		// The database gets a copy in the initial status; the returned object keeps the status
		// from appointment.bin for the final status update.
		TestAppointmentData jdoTestAppointmentData = (TestAppointmentData) ReflectionUtil.clone(appointmentData);

		jdoTestAppointmentData.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
		objTestSession.createOrUpdateAppointment(jdoTestAppointmentData, -1);
		if (historyData != null && historyData.size() > 0) {
			// restore only new records and records with a status of 500 or above
			for (Iterator iterator = historyData.iterator(); iterator.hasNext();) {
				InstanceRecordData tempInstanceData = (InstanceRecordData) iterator.next();
				if (tempInstanceData.getStatusCode() == StatusBroker.STATUS_CODE_APPOINTMENT || tempInstanceData.getStatusCode() >= 500)
					objTestSession.insertInstanceData(tempInstanceData);
			}

		}
		// Every saved type-6 record is reinserted unfiltered. The delta files in the folder are
		// added afterwards by importDeltaData.
		if (deltaData != null) {
			TestSessionData atestsessiondata[];
			int j = (atestsessiondata = deltaData).length;
			for (int i = 0; i < j; i++) {
				TestSessionData sessionData = atestsessiondata[i];
				objTestSession.insertSessionRecordData(sessionData);
			}

		}

		// History and delta files from the folder are imported by the caller after this method
		// returns.
		logArray.add("appointment.bin - processed successfully");

		// import registration data
		if (update)
			updateRegistrationData(directory, appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId(), appointmentData
					.getCandidateId());
		logArray.add("RegData.xml - processed successfully");
		logArray.add("ExtraRegData.xml - processed successfully");

		return appointmentData;
	}

	private static void importHistoryData(File directory, String appointmentId, SecretKey secretKey, ArrayList processLog) {
		// Reads and decrypts every file in the folder whose name starts with "history_".
		ArrayList historyList = Result1AccessTestSessionFileWriter.readFileFilter(directory.getAbsolutePath(), "history_", secretKey);
		Comparator comparator = new Comparator() {

			public int compare(Object first, Object second) {
				InstanceRecordData user1 = (InstanceRecordData) first;
				InstanceRecordData user2 = (InstanceRecordData) second;
				int seq1 = user1.getSeqenceNum();
				int seq2 = user2.getSeqenceNum();
				return seq1 - seq2;
			}

		};
		// Rows are inserted in ascending sequence-number order, so history is stored in the order
		// it was recorded.
		Collections.sort(historyList, comparator);
		if (historyList != null && historyList.size() > 0) {
			for (Iterator iterator = historyList.iterator(); iterator.hasNext();) {
				InstanceRecordData historyData = (InstanceRecordData) iterator.next();
				// Each row is rebound to the given appointment id, which replaces the id it was
				// written under.
				historyData.setCandidateId(appointmentId);
				int fileNo = historyData.getSeqenceNum();
				Result1AccessTestSessionIF objTestSession = ServerUtility.getResult1AccessTestSession();
				objTestSession.insertInstanceData(historyData);
				if (processLog != null)
					processLog.add((new StringBuilder("history_")).append(fileNo).append(".bin - processed successfully").toString());
			}

		}
	}

	private static void importDeltaData(File directory, String appointmentId, SecretKey secretKey, ArrayList processLog) {
		// Reads and decrypts every file whose name starts with "delta_". Records are inserted in
		// the order returned, without sorting.
		ArrayList deltaList = Result1AccessTestSessionFileWriter.readFileFilter(directory.getAbsolutePath(), "delta_", secretKey);
		if (deltaList != null && deltaList.size() > 0) {
			for (Iterator iterator = deltaList.iterator(); iterator.hasNext();) {
				TestSessionData sessionData = (TestSessionData) iterator.next();
				sessionData.setCandidateId(appointmentId);
				// Only data type 1 is rewritten: it is decompressed, deserialized, has its
				// candidate and appointment ids replaced, and is rescored. Other types are
				// inserted as read.
				if (sessionData.getDataType() == 1) {
					byte data[] = sessionData.getDeltaData();
					data = ServerUtility.uncompressData(data, sessionData.getUncompressedSize());
					CandidateManagerProcess process = (CandidateManagerProcess) org.synorel.ibt.delivery.server.utility.ServerUtility.convertByteToObject(data);
					process.getProcessData().getIbtParam().setCandidateId(appointmentId);
					// setItemScoring is called after the candidate id is replaced and before the
					// object is serialized again, so the stored recovery data reflects this call.
					process.setItemScoring();
					process.getRegistrationProcess().getRegistrationData().setAppointmentId(appointmentId);
					data = org.synorel.ibt.delivery.server.utility.ServerUtility.convertObjectToByte(process);
					byte compressedData[] = org.synorel.ibt.delivery.server.utility.ServerUtility.compressData(data);
					// The arguments are the compressed bytes, the uncompressed length and the
					// compressed length. For example, 4000 raw bytes compressed to 900 gives
					// (bytes, 4000, 900).
					sessionData.setRecoveryData(compressedData, data.length, compressedData.length);
				}
				Result1AccessTestSessionIF objTestSession = ServerUtility.getResult1AccessTestSession();
				objTestSession.insertSessionRecordData(sessionData);
				// The log line names the data type and record sequence, e.g. "delta_1_3.bin".
				if (processLog != null)
					processLog.add((new StringBuilder("delta_")).append(sessionData.getDataType()).append("_").append(sessionData.getRecordSeq()).append(
							".bin - processed successfully").toString());
			}

		}
	}

	/**
	 * The registration files were written under the old local appointment id, so the key is built
	 * from oldAppointmentId. RegData gets the new candidateId; ExtraRegData is stored unchanged.
	 */
	private static void updateRegistrationData(File directory, String candidateId, String registrationSystemId, String oldAppointmentId) throws Exception {
		RegData regData = null;
		ExtraRegData extraRegData = null;
		String xmlRegData = null;
		String xmlXtraRegData = null;
		SecretKey regSecretKey = ServerUtility.generateSecretKey(oldAppointmentId);
		// A missing file leaves its XML null, and null is still passed to the final database
		// update.
		if ((new File((new StringBuilder(String.valueOf(directory.getAbsolutePath()))).append(File.separator).append("RegData.xml").toString())).exists()) {
			try {
				regData = (RegData) Result1AccessRegistrationFileWriter.readRegistrationFileAsObject(directory.getAbsolutePath(), "RegData.xml",
						regSecretKey);
				regData.setAppointmentId(candidateId);
				xmlRegData = org.synorel.ibt.delivery.server.utility.ServerUtility.toXML(regData);
			} catch (RegistrationException e) {
				// Read failures become ResultDataProcessException, which the callers write to
				// error.log.
				throw new ResultDataProcessException("ResultDataProcess.updateRegistrationData(): could not read RegData.xml", e);
			}
		}
		if ((new File((new StringBuilder(String.valueOf(directory.getAbsolutePath()))).append(File.separator).append("ExtraRegData.xml").toString()))
				.exists()) {
			try {
				extraRegData = (ExtraRegData) Result1AccessRegistrationFileWriter.readRegistrationFileAsObject(directory.getAbsolutePath(),
						"ExtraRegData.xml", regSecretKey);
				xmlXtraRegData = org.synorel.ibt.delivery.server.utility.ServerUtility.toXML(extraRegData);
			} catch (RegistrationException e) {
				throw new ResultDataProcessException("ResultDataProcess.updateRegistrationData(): could not read ExtraRegData.xml", e);
			}
		}
		// Both XML strings are written in one call, keyed by the new appointment id and
		// registration system.
		ServerUtility.getResult1AccessTestSession().updateRegistrationData(candidateId, registrationSystemId, xmlRegData, xmlXtraRegData);
	}

	private static void writeProcessLog(File logFile, ArrayList<String> logArray) {
		try {
			// Any log write deletes flag.txt in the same folder. That is how process.log,
			// error.log and duplicate.log clear the in-progress marker.
			File flag = new File((new StringBuilder(String.valueOf(logFile.getParent()))).append(File.separator).append("flag.txt").toString());
			if (flag.exists())
				flag.delete();
			RandomAccessFile rafLog = new RandomAccessFile(logFile, "rw");
			// DataOutput.writeBytes keeps only the low byte of each char, so the log is written as
			// single-byte text.
			rafLog.writeBytes((new StringBuilder("Result data is processed on ")).append(new Timestamp(System.currentTimeMillis())).append("\n").toString());
			for (String entry : logArray) {
				rafLog.writeBytes((new StringBuilder(String.valueOf(entry))).append("\n").toString());
			}

			rafLog.close();
		} catch (Exception e) {
			logger.error("RESULT DATA PROCESS: Error to write {}", logFile.getName());
		}
	}

	private static ResultProcessLogData buildResultProcessLogData(File directory, String status, String message, ArrayList logArray) {
		String registrationSystemId = null;
		String candidateId = null;
		String resultDirectory = null;
		// Requires a name such as "R1-0123456789ABCDEF": the part before the first "-" is the
		// registration system and the next 16 characters are the candidate id. Without a "-", or
		// with fewer than 16 following characters, substring throws
		// StringIndexOutOfBoundsException.
		int i = directory.getName().indexOf("-");
		registrationSystemId = directory.getName().substring(0, i);
		candidateId = directory.getName().substring(i + 1, i + 17);
		resultDirectory = (new StringBuilder(String.valueOf(directory.getParentFile().getParentFile().getName()))).append("/")
				.append(directory.getParentFile().getName()).append("/").append(directory.getName()).toString();
		// Builds in memory the same text that writeProcessLog writes: a timestamp header, then one
		// line per log entry.
		String log = (new StringBuilder("Result data is processed on ")).append(new Timestamp(System.currentTimeMillis())).append("\n").toString();
		for (Iterator iterator = logArray.iterator(); iterator.hasNext();) {
			String entry = (String) iterator.next();
			log = (new StringBuilder(String.valueOf(log))).append(entry).append("\n").toString();
		}

		// The status string ("4" or "5" from the callers) and the message go into the record with
		// the system version and the current time.
		ResultProcessLogData resultProcessLogData = new ResultProcessLogData(candidateId, registrationSystemId,
				org.synorel.ibt.delivery.server.utility.ServerProperties.getSystemVersion(), status, new Timestamp(System.currentTimeMillis()), resultDirectory);
		resultProcessLogData.setMessage(message);
		resultProcessLogData.setLog(log);
		return resultProcessLogData;
	}
}

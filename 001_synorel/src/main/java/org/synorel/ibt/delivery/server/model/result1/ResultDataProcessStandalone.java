/*
 * Imports one result-data directory into the result database and reports the outcome as an integer
 * status code. The directory is first renamed to carry a ".processed" suffix. Marker files inside
 * it (process.log, error.log, flag.txt, temp.txt, duplicate.log, status.txt) record progress
 * between runs. The appointment in appointment.bin is resolved against earlier imports and stored
 * under a server appointment ID. Registration XML, history_ and delta_ records and media files are
 * then inserted for that ID. Last, the final appointment status and the upload-status table are
 * updated.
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
import java.util.List;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.standalone.APCJUploadStatusCollector;
import org.synorel.ibt.delivery.server.standalone.StandaloneUploadServer;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * Holds only static methods, so no instance state is shared between calls; each call passes the
 * directory, log list and key explicitly.
 */
public class ResultDataProcessStandalone implements Serializable {

    private static final Logger Log = LoggerFactory.getLogger(ResultDataProcessStandalone.class);
    private static final long serialVersionUID = 712393132585840357L;

    /**
     * Processes the result data directory including the registration data.
     * - isForceOverride true: a previously processed appointment for the same
     *   result data is deleted and this record is processed as a new one.
     * - otherwise the status file is updated to point to the previous
     *   appointment and this record is not processed.
     */
    public static int processResultData(final File location,
            final boolean isForceOverride) throws ResultDataProcessException {
        // Public entry point that always imports RegData.xml and ExtraRegData.xml along with the
        // results.
        return doProcessResultData(location, isForceOverride, true);
    }

    /**
     * Returns 0 on success, 1 if process.log already exists, 2 if the appointment is a duplicate
     * or its status mismatches, and 3 if an earlier run left error.log. Other failures write
     * error.log and are rethrown as ResultDataProcessException.
     */
    public static int doProcessResultData(final File location,
            final boolean isForceOverride,
            final boolean isProcessRegData) throws ResultDataProcessException {

        File sourceDir = location;
        // Moves "X" to "X.processed" and replaces any directory already at that name. If the
        // rename fails, sourceDir does not exist and the existence check below raises the error.
        if (!location.getAbsolutePath().endsWith(".processed")) {
            sourceDir = new File(location.getAbsolutePath() + ".processed");
            if (sourceDir.exists()) {
                ServerUtility.deleteDirectory(sourceDir.getAbsolutePath());
            }
            location.renameTo(sourceDir);
        }

        Log.info("RESULT DATA PROCESS: processing [{}] is started", sourceDir.getName());

        sourceDir.getParentFile().getName();
        // The ID derived from the directory seeds the secret key that decrypts appointment.bin,
        // history_ and delta_ files.
        final String apId = ServerUtility.getAPId(sourceDir);
        final ArrayList<String> logData = new ArrayList<String>();

        try {
            if (!sourceDir.exists()) {
                Log.info("RESULT DATA PROCESS: {} does not exist", sourceDir);
                throw new DatabaseAccessException("RESULT DATA PROCESS: Fatal Error" + sourceDir
                        + " does not exist");
            }

            File processedFile = new File(sourceDir + File.separator + "process.log");
            File errorFile = new File(sourceDir + File.separator + "error.log");

            // process.log is written only after a full import, so its presence means the directory
            // must not be imported twice.
            if (processedFile.exists()) {
                Log.info("RESULT DATA PROCESS: {} is processed previously", sourceDir);
                return 1; // status = 1 - already processed
            }

            // A previous failure is not retried in this call: error.log is renamed to
            // prevErrorFile.bak and 3 is returned. A later call therefore finds no error.log and
            // proceeds to import.
            if (errorFile.exists()) {
                Log.info("RESULT DATA PROCESS: {} was errored out previously", sourceDir);
                File prevErrorFile = new File(sourceDir + File.separator + "prevErrorFile.bak");
                Log.info("RESULT DATA PROCESS: {} prevErrorFile created", sourceDir);
                errorFile.renameTo(prevErrorFile);
                errorFile.delete();
                return 3;
            }

            // flag.txt marks the directory as in progress. writeProcessLog deletes it whenever it
            // writes process.log, error.log or duplicate.log here.
            File flagFile = new File(sourceDir + File.separator + "flag.txt");
            //create the lock file
            writeProcessLog(flagFile, new ArrayList<String>());

            File tempFile = new File(sourceDir + File.separator + "temp.txt");
            // Lines left in temp.txt are carried into this run's log so they appear at the top of
            // process.log or error.log; the file is then removed.
            if (tempFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(tempFile));
                String line = br.readLine();
                while (line != null) {
                    logData.add(line);
                    line = br.readLine();
                }
                br.close();
                tempFile.delete();
            }

            final SecretKey secretKey = ServerUtility.generateSecretKey(apId);

            TestAppointmentData appData = processAppointmentData(sourceDir, logData, secretKey,
                    isForceOverride, isProcessRegData);

            // Null comes back both for a status.txt mismatch (error.log written) and for a
            // duplicate that is not overridden (duplicate.log written).
            if (appData == null) {
                return 2; // status = 2 - duplicate result data or status mismatch
            }

            // From here the appointment's candidate ID is the server appointment ID set in
            // processAppointmentData, so every history and delta record is keyed to it.
            processResultDataHistory(sourceDir, appData.getCandidateId(),
                    secretKey, logData);
            processResultDataDelta(sourceDir, appData.getCandidateId(),
                    secretKey, logData);
            StandaloneUploadServer.processMediaFile(
                    sourceDir, appData.getRegistrationSystemId(),
                    appData.getCandidateId(), secretKey);
            logData.add("Media files - processed successfully");

            // process.log is written before the status update below, so if that update throws,
            // error.log is also written and the directory holds both files.
            writeProcessLog(processedFile, logData);
            Log.info("RESULT DATA PROCESS: processing [{}] is completed", sourceDir.getName());

            // update the appointment status
            StatusUpdateData statusData = new StatusUpdateData(appData.getCandidateId(),
                    appData.getRegistrationSystemId(), appData.getStatusCode());
            statusData.setTimestamp(appData.getStatusUpdated());
            statusData.setAddHistory(false); // not to add the status to the history again
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            // update the APCJ upload status
            final APCJUploadStatusCollector apcjUploadStatusCollector = new APCJUploadStatusCollector();
            // Refreshes the upload status for this directory after the import has been recorded.
            apcjUploadStatusCollector.getCandidateUploadStatus(sourceDir.getAbsolutePath(), true);
            Log.info("Updating the 'APCJ Upload Status' table for {}",
                    sourceDir.getAbsolutePath());

            return 0; // status = 0 - successfully processed
        } catch (final ResultDataProcessException e) {
            // error.log can only be written while the directory still exists; the accumulated log
            // plus the stack trace form its body.
            if (sourceDir.exists()) {
                logData.add(StringHelper.getStackTrace(e));
                writeProcessLog(new File(sourceDir + File.separator + "error.log"), logData);
            }

            Log.error("RESULT DATA PROCESS: processing [{}] is failed", sourceDir.getName(), e);
            throw e;
        } catch (final Exception e) {
            Log.error("RESULT DATA PROCESS: {}", sourceDir, e);
            if (sourceDir.exists()) {
                logData.add(StringHelper.getStackTrace(e));
                writeProcessLog(new File(sourceDir + File.separator + "error.log"), logData);
            }
            Log.error("RESULT DATA PROCESS: processing [{}] is failed", sourceDir.getName());
            // Any other exception, including a failed rename or a database error, is wrapped so
            // callers only handle ResultDataProcessException.
            throw new ResultDataProcessException("RESULT DATA PROCESS", e);
        }
    }

    //this will also check if the same result data was processed previously
    private static TestAppointmentData processAppointmentData(
            final File sourceDir, final ArrayList<String> logData,
            final SecretKey secretKey,
            final boolean isForceOverride,
            final boolean isProcessRegData) throws Exception {

        final File appointmentFile = new File(sourceDir + File.separator + "appointment.bin");

        if (!appointmentFile.exists()) {
            Log.info("RESULT DATA PROCESS: {} - {} does not exist",
                    sourceDir, "appointment.bin");
            logData.add(sourceDir + " - appointment.bin does not exist");
            throw new ResultDataProcessException("RESULT DATA PROCESS: appointment.bin does not exist");
        }

        // Decrypted with the key from the directory ID; status.txt may be absent, in which case
        // status stays null and the checks below fall back to the .bin status.
        TestAppointmentData appData = (TestAppointmentData) ServerUtility.readEncryptedFile(sourceDir.getAbsolutePath(), "appointment.bin", secretKey);

        String statusContent = ServerUtility.readTextFile(sourceDir.getAbsolutePath(), "status.txt");
        String status = statusContent;
        // status.txt holds "code|dir|appointmentId|regSysId|serverId|timestamp"; only the leading
        // code is compared, e.g. "500|A~B.processed|..." yields "500".
        if (status != null && status.indexOf("|") > 0) {
            status = status.substring(0, status.indexOf("|"));
        }

        // Status 500 in status.txt is accepted only when appointment.bin says
        // STATUS_CODE_COMPLETED_WO_XML_RESULTS. Any other combination is logged to error.log,
        // which also removes flag.txt, and the import stops with status 2.
        if (status != null && Integer.parseInt(status) == 500 && appData.getStatusCode() != StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS) {
            String message = "The appointment status in appointment.bin does not match the status.txt; status (.bin) = " + appData.getStatusCode() + ", status (.txt) = " + status;
            logData.add(message);
            writeProcessLog(new File(sourceDir + File.separator + "error.log"), logData);
            return null;
        }

        String dir = sourceDir.getName();

        // keep the first two '~' separated parts without the .processed suffix
        String[] s = StringHelper.getArray(dir, "~");
        // The name is split on '~'. For "A~B~C.processed" the key is "A~B"; for "A~B.processed"
        // the suffix is cut from the second part, again giving "A~B". The name must contain at
        // least one '~' for s[1] to exist.
        if (s.length > 2) {
            dir = s[0] + "~" + s[1];
        } else {
            dir = s[0] + "~" + s[1].substring(0, s[1].indexOf(".processed"));
        }

        final Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();
        // A non-null result is {existing appointment ID, directory it was imported from}, meaning
        // this result data was imported before.
        String[] id = result1Access.getAppointmentId(dir, appData.getRegistrationSystemId(), appData.getPackageId());

        String appointmentId;

        if (id != null) {
            appointmentId = id[0];
            String origDir = id[1];

            // Without override, nothing is imported. status.txt is rewritten to point at the
            // existing appointment ID so the directory references the earlier import, and null is
            // returned.
            if (!isForceOverride) {
                String message = "Duplicated result data is marked as processed - result data ("
                        + origDir + ") had been converted to database previously";
                logData.add(message);
                writeProcessLog(new File(sourceDir + File.separator + "duplicate.log"), logData);

                // Rebuilds the status line from its leading code. When status.txt is missing, the
                // .bin status code is used instead.
                if (statusContent == null) {
                    statusContent = "" + appData.getStatusCode();
                } else if (statusContent.indexOf("|") > 0) {
                    statusContent = statusContent.substring(0, statusContent.indexOf("|"));
                }

                statusContent = statusContent + "|" + sourceDir.getName() + "|" + appointmentId + "|"
                        + appData.getRegistrationSystemId() + "|"
                        + ServerProperties.getServerId() + "|" + new Timestamp(System.currentTimeMillis());

                ServerUtility.writeTextFile(sourceDir.getAbsolutePath(), "status.txt", statusContent);
                return null;
            }

            logData.add("The previous appointment [" + appointmentId + " / " + origDir + "] is overriden");
            // With override, the earlier import's records are deleted and the same appointment ID
            // is reused, so references to it stay valid.
            result1Access.deleteRecovery(appointmentId, appData.getRegistrationSystemId(), false);
        } else {
            // No earlier import exists, so a fresh server appointment ID is issued for this
            // registration system.
            appointmentId = ServerUtility.createAppointmentId(appData.getRegistrationSystemId());
        }

        // The local ID from the test centre is kept because the registration XML files are
        // encrypted with a key derived from it.
        final String localId = appData.getCandidateId();
        logData.add("Directory = " + sourceDir.getName());
        logData.add("Local Appointment ID = " + localId);
        logData.add("ETS Appointment ID = " + appointmentId);
        logData.add("Registration System ID = " + appData.getRegistrationSystemId());

        // From here on, the candidate ID field carries the server appointment ID, which is what
        // all later inserts use.
        appData.setCandidateId(appointmentId);
        appData.setResultDirectory(sourceDir.getName());

        if (statusContent == null) {
            statusContent = "" + appData.getStatusCode();
        } else if (statusContent.indexOf("|") > 0) {
            statusContent = statusContent.substring(0, statusContent.indexOf("|"));
        }

        // status.txt wins over appointment.bin unless the .bin status is
        // STATUS_CODE_COMPLETED_WO_XML_RESULTS or the text holds -1. For example, .bin 10 and text
        // "12|..." give 12, and the sub-status is cleared because it belonged to the old code.
        int st = Integer.parseInt(statusContent.trim());
        // take the test status from status.txt
        if (appData.getStatusCode() != StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS && st != -1 && appData.getStatusCode() != st) {
            appData.setStatusCode(st);
            appData.setSubStatus(null);
        }

        // A copy is stored with the appointment status so the real appData keeps its final status
        // for the update done after all records are inserted.
        final TestAppointmentData appDataTemp = (TestAppointmentData) ReflectionUtil.clone(appData);
        appDataTemp.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
        result1Access.createOrUpdateAppointment(appDataTemp, -1);

        // status.txt now records the code, directory, new appointment ID, registration system,
        // this server and the current time, overwriting any earlier trailing fields.
        statusContent = statusContent + "|" + appData.getResultDirectory() + "|" + appointmentId
                + "|" + appData.getRegistrationSystemId() + "|" + ServerProperties.getServerId()
                + "|" + new Timestamp(System.currentTimeMillis());
        ServerUtility.writeTextFile(sourceDir.getAbsolutePath(), "status.txt", statusContent);

        logData.add("appointment.bin - processed successfully");

        if (isProcessRegData) {
            updateRegistrationData(sourceDir, appData.getCandidateId(),
                    appData.getRegistrationSystemId(), localId, appData);
        }

        // These two lines are logged even when registration data is skipped or the XML files are
        // absent.
        logData.add("RegData.xml - processed successfully");
        logData.add("ExtraRegData.xml - processed successfully");

        return appData;
    }

    /**
     * Re-imports results for an appointment already keyed by its candidate ID. Existing results
     * are deleted, while instance records and type-6 session records are kept and re-inserted
     * afterward. Photo and biometric data are filled from side files when appointment.bin lacks
     * them.
     */
    private static TestAppointmentData processAppointmentData(
            final File sourceDir, final ArrayList<String> logData,
            final SecretKey secretKey, final boolean isProcessRegData) throws Exception {

        final File appointmentFile = new File(sourceDir + File.separator + "appointment.bin");

        if (!appointmentFile.exists()) {
            Log.info("RESULT DATA PROCESS: {} - {} does not exist",
                    sourceDir, "appointment.bin");
            logData.add(sourceDir + " - appointment.bin does not exist");
            throw new ResultDataProcessException("RESULT DATA PROCESS: appointment.bin does not exist");
        }

        TestAppointmentData appData = (TestAppointmentData) ServerUtility.readEncryptedFile(sourceDir.getAbsolutePath(), "appointment.bin", secretKey);

        final Result1AccessTestSessionIF result1Access = ServerUtility.getResult1AccessTestSession();
        final TestAppointmentData data = result1Access.getAppointmentData(appData.getCandidateId(),
                appData.getRegistrationSystemId(), true);

        ArrayList<InstanceRecordData> dataList = null;
        TestSessionData[] deltaList = null;

        // Without a stored appointment there is nothing to preserve or delete, and both lists stay
        // null.
        if (data != null) {
            final int status = data.getStatusCode();

            // A stored status of 503 blocks the re-import entirely and ends as an error.
            if (status == 503) {
                logData.add(sourceDir + " - can't process the result data since status = 503");
                throw new ResultDataProcessException("RESULT DATA PROCESS: "
                        + sourceDir + " - can't process the result data since status = 503");
            }

            // Read before deleteResults so they can be written back after the appointment is
            // recreated.
            dataList = result1Access.getInstanceData(appData.getCandidateId(),
                    appData.getRegistrationSystemId());
            deltaList = result1Access.getSessionRecordDataByType(appData.getCandidateId(),
                    appData.getRegistrationSystemId(), 6);

            result1Access.deleteResults(appData.getCandidateId(),
                    appData.getRegistrationSystemId());
        }

        // candphoto.dat is used only when appointment.bin carries no photo; it is decrypted with a
        // key from the candidate ID, not the directory ID, and ignored if empty or if decryption
        // yields nothing.
        if (appData.getCandidatePhoto() == null) {
            File photoFile = new File(sourceDir, "candphoto.dat");
            SecretKey key = ServerUtility.generateSecretKey(appData.getCandidateId());
            if (photoFile.exists() && (photoFile.length() > 0)) {
                byte[] encryptedPhoto = FileUtil.readAll(photoFile);

                byte[] photo = EncryptionHelper.decrypt(encryptedPhoto, key);
                if (photo != null && photo.length > 0) {
                    appData.setCandidatePhoto(photo);
                }
            }
        }

        // FACE.ser and VOICE.ser are read only when appointment.bin holds no biometric entries.
        // Each file is added independently, so the list can hold zero, one or two entries, face
        // first.
        if (appData.getBiometricDataList().size() == 0) {
            List<BiometricData> biometricDataList = new ArrayList<BiometricData>();

            BiometricData biometricData1 = new BiometricData();
            BiometricData biometricData2 = new BiometricData();

            File faceBioFile = new File(sourceDir, "FACE.ser");
            File voiceBioFile = new File(sourceDir, "VOICE.ser");

            SecretKey key = ServerUtility.generateSecretKey(appData.getCandidateId());

            if (faceBioFile.exists() && (faceBioFile.length() > 0)) {
                byte[] encryptedFaceBio = FileUtil.readAll(faceBioFile);
                byte[] faceBio = EncryptionHelper.decrypt(encryptedFaceBio, key);

                if (faceBio != null && faceBio.length > 0) {
                    Log.info("processAppointmentData(): Done reading file [{}]",
                            faceBioFile.getAbsolutePath());
                    biometricData1 = (BiometricData) FileUtil.convertByteToObject(faceBio);
                    if (biometricData1 != null) {
                        // Negative capture durations are clamped to zero before storage; e.g. -250
                        // becomes 0 and a warning is logged.
                        if (biometricData1.getCaptureDuration() < 0) {
                            biometricData1.setCaptureDuration(0L);
                            Log.warn("FACE Biometric 'Capture Duration' was a negative value, so setting it to zero");
                        }
                        biometricDataList.add(biometricData1);
                    }
                }
            }

            if (voiceBioFile.exists() && (voiceBioFile.length() > 0)) {
                byte[] encryptedVoiceBio = FileUtil.readAll(voiceBioFile);
                byte[] voiceBio = EncryptionHelper.decrypt(encryptedVoiceBio, key);

                if (voiceBio != null && voiceBio.length > 0) {
                    Log.info("processAppointmentData(): Done reading file [{}]",
                            voiceBioFile.getAbsolutePath());
                    biometricData2 = (BiometricData) FileUtil.convertByteToObject(voiceBio);
                    if (biometricData2 != null) {
                        if (biometricData2.getCaptureDuration() < 0) {
                            biometricData2.setCaptureDuration(0L);
                            Log.warn("VOICE Biometric 'Capture Duration' was a negative value, so setting it to zero");
                        }
                        biometricDataList.add(biometricData2);
                    }
                }
            }

            // An empty list leaves the original empty list on appData.
            if (biometricDataList != null && biometricDataList.size() > 0) {
                appData.setBiometricDataList(biometricDataList);
            }
        }

        // Stores the path as grandparent/parent/name, e.g. "center/date/A~B.processed", instead of
        // the bare directory name.
        String dir = sourceDir.getParentFile().getParentFile().getName() + "/"
                + sourceDir.getParentFile().getName() + "/" + sourceDir.getName();
        appData.setResultDirectory(dir);

        final TestAppointmentData appDataTemp
                = (TestAppointmentData) ReflectionUtil.clone(appData);
        appDataTemp.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
        result1Access.createOrUpdateAppointment(appDataTemp, -1);

        // Only records whose status equals STATUS_CODE_APPOINTMENT or is 500 or higher are
        // restored; other saved instance records are dropped.
        if (dataList != null) {
            for (InstanceRecordData instanceData : dataList) {
                if (instanceData.getStatusCode() != StatusBroker.STATUS_CODE_APPOINTMENT && instanceData.getStatusCode() < 500) {
                    continue;
                }
                result1Access.insertInstanceData(instanceData);
            }
        }

        if (deltaList != null) {
            for (TestSessionData sessData : deltaList) {
                result1Access.insertSessionRecordData(sessData);
            }
        }

        logData.add("appointment.bin - processed successfully");

        // Here the local ID and the appointment ID are the same candidate ID, and the copy with
        // the appointment status is passed for the additional details.
        if (isProcessRegData) {
            updateRegistrationData(sourceDir, appData.getCandidateId(),
                    appData.getRegistrationSystemId(), appData.getCandidateId(), appDataTemp);
        }

        logData.add("RegData.xml - processed successfully");
        logData.add("ExtraRegData.xml - processed successfully");

        return appData;
    }

    /**
     * history_ records have no fixed file order, so they are sorted by sequence number before
     * insertion to keep database order ascending, e.g. 3, 1, 2 inserts as 1, 2, 3.
     */
    private static void processResultDataHistory(File sourceDir, String appointmentId,
            final SecretKey secretKey, ArrayList<String> logData) {

        List<String> fileNameList = ServerUtility.getFileNameWithFilter(sourceDir, "history_");
        List<InstanceRecordData> historyDataList = new ArrayList<InstanceRecordData>();

        for (String fileName : fileNameList) {
            InstanceRecordData data = (InstanceRecordData) ServerUtility.readEncryptedFile(sourceDir.getAbsolutePath(), fileName, secretKey);
            historyDataList.add(data);
        }

        Collections.sort(historyDataList, new Comparator<InstanceRecordData>() {
            @Override
            public int compare(InstanceRecordData o1, InstanceRecordData o2) {
                return o1.getSeqenceNum() - o2.getSeqenceNum();
            }
        });

        // Each record is re-keyed to the server appointment ID before insertion. The log line is
        // rebuilt from the sequence number, not the file name.
        for (InstanceRecordData instanceData : historyDataList) {
            instanceData.setCandidateId(appointmentId);
            int seq = instanceData.getSeqenceNum();

            final Result1AccessTestSessionIF r1at = ServerUtility.getResult1AccessTestSession();
            r1at.insertInstanceData(instanceData);

            if (logData != null) {
                logData.add("history_" + seq + ".bin - processed successfully");
            }
        }
    }

    /**
     * delta_ files are inserted in the order the file lookup returns them. A record that cannot be
     * decrypted is skipped, except delta_1_1.bin, whose failure aborts the import.
     */
    private static void processResultDataDelta(File sourceDir, String appointmentId,
            final SecretKey secretKey, ArrayList<String> logData) throws ResultDataProcessException {
        List<String> fileNameList = ServerUtility.getFileNameWithFilter(sourceDir, "delta_");

        for (String fileName : fileNameList) {

            TestSessionData testSessionData = null;
            try {
                testSessionData = (TestSessionData) ServerUtility.readEncryptedFile(sourceDir.getAbsolutePath(), fileName, secretKey);
            } catch (Exception e) {
                Log.error("processResultDataDelta(): {} is corrupted", fileName, e);
                if (fileName.equals("delta_1_1.bin")) {
                    throw new ResultDataProcessException("CandidateManagerProcess file is corrupted");
                } else {
                    continue;
                }
            }

            testSessionData.setCandidateId(appointmentId);

            // The initial CandidateManagerProcess record embeds the candidate and appointment IDs
            // inside its serialized state. It is decompressed, deserialized, re-keyed and
            // rescored, then reserialized and recompressed so both stored sizes match the new
            // bytes.
            if (testSessionData.getDataType() == TestSessionData.INITIAL_CANDIDATE_MANAGER_PROCESS) { // CandidateManagerProcess
                CandidateManagerProcess process = (CandidateManagerProcess) ServerUtility.convertByteToObject(ServerUtility.uncompressData(testSessionData.getDeltaData(), testSessionData.getUncompressedSize()));
                process.getProcessData().getIbtParam().setCandidateId(appointmentId);
                process.setItemScoring();
                process.getRegistrationProcess().getRegistrationData().setAppointmentId(appointmentId);
                byte[] uncompressedData = ServerUtility.convertObjectToByte(process);
                byte[] compressedData = ServerUtility.compressData(uncompressedData);
                testSessionData.setRecoveryData(compressedData, uncompressedData.length, compressedData.length);
            }

            ServerUtility.getResult1AccessTestSession().insertSessionRecordData(testSessionData);

            if (logData != null) {
                logData.add("delta_" + testSessionData.getDataType() + "_"
                        + testSessionData.getRecordSeq() + ".bin - processed successfully");
            }
        }
    }

    /**
     * Each XML file is optional; when a file is absent, null is sent for that part. Only RegData
     * gets the new appointment ID, while ExtraRegData is stored as read. Both are decrypted with
     * the key from the local ID.
     */
    private static void updateRegistrationData(final File sourceDir,
            final String candidateId, final String regSysId,
            final String localId, final TestAppointmentData aptData) throws Exception {
        SecretKey secretKey = ServerUtility.generateSecretKey(localId);
        RegData regData;

        String requiredRegData = null;

        //update or insert RegData
        if (new File(sourceDir.getAbsolutePath() + File.separator + "RegData.xml").exists()) {
            try {
                File file = new File(sourceDir.getAbsolutePath(), "RegData.xml");
                regData = (RegData) ServerUtility.readXMLFile(file, secretKey);
                regData.setAppointmentId(candidateId);
                requiredRegData = ServerUtility.toXML(regData);
            } catch (FileWriteException e) {
                throw new ResultDataProcessException(
                        "ResultDataProcess.updateRegistrationData(): could not read RegData.xml", e);
            }
        }

        String optionRegData = null;

        //update or insert ExtraRegData
        if (new File(sourceDir.getAbsolutePath() + File.separator + "ExtraRegData.xml").exists()) {
            try {
                File file = new File(sourceDir.getAbsolutePath(),
                        "ExtraRegData.xml");
                ExtraRegData exRegData = (ExtraRegData) ServerUtility.readXMLFile(file, secretKey);
                optionRegData = ServerUtility.toXML(exRegData);
            } catch (FileWriteException e) {
                throw new ResultDataProcessException(
                        "ResultDataProcess.updateRegistrationData(): could not read ExtraRegData.xml", e);
            }
        }

        final Result1AccessTestSessionIF r1at = ServerUtility.getResult1AccessTestSession();
        r1at.updateRegistrationData(candidateId, regSysId, requiredRegData, optionRegData);
        r1at.updateAdditionalRegDetails(candidateId, regSysId, aptData);
    }

    //method to write the log file in the test appointment directory and remove the lock file
    private static void writeProcessLog(final File processedFile, final ArrayList<String> logData) {
        try {
            // Deleting flag.txt in the same directory is what clears the in-progress marker
            // whenever any log file is written.
            final File flagFile = new File(processedFile.getParent() + File.separator + "flag.txt");
            if (flagFile.exists()) {
                flagFile.delete();
            }
            final RandomAccessFile logFile = new RandomAccessFile(processedFile, "rw");
            logFile.writeBytes("Result data is processed on " + new Timestamp(System.currentTimeMillis()) + '\n');
            for (String log : logData) {
                logFile.writeBytes(log + '\n');
            }
            logFile.close();
        } catch (Exception e) {
            Log.error("RESULT DATA PROCESS: Error to write {}", processedFile.getName());
        }
    }
}

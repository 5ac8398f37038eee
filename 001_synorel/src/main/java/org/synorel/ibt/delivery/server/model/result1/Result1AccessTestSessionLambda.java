/*
 * Routes each test-session access call to one of two delegates that implement the same interface.
 * Reads of appointments, session records, sequence numbers, instance data and files go to the S3
 * session. Appointment writes, record and instance inserts and deletes, and registration updates
 * go to the DB session. Both delegates are set once in the constructor and shared by every call,
 * and the hybrid subclass reaches them directly to reroute some reads. When an appointment is read
 * with its photo, the S3 result is enriched in place by decrypting a stored photo file and
 * deserializing face and voice biometric files. Several interface operations are no-ops, return
 * fixed values or throw.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test session access that reads through an S3 session and writes through a DB session.
 **/
public class Result1AccessTestSessionLambda implements Result1AccessTestSessionIF, java.io.Serializable {

    /**
     * Default serialization writes the two delegate fields with the instance, so both delegates
     * must themselves be serializable for it to succeed.
     */
    private static final long serialVersionUID = 1332518963383395228L;

    /**
     * Static, so the logger is not part of the serialized state.
     */
    private static final Logger Log = LoggerFactory.getLogger(Result1AccessTestSessionLambda.class);

    /* Sessions that reads and writes are delegated to */
    Result1AccessTestSessionIF s3Session;
    /**
     * Package-visible so the hybrid subclass can call the DB session directly. Neither field is
     * null-checked, so a null delegate only fails, with a NullPointerException, on the first call
     * routed to it.
     */
    Result1AccessTestSessionIF dbSession;

    /** Constructor */
    public Result1AccessTestSessionLambda(Result1AccessTestSessionIF s3, Result1AccessTestSessionIF db) {
        this.s3Session = s3;
        this.dbSession = db;
    }

    //************************************************************
    // Read Data
    //************************************************************

    /**
     * Read appointment data; include photo data.
     */
    @Override
    public Apntmt getAppointmentData(String candidateId, String registrationSystemId)
            throws DatabaseAccessException {
        // Goes straight to S3 and skips the photo and biometric enrichment that the three-argument
        // overload performs.
        return s3Session.getAppointmentData(candidateId, registrationSystemId);
    }

    /**
     * Read appointment data.
     */
    @Override
    public TestAppointmentData getAppointmentData(String testTakerId, String registrationSystemId, boolean includePhoto)
            throws DatabaseAccessException {
        // Enrichment runs only after the S3 read and only when includePhoto is true. Any exception
        // from it is logged and swallowed, so the caller still gets the S3 data, possibly without
        // a photo or biometrics.
        TestAppointmentData data = s3Session.getAppointmentData(testTakerId, registrationSystemId, includePhoto);
        if(includePhoto) {
            try {
                processBiometricData(data);
            } catch(Exception e) {
                Log.error("Error process biometrics data for cand: {}, regsysid: {}", testTakerId, registrationSystemId);
            }
        }

        return data;
    }

    /**
     * Read any type file.
     */
    @Override
    public Object readFile(String candidateId, String registrationSystemId, String fileName) {
        return s3Session.readFile(candidateId, registrationSystemId, fileName);
    }

    /**
     * Check if there is a delta record.
     */
    @Override
    public boolean isDeltaExist(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        return s3Session.isDeltaExist(candidateId, registrationSystemId);
    }

    //************************************************************
    // Read Session Record Data
    //************************************************************
    /**
     * Read session record data by the input sequence number and type.
     */
    @Override
    public TestSessionData getSessionRecordData(String candidateId, String registrationSystemId, int seq, int type)
            throws DatabaseAccessException {
        return s3Session.getSessionRecordData(candidateId, registrationSystemId, seq, type);
    }

    /**
     * Read last session record data by the input record type.
     */
    @Override
    public TestSessionData getSessionLastRecordDataByType(String candidateId, String registrationSystemId, int type)
            throws DatabaseAccessException {
        return s3Session.getSessionLastRecordDataByType(candidateId, registrationSystemId, type);
    }

    /**
     * Read list of session record data by the input record type.
     */
    @Override
    public TestSessionData[] getSessionRecordDataByType(String candidateId, String registrationSystemId, int type)
            throws DatabaseAccessException {
        return s3Session.getSessionRecordDataByType(candidateId, registrationSystemId, type);
    }

    /**
     * Read maximum session record data sequence number by the input record type.
     */
    @Override
    public int getSessionRecordMaxSeq(String candidateId, String registrationSystemId, int type) throws DatabaseAccessException {
        return s3Session.getSessionRecordMaxSeq(candidateId, registrationSystemId, type);
    }

    /**
     * Read next session record data sequence number by the input record type.
     */
    @Override
    public int getSessionRecordNextSeq(String candidateId, String registrationSystemId, int type) throws DatabaseAccessException {
        return s3Session.getSessionRecordNextSeq(candidateId, registrationSystemId, type);
    }

    /**
     * Read maximum session record data sequence number by delta record type.
     */
    @Override
    public int getSessionRecordDeltaMaxSeq(String candidateId, String regSysId) throws DatabaseAccessException {
        return s3Session.getSessionRecordDeltaMaxSeq(candidateId, regSysId);
    }

    /**
     * Check if any candidate data exists.
     */
    @Override
    public boolean candidateDataExists(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        return s3Session.candidateDataExists(candidateId, registrationSystemId);
    }

    /**
     * Check if test was taken.
     */
    @Override
    public boolean isCompleteTest(String candidateId, String regSysId) throws DatabaseAccessException {
        // Reads without the photo, so no biometric files are touched. It returns true only for
        // status code 500 and expects a non-null appointment from S3; a null one makes this call
        // throw a NullPointerException.
        int status = s3Session.getAppointmentData(candidateId, regSysId, false).getStatusCode();
        if (status == 500) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read all Instance data.
     */
    @Override
    public ArrayList<InstanceRecordData> getInstanceData(String candidateId, String regSysId)
            throws DatabaseAccessException {
        // Instance data is read from S3, while insertInstanceData and deleteInstanceData below
        // write through the DB session.
        return s3Session.getInstanceData(candidateId, regSysId);
    }

    /**
     * Create or update appointment.
     */
    @Override
    public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointmentData, int status)
            throws DatabaseAccessException {
        // Appointment writes go to the DB session, not to the S3 session that this class reads
        // appointments from.
        return dbSession.createOrUpdateAppointment(appointmentData, status);
    }

    @Override
    public Apntmt createOrUpdateAppointment(Apntmt apntmt, int status, boolean replicate)
            throws DatabaseAccessException {
        // The boolean is passed on unchanged as the interface's third parameter, which the
        // interface calls isCleared.
        return dbSession.createOrUpdateAppointment(apntmt, status, replicate);
    }
    /**
     * Update appointment status.
     */
    @Override
    public void updateAppointmentStatus(StatusUpdateData scData) throws DatabaseAccessException {
        dbSession.updateAppointmentStatus(scData);
    }

    /**
     * Insert recovery data.
     */
    @Override
    public void insertSessionRecordData(TestSessionData testSessionData) throws DatabaseAccessException {
        // Records are inserted through the DB session, but the max and next sequence numbers above
        // come from S3. A caller that numbers a new record with getSessionRecordNextSeq therefore
        // takes the number from S3.
        dbSession.insertSessionRecordData(testSessionData);
    }

    /**
     * Insert Instance data.
     */
    @Override
    public void insertInstanceData(InstanceRecordData instanceData) throws DatabaseAccessException {
        // Instance inserts go to the DB session, and instance reads go to S3.
        dbSession.insertInstanceData(instanceData);
    }

    /**
     * Delete all Instance data.
     */
    @Override
    public void deleteInstanceData(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        dbSession.deleteInstanceData(candidateId, registrationSystemId);
    }

    /**
     * Delete result data.
     */
    @Override
    public void deleteResults(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        // Only result data is deleted here; deleteRecovery below throws instead.
        dbSession.deleteResults(candidateId, registrationSystemId);
    }

    /**
     * Update additional registration data.
     */
    @Override
    public void updateRegistrationData(String candidateId, String registrationSystemId,
            String regData, String optRegData)
            throws DatabaseAccessException {
        dbSession.updateRegistrationData(candidateId, registrationSystemId, regData, optRegData);
    }

    @Override
    public void updateAdditionalRegDetails(String candidateId, String regsys, TestAppointmentData aptData) {
        dbSession.updateAdditionalRegDetails(candidateId, regsys, aptData);
    }

    //************************************************************
    // Not implemented
    //************************************************************

    @Override
    public int getLRCCount(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        // Throws on every call instead of returning a count, like deleteRecovery and
        // getStatusCount below.
        throw new MethodNotImplementedException("Result1AccessTSFileWriter.updateSessionRecordType()");
    }

    @Override
    public void deleteRecovery(String candidateId, String registrationSystemId, boolean cleanResult) throws DatabaseAccessException {
        // Nothing is deleted: the cleanResult flag is never looked at because the call always
        // throws.
        throw new MethodNotImplementedException("Result1AccessTSFileWriter.updateSessionRecordType()");
    }

    @Override
    public int getStatusCount(String candidateId, String registrationSystemId, int blockNumber) throws DatabaseAccessException {
        // Throws for any block number.
        throw new MethodNotImplementedException("Result1AccessTSFileWriter.updateSessionRecordType()");
    }

    /**
     * The event is accepted and dropped; nothing is stored or forwarded.
     */
    @Override
    public void updateTestStatusEvent(String candidateId, String registrationSystemId, String eventNumber) throws DatabaseAccessException {

    }

    /**
     * Both the access code and its creation time are dropped.
     */
    @Override
    public void updateAppointmentAccessCode(String candidateId, String registrationSystemId, String accessCode, Timestamp accessCodeCreatedDate) {

    }

    @Override
    public String[] getAppointmentId(String localId, String registrationSystemId, String aptType) throws Exception {
        // Returns null rather than an empty array, so a caller must null-check before indexing the
        // result.
        return null;
    }

    @Override
    public void writeFile(String localId, String registrationSystemId, String fileName, Serializable data) {
        // Unlike the other writes, file writes go to the S3 session. That is also where readFile
        // and the biometric file lookups in processBiometricData read from.
        s3Session.writeFile(localId, registrationSystemId, fileName, data);
    }

    /**
     * No ADA codes are created and no RegistrationException is thrown.
     */
    @Override
    public void createADACodesByAppointment(RegData regData) throws RegistrationException {

    }
    @Override
    public SessionRecordMetaData getSessionRecordMetaData(String candidateId, String registrationSystemId) {
        // Returns null, so this class gives no metadata; the hybrid subclass overrides this to
        // read it from the DB session.
        return null;
    }

    /**
     * The metadata passed in is dropped, so a later getSessionRecordMetaData here still returns
     * null.
     */
    @Override
    public void updateSessionRecordMetaData(String candidateId, String registrationSystemId, SessionRecordMetaData sessionRecordMetaData) {

    }

    @Override
    public int getSessionRecordNextSeq(String candidateId, String registrationSystemId) {
        // Like the typed overload, this overload takes its number from S3.
        return s3Session.getSessionRecordNextSeq(candidateId, registrationSystemId);
    }

    /**
     * The media wrapper is ignored and nothing is uploaded.
     */
    @Override
    public void uploadMedia(Mode1MediaDataWrapper mediaDataWrapper) {
    }

    /**
     * Closing a session has no effect here.
     */
    @Override
    public void testSessionClosed(String candidateId, String registrationSystemId) {

    }

    @Override
    public void updateLastUpdatedTime(String candidateId, String registrationSystemId) {
        // One of the few update calls forwarded rather than dropped; it goes to the DB session.
        dbSession.updateLastUpdatedTime(candidateId, registrationSystemId);
    }

    @Override
    public void updateVideoInterviewStatus(String candidateId, String registrationSystemId, int status) {

    }

    /**
     * Always 0, because updateVideoInterviewStatus stores nothing for it to return.
     */
    @Override
    public int getVideoInterviewStatus(String candidateId, String regsys) {
        return 0;
    }

    @Override
    public void deleteSessionRecordByType(String candidateId, String registrationSystemId, int recoveryType)
            throws DatabaseAccessException {
        // Record deletes by type go to the DB session, while the record reads above come from S3.
        dbSession.deleteSessionRecordByType(candidateId, registrationSystemId, recoveryType);
    }

    @Override
    public void deleteSessionRecordBySeq(String candidateId, String registrationSystemId, int recoveryType,
            int sequenceNumber) throws DatabaseAccessException {
        // Deletes by type and sequence also go to the DB session; the argument order is passed
        // through as the interface defines it.
        dbSession.deleteSessionRecordBySeq(candidateId, registrationSystemId, recoveryType, sequenceNumber);
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateSessionRecordType(String candidateId, String registrationSystemId, int sequenceNumber,
            int currentType, int updateType) throws DatabaseAccessException {
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateResultDataDirectory(String candidateId, String registrationSystemId, String resultDir)
            throws DatabaseAccessException {
    }

    /**
     * Does nothing.
     */
    @Override
    public void setLaunchMode(String candidateId, String registrationSystemId, int launchMode, int productId,
            String productSeries, long productTimeStamp) throws DatabaseAccessException {
    }
    /**
     * Always reports that no LRC exists.
     */
    @Override
    public boolean isLRCExist(String candidateId, String registrationSystemId) throws DatabaseAccessException {
        return false;
    }

    public Result1AccessTestSessionIF getDBSession(){
        // Returns the DB delegate itself, letting a caller bypass the routing above.
        return dbSession;
    }

    /**
     * Fills in the candidate photo and biometric data from stored files when missing.
     */
    private void processBiometricData(TestAppointmentData appData) throws Exception {
        // The photo file is read only when the appointment has no photo yet and the file exists. A
        // null or empty read leaves the photo null.
        if(appData.getCandidatePhoto()==null &&
                s3Session.existFile(appData.getCandidateId(), appData.getRegistrationSystemId(),"candphoto.dat")){
            byte[] encryptedPhoto = (byte[])s3Session.readFile(appData.getCandidateId(), appData.getRegistrationSystemId() , "candphoto.dat");
            if(encryptedPhoto != null && encryptedPhoto.length > 0) {
                // The key is generated from the candidate id alone; no other input is passed.
                SecretKey secretKey = ServerUtility.generateSecretKey(appData.getCandidateId());
                byte[] photo = EncryptionHelper.decrypt(encryptedPhoto, secretKey);
                appData.setCandidatePhoto(photo);
            }
        }
        // Biometrics load only when the list is empty, and the list is expected to be non-null.
        // The face and voice files get the same steps: each is read only if it exists and is
        // non-empty, is deserialized, and has its raw data copied into the face or voice field.
        if(appData.getBiometricDataList().size() == 0) {
            List<BiometricData> biometricDataList = new ArrayList<>();
            BiometricData biometricData1 = new BiometricData(), biometricData2 = new BiometricData();
            if(s3Session.existFile(appData.getCandidateId(), appData.getRegistrationSystemId(),"FACE.ser")){
                byte[] faceBio = (byte[])s3Session.readFile(appData.getCandidateId(), appData.getRegistrationSystemId(), "FACE.ser");
                if(faceBio != null && faceBio.length > 0) {
                    // If the file holds another type, the cast throws ClassCastException. The
                    // calling getAppointmentData catches and logs it, so the appointment keeps
                    // whatever was already set on it.
                    biometricData1 = (BiometricData) FileUtil.convertByteToObject(faceBio);
                    appData.setFaceData(biometricData1.getBiometricData());
                    if(biometricData1 != null) {
                        // A negative capture duration is clamped to zero before the entry is kept;
                        // for example, -250 becomes 0, while 0 and positive values are left as
                        // they are.
                        if(biometricData1.getCaptureDuration() < 0L) {
                            biometricData1.setCaptureDuration(0L);
                            Log.warn("FACE Biometric 'Capture Duration' was a negative value, so setting it to zero");
                        }
                        // The face entry is added before the voice entry, so when both files exist
                        // the list holds face first and voice second.
                        biometricDataList.add(biometricData1);
                    }
                }
            }

            if(s3Session.existFile(appData.getCandidateId(), appData.getRegistrationSystemId(),"VOICE.ser")){
                byte[] voiceBio =(byte[])s3Session.readFile(appData.getCandidateId(), appData.getRegistrationSystemId() , "VOICE.ser");
                if(voiceBio != null && voiceBio.length > 0) {
                    biometricData2 = (BiometricData) FileUtil.convertByteToObject(voiceBio);
                    appData.setVoiceData(biometricData2.getBiometricData());
                    if(biometricData2 != null) {
                        // The same clamping as for face data: any negative voice duration becomes
                        // 0.
                        if(biometricData2.getCaptureDuration() < 0L) {
                            biometricData2.setCaptureDuration(0L);
                            Log.warn("VOICE Biometric 'Capture Duration' was a negative value, so setting it to zero");
                        }
                        biometricDataList.add(biometricData2);
                    }
                }
            }

            // The list is replaced only when at least one file gave data. With neither file
            // present, the appointment keeps its original empty list.
            if(biometricDataList != null && biometricDataList.size() > 0) {
                appData.setBiometricDataList(biometricDataList);
            }
        }
    }
}

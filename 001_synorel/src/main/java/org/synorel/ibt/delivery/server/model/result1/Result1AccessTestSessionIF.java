package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.cloud.services.rds.domain.CloudApntmt;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;

/**
 * Interface used during Delivery Server processes (relogin and
 * ForceBackup) such as reading appointment, recovery,
 * instance, commands, and clean data.
 **/
public interface Result1AccessTestSessionIF {

    //************************************************************
    // Delete Data
    //************************************************************

    /**
     * Delete all recovery data and output result data.
     */
    public void deleteRecovery(String candidateId, String registrationSystemId, boolean cleanResultData) throws DatabaseAccessException;

    /**
     * Delete result data.
     */
    public void deleteResults(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    //************************************************************
    // Read Data
    //************************************************************

    /**
     * Read appointment data; include photo data.
     */
    public Apntmt getAppointmentData(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    /**
     * Read appointment data.
     */
    public TestAppointmentData getAppointmentData(String candidateId, String registrationSystemId, boolean includePhoto) throws DatabaseAccessException;

    /**
     * Read any type file.
     */
    public Object readFile(String candidateId, String registrationSystemId, String fileName);


    //************************************************************
    // Check Data
    //************************************************************

    /**
     * Check if there is a delta record.
     */
    public boolean isDeltaExist(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    /**
     * Check if any candidate data exists.
     */
    public boolean candidateDataExists(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    /**
     * Check if test was taken.
     */
    public boolean isCompleteTest(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    //************************************************************
    // Read Session record Data
    //************************************************************

    /**
     * Read session record data by the input sequence number and type.
     */
    public TestSessionData getSessionRecordData(String candidateId, String registrationSystemId, int sequenceNumber,
            int recoveryType) throws DatabaseAccessException;

    /**
     * Read last session record data by the input record type.
     */
    public TestSessionData getSessionLastRecordDataByType(String candidateId, String registrationSystemId, int recordType)
            throws DatabaseAccessException;

    /**
     * Read list of session record data by the input record type.
     */
    public TestSessionData[] getSessionRecordDataByType(String candidateId, String registrationSystemId, int recoveryType)
            throws DatabaseAccessException;

    /**
     * Read maximum session record data sequence number by the input record type.
     */
    public int getSessionRecordMaxSeq(String candidateId, String registrationSystemId, int recordType)
            throws DatabaseAccessException;

    /**
     * Read next session record data sequence number by the input record type.
     */
    public int getSessionRecordNextSeq(String candidateId, String registrationSystemId, int recordType)
            throws DatabaseAccessException;

    /**
     * Read maximum session record data sequence number by delta record type.
     */
    public int getSessionRecordDeltaMaxSeq(String candidateId, String registrationSystemId)
            throws DatabaseAccessException;

    /**
     * Read recovery meta data for processing.
     */
    public SessionRecordMetaData getSessionRecordMetaData(String candidateId, String registrationSystemId);

    /**
     * Get the next available sequence number of session record data.
     */
    public int getSessionRecordNextSeq(String candidateId, String registrationSystemId);


    //************************************************************
    // Write Session record Data
    //************************************************************

    /**
     * Insert recovery data.
     */
    public void insertSessionRecordData(TestSessionData recoveryData) throws DatabaseAccessException;

    /**
     * Update session recovery meta data if changed.
     */
    public void updateSessionRecordMetaData(String candidateId, String regSysId,
                                            SessionRecordMetaData sessionRecordMetaData);

    /**
     * Write session record data into file.
     */
    public void writeFile(String candidateId, String registrationSystemId, String fileName, Serializable data);

    /**
     *  Delete session record data by the input record type.
     */
    public void deleteSessionRecordByType(String candidateId, String registrationSystemId, int recoveryType)
            throws DatabaseAccessException;

    /**
     * Delete session record data by the input sequence number and type.
     */
    public void deleteSessionRecordBySeq(String candidateId, String registrationSystemId, int recoveryType,
            int sequenceNumber) throws DatabaseAccessException;

    /**
     * Update the input number of delta record to the input type.
     */
    public void updateSessionRecordType(String candidateId, String registrationSystemId, int sequenceNumber,
            int currentType, int updateType) throws DatabaseAccessException;


    //************************************************************
    // Read & Write Instance Data
    //************************************************************
    /**
     * Read all Instance data.
     */
    public ArrayList<InstanceRecordData> getInstanceData(String candidateId, String registrationSystemId)
            throws DatabaseAccessException;

    /**
     * Insert Instance data.
     */
    public void insertInstanceData(InstanceRecordData instanceData) throws DatabaseAccessException;

    /**
     * Delete all Instance data.
     */
    public void deleteInstanceData(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    //************************************************************
    // Write Appointment
    //************************************************************
    /**
     * Create ADA codes for the appointment.
     */
    public void createADACodesByAppointment(RegData regData) throws RegistrationException;
    /**
     * Create or update appointment.
     */
    public Apntmt createOrUpdateAppointment(Apntmt appointmentData, int status, boolean isCleared) throws DatabaseAccessException;

    /**
     * Create or update appointment.
     */
    public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appointmentData, int status) throws DatabaseAccessException;

    /**
     * Update appointment status.
     */
    public void updateAppointmentStatus(StatusUpdateData statusData) throws DatabaseAccessException;

    /**
     * Update appointment result data path.
     */
    public void updateResultDataDirectory(String candidateId, String registrationSystemId, String resultDir) throws DatabaseAccessException;

    /**
     * Set the launch mode.
     */
    public void setLaunchMode(String candidateId, String registrationSystemId, int launchMode, int productId, String productSeries, long productTimeStamp) throws DatabaseAccessException;

    //************************************************************
    // Check Data Only: commands
    //************************************************************

    /**
     * Count LRC records.
     */
    public int getLRCCount(String candidateId, String registrationSystemId) throws DatabaseAccessException;

    /**
     * Check status block count.
     */
    public int getStatusCount(String candidateId, String registrationSystemId, int blockNumber) throws DatabaseAccessException;

    /**
     * Check if any LRC exists.
     */
    public boolean isLRCExist(String candidateId, String regSysId)  throws DatabaseAccessException;

    //************************************************************
    // Update Data
    //************************************************************

    /**
     * Update additional registration data.
     */
    public void updateRegistrationData(String candidateId, String regSysId, String requiredData, String optionData)
            throws DatabaseAccessException;

    /**
     * Records the given event string against the appointment identified by candidate ID and
     * registration system ID.
     */
    public void updateTestStatusEvent(String candidateId, String registrationSystemId, String event) throws DatabaseAccessException;

    /**
     * Unlike updateRegistrationData, this declares no checked exception, so implementations can
     * only report failures as unchecked exceptions.
     */
    public void updateAdditionalRegDetails(String candidateId , String regsys , TestAppointmentData aptData);

    /**
     * Stores the access code together with its creation time. No checked exception is declared, so
     * storage failures surface as unchecked exceptions.
     */
    public void updateAppointmentAccessCode(String candidateId, String registrationSystemId, String pin, Timestamp accessCodeCreatedDate);
    /**
     * Declares a bare Exception, so every caller must catch or rethrow any checked exception an
     * implementation raises.
     */
    public String[] getAppointmentId(String testTakerId, String registrationNumber, String packageId) throws Exception;

    /**
     * The default returns null, not an empty list. Callers must null-check before iterating, and
     * only implementations that override this support lookup by candidate ID prefix.
     */
    public default List<CloudApntmt> getAppointmentUsingApNo(String candidateIdPrefix, String regSysId) {
        return null;
    }

    /**
     * Same contract as getAppointmentUsingApNo, with the result also narrowed by test title. The
     * default is again null rather than an empty list.
     */
    public default List<CloudApntmt> getAppointmentUsingApNoAndTestTitle(String candidateIdPrefix, String regSysId, String testTitle) {
        return null;
    }
    /**
     * Uploads the given media.
     *
     * @param mediaDataWrapper the media to upload.
     */
    public void uploadMedia(Mode1MediaDataWrapper mediaDataWrapper);

    /*
     * Any additional operation once no more data is expected
     * for this test session.
     */
    public void testSessionClosed(String candidateId, String registrationSystemId);

    /*
     * Updates the last update time for the appointment
     */
    public void updateLastUpdatedTime(String candidateId, String registrationSystemId);

    /**
     * Updates the video interview status
     */
    public void updateVideoInterviewStatus(String candidateId, String registrationSystemId, int status);

    /**
     * Read counterpart of updateVideoInterviewStatus for the same candidate and registration
     * system.
     */
    public int getVideoInterviewStatus(String candidateId, String regsys);
    
    /**
     * The default throws UnsupportedOperationException. Any implementation used as the read
     * delegate of Result1AccessTestSessionLambda must override this, because its biometric loading
     * calls existFile before every read.
     */
    default boolean existFile(String candidateId, String regSysId, String fileName){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * The default returns null, which a caller cannot tell apart from a missing file. Only the
     * three-argument readFile has no default.
     */
    default Object readFile(String candidateId, String regSysId, String fileName, String version){
        return null;
    }

}

/*
 * Replaces three reads of the parent with DB session reads: session record metadata, appointment
 * data with optional photo, and the completed-test check. Every other call keeps the parent's S3
 * or DB routing. No S3 photo decryption or biometric file loading is done for appointments here.
 */
package org.synorel.ibt.delivery.server.model.result1;

import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;

/**
 * Variant that reads appointment data and session record metadata from the DB session.
 **/
public class Result1AccessTestSessionLambdaHybrid extends Result1AccessTestSessionLambda {

    private static final long serialVersionUID = 1L;

    /** Constructor */
    public Result1AccessTestSessionLambdaHybrid(Result1AccessTestSessionIF s3Session, Result1AccessTestSessionIF dbSession) {
        super(s3Session,dbSession);
    }

    /**
     * Read all the session record  metadata.
     */
    @Override
    public SessionRecordMetaData getSessionRecordMetaData(String candidateId, String registrationSystemId) {
        // Overrides the parent's null result, so the metadata now comes from the DB session.
        return dbSession.getSessionRecordMetaData(candidateId, registrationSystemId);
    }

    /**
     * Read appointment data.
     */
    @Override
    public TestAppointmentData getAppointmentData(String testTakerId, String registrationSystemId, boolean includePhoto)
            throws DatabaseAccessException {
        TestAppointmentData data = dbSession.getAppointmentData(testTakerId, registrationSystemId, includePhoto);
        if(includePhoto) {
            TestAppointmentData dataDB = dbSession.getAppointmentData(testTakerId, registrationSystemId, includePhoto);
            if(dataDB!=null) {
                // When the second DB read returns data, its biometric list and its face and voice
                // fields replace those on the first result.
                data.setBiometricDataList(dataDB.getBiometricDataList());
                data.setFaceData(dataDB.getFaceData());
                data.setVoiceData(dataDB.getVoiceData());
            }
        }

        return data;
    }

    @Override
    public boolean isCompleteTest(String candidateId, String regSysId) throws DatabaseAccessException {
        // Same rule as the parent, true only for status code 500, but the appointment is read from
        // the DB session, which must not return null.
        int status = dbSession.getAppointmentData(candidateId, regSysId, false).getStatusCode();
        if (status == 500) {
            return true;
        } else {
            return false;
        }
    }
}

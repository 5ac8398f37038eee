/*
 * Satisfies the test session access interface without touching any database or file. Query methods
 * return null, false, -1 or 0, while the insert, update and delete methods do nothing. writeFile
 * and readFile throw UnsupportedOperationException. Because it is Serializable with a fixed
 * serialVersionUID, an instance can be serialized and still be read back after compatible changes
 * to the class.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;
import org.synorel.ibt2.model.Mode1MediaDataWrapper;

/**
 * The database access related to the test session
 */
public class Result1AccessTestSessionAdaptive implements
		Result1AccessTestSessionIF, Serializable {

	/**
	 * A fixed id keeps serialized instances compatible as long as the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = -831894540973106959L;

	/**
	 * Does nothing, whether full is true or false.
	 */
	@Override
	public void deleteRecovery(String candidateId, String regSysId,
			boolean full) {
	}

	@Override
	public void setLaunchMode(String candidateId, String regSysId, int launchMode,
			int version, String cpId, long timestamp)
			throws DatabaseAccessException {
	}

	@Override
	public void updateResultDataDirectory(String candidateId, String regSysId,
			String dir) {
	}

	@Override
	public void updateAppointmentStatus(StatusUpdateData statusData) {
	}

	/**
	 * Reports that no LRC exists for any appointment.
	 */
	@Override
	public boolean isLRCExist(String candidateId, String regSysId) {
		return false;
	}

	/**
	 * Reports that no delta exists.
	 */
	@Override
	public boolean isDeltaExist(String candidateId, String regSysId) {
		return false;
	}

	/**
	 * Returns null for every sequence and type, so callers get no session record.
	 */
	@Override
	public TestSessionData getSessionRecordData(String candidateId,
			String regSysId, int seq, int type) {
		return null;
	}

	@Override
	public TestSessionData getSessionLastRecordDataByType(String candidateId,
			String regSysId, int type) {
		return null;
	}

	@Override
	public TestSessionData[] getSessionRecordDataByType(String candidateId,
			String regSysId, int type) {
		return null;
	}

	/**
	 * Discards the record, so later reads still return null.
	 */
	@Override
	public void insertSessionRecordData(TestSessionData recoveryData) {
	}

	/**
	 * Returns -1, in contrast to the three-argument getSessionRecordNextSeq, which returns 0.
	 */
	@Override
	public int getSessionRecordMaxSeq(String candidateId, String regSysId,
			int type) {
		return -1;
	}

	/**
	 * The two-argument form returns -1.
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId, String regSysId) {
		return -1;
	}

	@Override
	public int getSessionRecordDeltaMaxSeq(String candidateId, String regSysId) {
		return -1;
	}

	@Override
	public void deleteSessionRecordByType(String candidateId, String regSysId,
			int type) {
	}

	@Override
	public void deleteSessionRecordBySeq(String candidateId, String regSysId,
			int type, int seq) {
	}

	@Override
	public void updateSessionRecordType(String candidateId, String regSysId,
			int seq, int oldType, int newType) {
	}

	/**
	 * Every test is reported as not complete.
	 */
	@Override
	public boolean isCompleteTest(String candidateId, String regSysId) {
		return false;
	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String candidateId,
			String regSysId) {
		return null;
	}

	@Override
	public void insertInstanceData(InstanceRecordData instancedata) {
	}

	@Override
	public void deleteInstanceData(String candidateId, String regSysId) {
	}

	/**
	 * Returns -1, not 0, for the LRC count and for the status count below.
	 */
	@Override
	public int getLRCCount(String candidateId, String regSysId) {
		return -1;
	}

	@Override
	public int getStatusCount(String candidateId, String regSysId, int statusId) {
		return -1;
	}

	@Override
	public void updateRegistrationData(String candidateId, String regSysId,
			String newData, String newMisc) {
	}

	@Override
	public void updateTestStatusEvent(String candidateId, String regSysId,
			String testStatus) {
	}

	/**
	 * Reports that no candidate data exists.
	 */
	@Override
	public boolean candidateDataExists(String candidateId, String regSysId)
			throws DatabaseAccessException {
		return false;
	}

	@Override
	public void updateAppointmentAccessCode(String candidateId,
			String regSysId, String accessCode,
			java.sql.Timestamp ress3AcessCodeCreatedDate) {
	}

	/**
	 * Returns null, and no exception is thrown here.
	 */
	@Override
	public String[] getAppointmentId(String externalAppointmentNo,
			String regSysId, String testId) throws Exception {
		return null;
	}

	@Override
	public void writeFile(String candidateId, String regSysId, String fileName,
			Serializable data) {
		// Writing files is rejected on every call.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Object readFile(String candidateId, String regSysId, String fileName) {
		
		// Reading files is rejected on every call.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void createADACodesByAppointment(RegData regdata) {
	}

	@Override
	public void updateAdditionalRegDetails(String candidateId,
			String systemId, TestAppointmentData testAppointmentData) {
	}

	@Override
	public void deleteResults(String testNo, String regSys)
			throws DatabaseAccessException {
	}

	@Override
	public SessionRecordMetaData getSessionRecordMetaData(String appNumber,
			String regSysId) {
		return null;
	}

	@Override
	public void updateSessionRecordMetaData(String appNumber,
			String regSysId, SessionRecordMetaData sessionRecordMetaData) {
	}

	/**
	 * Returns 0 for every section level, whereas the two-argument overload returns -1.
	 */
	@Override
	public int getSessionRecordNextSeq(String candidateId, String regSysId,
			int testSectionLevel) throws DatabaseAccessException {
		return 0;
	}

	@Override
	public void uploadMedia(Mode1MediaDataWrapper mediaWrapper) {
	}

	@Override
	public void testSessionClosed(String appNumber, String regSysId) {
	}

	/**
	 * Returns null, whatever the appointment is.
	 */
	@Override
	public Apntmt getAppointmentData(String appNumber, String regSysId)
			throws DatabaseAccessException {
		return null;
	}

	/**
	 * Returns null whether or not the photo is requested.
	 */
	@Override
	public TestAppointmentData getAppointmentData(String appNumber, String regSysId, boolean isIncludePhoto)
			throws DatabaseAccessException {
		return null;
	}
	
	
	/**
	 * Returns null rather than the appointment that was passed in, so callers cannot chain on the
	 * result.
	 */
	@Override
	public TestAppointmentData createOrUpdateAppointment(
			TestAppointmentData testAppointmentData, int testMode)
			throws DatabaseAccessException {
		return null;
	}

    @Override
    public void updateLastUpdatedTime(String appNumber, String regsys) {
    }
    
    @Override
	public void updateVideoInterviewStatus(String regSysId, String aptId,
			int status) {
	}

	/**
	 * Returns -1 as the status, whatever updateVideoInterviewStatus received.
	 */
	@Override
	public int getVideoInterviewStatus(String appNumber, String regsys) {
		return -1;
	}

	/**
	 * Returns null, and nothing is stored or replicated, whatever the replicate flag is.
	 */
	@Override
	public Apntmt createOrUpdateAppointment(Apntmt appointmentBean,
			int testMode, boolean replicate) throws DatabaseAccessException {
		return null;
	}

}

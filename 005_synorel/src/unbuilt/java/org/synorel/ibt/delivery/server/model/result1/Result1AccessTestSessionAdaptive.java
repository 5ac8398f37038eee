/*
 * Answers every test-session call without touching any store. Void methods return at once, object
 * and array getters return null, and boolean checks return false. Int methods return -1, except
 * processResultData(File, boolean), which returns 0. Callers wired to this class therefore see no
 * appointments, no session records and no result processing, and must cope with null rather than
 * an exception. The class holds no state, so any instance behaves the same as any other.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.InstanceRecordData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;

/**
 * Stub implementation of <b>Result1AccessTestSessionIF</b>. The methods do nothing
 * and return default values.
 */
public class Result1AccessTestSessionAdaptive implements Serializable, Result1AccessTestSessionIF
{
	/**
	 * Fixed so that a serialized instance still reads back after this class is recompiled.
	 */
	private static final long serialVersionUID = -831894540973106959L;

	public Result1AccessTestSessionAdaptive()
	{
	}
	@Override
	public void deleteRecovery(String pQuickCode,String pCandidateId,boolean pAcceptDeactivation) {
	}
	@Override
	public TestAppointmentData getAppointmentData(String pAdminCode,String pCandidateId,boolean pIncludeTemplate) {
		return null;
	}
	@Override
	public void setLaunchMode(String pAdminCode,String pCandidateId,int pFrameNumber,int pApptStatus,String pScheduleID,long pStartTime) {
	}
	@Override
	public TestAppointmentData createOrUpdateAppointment(TestAppointmentData appt,int originalStatus) {
		return null;
	}
	@Override
	public void updateResultDataDirectory(String pQuickCode,String pCandidateId,String pNewResultDir) {
	}
	@Override
	public void updateAppointmentStatus(String pQuickCode,String pCandidateId,int pCandidateStatusCode, String pStatusRemarks,Timestamp pCandidateStatusDate,int originalStatus) {
	}
	@Override
	public void updateAppointmentStatus(String pQuickCode,String pCandidateId,int pCandidateStatusCode, String pStatusRemarks,Timestamp pCandidateStatusDate,String pLRCFileName,String pDeltaFileName,String pFlagFileName,int originalStatus) {
	}
	@Override
	public void updateAppointmentStatus(String pQuickCode,String pCandidateId,int pCandidateStatusCode, String pStatusRemarks,Timestamp pCandidateStatusDate,String pFullTestName) {
	}
	/**
	 * Both existence checks report false, so a caller branching on them takes the not-present path
	 * every time.
	 */
	@Override
	public boolean isLRCExist(String pQuickCode,String pCandidateId) {
		return false;
	}
	@Override
	public boolean isDeltaExist(String pQuickCode,String pCandidateId) {
		return false;
	}
	@Override
	public TestSessionData getSessionRecordData(String pQuickCode,String pCandidateId,int recordType,int sequenceNo) {
		return null;
	}	
	@Override
	public TestSessionData getSessionLastRecordDataByType(String pQuickCode,String pCandidateId,int recordType) {
		return null;
	}	
	@Override
	public TestSessionData[] getSessionRecordDataByType(String pQuickCode,String pCandidateId,int recordType) {
		return null;
	}
	@Override
	public void insertSessionRecordData(TestSessionData pSessionDataObj) {
	}
	/**
	 * This and getSessionRecordDeltaMaxSeq return a plain -1; a caller that adds one to it to get
	 * the next sequence would get 0.
	 */
	@Override
	public int getSessionRecordNextSeq(String pQuickCode,String pCandidateId) {
		return -1;
	}
	@Override
	public int getSessionRecordDeltaMaxSeq(String pQuickCode,String pCandidateId) {
		return -1;
	}
	@Override
	public void deleteSessionRecordByType(String pQuickCode,String pCandidateId,int recordType) {
	}
	@Override
	public void deleteSessionRecordBySeq(String pQuickCode,String pCandidateId,int nRecordType,int nSequenceNo) {
	}
	@Override
	public void updateSessionRecordType(String pQuickCode,String pCandidateId,int nPrevRecordType,int nSequenceNo,int nNewRecordType) {
	}
	@Override
	public boolean isCompleteTest(String pQuickCode,String pCandidateId) {
		return false;
	}
	@Override
	public ArrayList<InstanceRecordData> getInstanceData(String pQuickCode,String pCandidateId) {
		return null;
	}
	@Override
	public void insertInstanceData(InstanceRecordData pRecData) {
	}
	@Override
	public int getLRCCount(String pQuickCode,String pCandidateId) {
		return -1;
	}

	public PreBuildObjectData getPreBuildObject(String pQuickCode,int pVersion,int pInstanceNumber) {
		return null;
	}

	public CMPStartParameter getCMPParameterData(String pSubDir, int pMaxIS) {
		return null;
	}

    public TestConfigData[] getTestConfigData(String pSubDir, String pSection) {
        return null;
    }

	@Override
	public int getStatusCount(String pQuickCode,String pCandidateId,int resultProcessStatusCode){
		return -1;
	}

	/**
	 * The only int method in the class that returns 0 rather than -1; the File is never opened and
	 * the scoring flag is ignored.
	 */
	public int processResultData(File pLRCFile,boolean pScoringProcess) {
		return 0;
	}

	/**
	 * The one-argument overload returns null instead of a log object, so callers reading the log
	 * must check for null first.
	 */
	public ResultProcessLogData processResultData(File pLRCFile) {
		return null;
	}

	/**
	 * The name and value are dropped; no registration data changes.
	 */
	@Override
	public void updateRegistrationData(String pAdminCode,String pCandidateId,String pName,String pValue) {
	}
}

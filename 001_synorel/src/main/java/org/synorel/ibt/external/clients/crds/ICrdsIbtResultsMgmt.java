package org.synorel.ibt.external.clients.crds;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the CRDS IBT results management service.
 */
public interface ICrdsIbtResultsMgmt extends Remote {

	CRDSResponse loadIBTResult(ProcessMode processMode, String appointmentNo, String regSysId, String sendDate, String testDate, String firstName, String middleName, String lastName, String testPackageComponentCode, String testFormCode, String testCode, String testCenterCode, FlagType validTimeFlag, FlagType scoreReportFlag, FlagType permissionFlag, String testTermTypeCode, int essayResponseCount, int audioResponseCount, String checkSum, CRDSMTOMResponse filePayload) throws RemoteException;

	CRDSResponse loadMTTResult(MttPerformanceAssessment performanceAssessment, String sendDate, String authentication) throws RemoteException;
}

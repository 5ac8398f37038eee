package org.synorel.ibt2.cloud.services;

import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;

/**
 * The IBT data of the cloud services (test center administration). A Spring bean of the cloud
 * deployment.
 */
public interface IbtRestClientService {

	String getLocalServerName(String candidateId, String regSysId);

	int getSessionRecordNextSeq(String appointmentId, String regSysId, int recordType);

	void insertSessionRecordData(TestSessionData data);
}

package org.synorel.ibt2.cloud.services.gpo;

import java.sql.Timestamp;

/**
 * GPO (paid home test) rules of the cloud deployment. A Spring bean.
 */
public interface GPOUtilService {

	/** When a GPO appointment that started at the time expires. */
	Timestamp getGPOExpirationDate(Timestamp testStartDate);
}

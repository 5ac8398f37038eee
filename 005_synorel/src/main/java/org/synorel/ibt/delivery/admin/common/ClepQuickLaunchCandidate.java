package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.Date;

/**
 * ClepQuickLaunchCandidate
 * This class separates requests made on the CLEP Admin GUI
 * from other STNCandidate requests.
 *
 */
public class ClepQuickLaunchCandidate extends STNCandidate implements Serializable {

	/**
	 * Adds no state; the subclass type alone distinguishes these requests from ordinary
	 * STNCandidate ones.
	 */
	public ClepQuickLaunchCandidate(String apptNum, String regSysId,
			ProgramAdminKey programAdminKey, Date date, String status,
			String stationName, String testCenter) {
		super(apptNum, regSysId, programAdminKey, date, status, stationName, testCenter);
	}

}

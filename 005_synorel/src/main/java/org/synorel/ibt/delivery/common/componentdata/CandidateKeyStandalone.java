/*
 * Standalone key whose candidate id must have the first '.' at index 8, at least three periods,
 * and exactly 23 characters after the third period.
 */
package org.synorel.ibt.delivery.common.componentdata;

public class CandidateKeyStandalone extends CandidateKeyAbstract {
	private static final long serialVersionUID = 4493555995832555309L;

	CandidateKeyStandalone(
			String candidateId, 
			String siteCode,
			String regSysId) throws IllegalArgumentException {
			
		super (candidateId, siteCode, regSysId, true);
	}

	/** @see org.synorel.ibt.delivery.common.componentdata.CandidateKeyAbstract#validate() */
	void validate() throws IllegalArgumentException {
		if (getCandidateId() == null || "".equals(getCandidateId())) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		// Worked example: "AAAAAAAA.B.C." followed by 23 characters has periods at 8, 10 and 12,
		// gaps of 2 and 2, and length 36, which is 12 + 24.
		int firstPeriod = getCandidateId().indexOf(".");
		if (firstPeriod != 8) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		int secondPeriod = getCandidateId().indexOf(".", firstPeriod + 1);
		if (secondPeriod < 0) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		int thirdPeriod = getCandidateId().indexOf(".", secondPeriod + 1);
		if (thirdPeriod < 0) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		//the distance between the first and second period may not exceed 16
		if (secondPeriod - firstPeriod > 16) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		//the distance between the second and third period may not exceed 13
		if (thirdPeriod - secondPeriod > 13) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		// This requires at least 23 characters after the third period, and the check below then
		// requires exactly 23.
		if (getCandidateId().length() < thirdPeriod+24) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
		String rest = getCandidateId().substring(thirdPeriod + 1);
		if (!(rest.length() == 23)) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
	}
}

/*
 * Non-standalone candidate key. Its own rule is that the candidate id must be exactly 16
 * characters long, and the base constructor handles regSysId and the site-code default.
 */
package org.synorel.ibt.delivery.common.componentdata;

public final class CandidateKeyRNR extends CandidateKeyAbstract {
	private static final long serialVersionUID = 5487975755670559352L;

	public static final int REQUIRED_SITE_CODE_LENGTH = 10;
	public static final int REQUIRED_CANDIDATE_ID_LENGTH = 16;
	
	CandidateKeyRNR(
		String candidateId, 
		String siteCode,
		String regSysId) throws IllegalArgumentException {
		
		super (candidateId, siteCode, regSysId, false);
	}
	
	/** @see org.synorel.ibt.delivery.common.componentdata.CandidateKeyAbstract#validate() */
	void validate() throws IllegalArgumentException {
		// The null and empty checks come first so that length() is never called on null.
		if (getCandidateId() == null || "".equals(getCandidateId()) || getCandidateId().length() != REQUIRED_CANDIDATE_ID_LENGTH) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_CANDID + getCandidateId());
		}
	}

}

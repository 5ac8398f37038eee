/*
 * Standalone key with a loose id rule: any non-empty candidate id of at most 60 characters passes.
 */
package org.synorel.ibt.delivery.common.componentdata;

public class CandidateKeyStandaloneVTool extends CandidateKeyAbstract {
	private static final long serialVersionUID = 4493555995832555309L;

	CandidateKeyStandaloneVTool(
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
		// The message adds the real length, so a 61-character id reports "; length: 61".
		if (getCandidateId().length() > 60) {
			throw new IllegalArgumentException(
				new StringBuilder()
					.append(ERRMSG_PREFIX_CANDID)
					.append(getCandidateId())
					.append("; length: ")
					.append(getCandidateId().length())
					.toString()
			);
		}
	}
}

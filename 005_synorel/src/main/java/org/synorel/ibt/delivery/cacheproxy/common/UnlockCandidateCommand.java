package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Used to tell CacheProxy that the user has authorized to exit the test
 * station.
 * 
 */
public class UnlockCandidateCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private String candidateId;
	private String regSysId;
	private static final long serialVersionUID = 3098510912514013890L;

	/********************************************
	 * Methods
	 ********************************************/
	/**
	 * Constructor
	 * 
	 * @param candID
	 *            - Candidate ID
	 * @param regSysID
	 *            - Registration System ID
	 */
	public UnlockCandidateCommand(String candID, String regSysID) {
		// Both ids are stored as given, and null is not rejected.
		super();
		this.candidateId = candID;
		this.regSysId = regSysID;
	}

	/**
	 * @return returns the candidateId
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * @return the regSysId
	 */
	public String getRegSysId() {
		return regSysId;
	}

	/**
	 * Has no effect. The receiver reads the candidate and registration ids.
	 */
	@Override
	public void execute() {
		// Not used
	}
}

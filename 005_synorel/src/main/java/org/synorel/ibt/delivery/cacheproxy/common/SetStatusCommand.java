package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Used to tell CP which status that CP should set once a test has been started
 * via the Test Coordinator.
 * 
 */
public class SetStatusCommand implements CacheProxyCommand {
	private String candidateId;
	private String regSysId;
	private int status;
	private String substatus;
	/**
	 * Not set by the constructor, so it stays null until setAdminCode is called.
	 */
	private String stnAdminCode;
	/**
	 * Not set by the constructor, so it stays null until setStnProgramCode is called.
	 */
	private String stnProgramCode;
	private static final long serialVersionUID = -4086573742353922333L;
	
	/**
	 * Constructor
	 * 
	 * @param candID
	 *            - Candidate ID
	 * @param regSysID
	 *            - Registration System ID
	 * @param status
	 *            - Status (integer code)
	 * @param substatus
	 *            - Substatus (String code)
	 */
	public SetStatusCommand(String candID, String regSysID, int status,
			String substatus) {
		super();
		this.candidateId = candID;
		this.regSysId = regSysID;
		this.status = status;
		this.substatus = substatus;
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
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}


	/**
	 * @return the substatus
	 */
	public String getSubstatus() {
		return substatus;
	}


	/**
	 * Has no effect. The receiver acts on the candidate, status and substatus fields.
	 */
	@Override
	public void execute() {
		// Not used
	}


	/**
	 * @return the adminCode
	 */
	public String getAdminCode() {
		// This reads the stnAdminCode field.
		return stnAdminCode;
	}


	/**
	 * @param adminCode the adminCode to set
	 */
	public void setAdminCode(String adminCode) {
		this.stnAdminCode = adminCode;
	}


	/**
	 * @return the stnProgramCode
	 */
	public String getStnProgramCode() {
		return stnProgramCode;
	}


	/**
	 * @param stnProgramCode the stnProgramCode to set
	 */
	public void setStnProgramCode(String stnProgramCode) {
		this.stnProgramCode = stnProgramCode;
	}
}

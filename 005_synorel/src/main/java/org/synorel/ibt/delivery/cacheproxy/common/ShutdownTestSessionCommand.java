package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Used to tell CP that it should turn off that computer and any related test
 * station components.
 * 
 */
public class ShutdownTestSessionCommand implements CacheProxyCommand {

	/********************************************
	 * Fields
	 ********************************************/
	private String candidateId;
	private String regSysId;
	private boolean isPrompt;
	/**
	 * Not set by the constructor, so it stays null unless setMsgText is called.
	 */
	private String msgText;
	private static final long serialVersionUID = -587942681001875286L;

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
	 * @param isPrompt
	 *            - If true, the test station software should prompt the user before shutting down
	 */
	public ShutdownTestSessionCommand(String candID, String regSysID,
			boolean isPrompt) {
		super();
		this.candidateId = candID;
		this.regSysId = regSysID;
		this.isPrompt = isPrompt;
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
	 * @return the isPrompt
	 */
	public boolean isPrompt() {
		return isPrompt;
	}


	/**
	 * Has no effect. The receiver reads the ids and the prompt flag to perform the shutdown.
	 */
	@Override
	public void execute() {
		// Not used
	}


	/**
	 * @return the msgText
	 */
	public String getMsgText() {
		return msgText;
	}


	/**
	 * @param msgText the msgText to set
	 */
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
}

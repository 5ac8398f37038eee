package org.synorel.ibt.resultscollector.common;

import java.io.Serializable;
import java.util.Properties;

/**
 * A state instruction of a test session; the last one of a session marks the test complete and
 * carries the session's launch properties.
 */
public class StateResultData extends ResultData {

	private static final long serialVersionUID = 1L;
	private boolean testComplete;
	private Properties sessionProperties;

	public StateResultData(int sequence, String candidateID, String regSysId, String packageCode, Serializable data) {
		super(sequence, candidateID, regSysId, packageCode, data);
	}

	public boolean isTestComplete() {
		return testComplete;
	}

	public void setTestComplete(boolean testComplete) {
		this.testComplete = testComplete;
	}

	public Properties getSessionProperties() {
		return sessionProperties;
	}

	public void setSessionProperties(Properties sessionProperties) {
		this.sessionProperties = sessionProperties;
	}
}

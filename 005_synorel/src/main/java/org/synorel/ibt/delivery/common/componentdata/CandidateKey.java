package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

public interface CandidateKey extends Serializable {
	
	/**
	 * The implementations reject null, empty or longer-than-6-character values.
	 */
	public String getRegSysId();
	
	public String getSiteCode();
	public void setSiteCode(String code);

	public String getCandidateId();

	/** @return boolean True if this is a standalone key */
	public boolean isStandalone();
	
}

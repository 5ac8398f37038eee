/*
 * Shared base for candidate keys. The constructor stores the parts, swaps a null or empty site
 * code for the factory default, and then validates: first regSysId (non-null, non-empty, at most 6
 * characters), then the subclass rules through validate(). The fields are assigned before
 * validateTemplate() because subclass validate() runs inside this constructor and can read only
 * state set here.
 */
package org.synorel.ibt.delivery.common.componentdata;

/**
 * Abstract implementation of CandidateKey
 */
public abstract class CandidateKeyAbstract implements CandidateKey {
	private static final long serialVersionUID = -2748685236612584854L;
	
	private final String regSysId;
	private String siteCode;
	private final String candidateId;
	private final boolean isStandalone;
	
	static final String ERRMSG_PREFIX_REGSYSID  = "Invalid regSysID value: ";
	static final String ERRMSG_PREFIX_SITE_CODE = "Invalid siteCode value: ";
	static final String ERRMSG_PREFIX_CANDID    = "Invalid candidateID value: ";
	
	CandidateKeyAbstract(
		String candidateId, 
		String siteCode, 
		String regSysId,
		boolean isStandalone) throws IllegalArgumentException {

		this.regSysId = regSysId;
		this.candidateId = candidateId;
			
		if (siteCode != null && !"".equals(siteCode)) {
			this.siteCode = siteCode;
		} else {
			this.siteCode = CandidateKeyFactory.DEFAULT_SITECODE;
		}
		
		this.isStandalone = isStandalone;
		
		validateTemplate();
		
	}
	/** Validates the common attributes */
	private void validateTemplate() {
		// Validate regSysId
		if (getRegSysId() == null || "".equals(getRegSysId()) || getRegSysId().length() > 6) {
			throw new IllegalArgumentException(ERRMSG_PREFIX_REGSYSID + getRegSysId());

		} else {
			// Delegate impl specific validation
			validate();
		}
		
		
	}
	
	/** Validates the implementation-specific attributes */
	abstract void validate() throws IllegalArgumentException;
	
	
	public String getRegSysId() {
		return regSysId;
	}

	public String getSiteCode() {
		return siteCode;
	}

	/**
	 * No defaulting here, so null can be stored, and site code plays no part in equality or
	 * hashing.
	 */
	public void setSiteCode(String code) {
		this.siteCode = code;
	}

	public String getCandidateId() {
		return candidateId;
	}

	/** @return boolean True if this is a standalone key */
	public boolean isStandalone() {
		return isStandalone;
	}
	
	/**
	 * Prints candidateId:siteCode:regSysId, so a key built without a site code shows "uknsitecde"
	 * in the middle.
	 */
	public String toString() {
		return candidateId + ":" + siteCode + ":" + regSysId;
	}
	
	/**
	 * Only candidateId and regSysId count, against any CandidateKey implementation, so keys that
	 * differ only in site code or standalone flag are equal.
	 */
	public boolean equals(Object o) {
		return (o instanceof CandidateKey) ? 
				getCandidateId().equals(((CandidateKey)o).getCandidateId()) &&
				getRegSysId().equals(((CandidateKey)o).getRegSysId()) 
				: false;
				
	}
	/**
	 * Built from the same two fields as equals, so equal keys always share a hash.
	 */
	public int hashCode() {
		return (getCandidateId() + getRegSysId()).hashCode();
	}
}

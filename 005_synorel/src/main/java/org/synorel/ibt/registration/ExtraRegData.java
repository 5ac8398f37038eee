package org.synorel.ibt.registration;

import org.synorel.util.xml.XMLSerializer;

/**
 * Base type for the registration-system-specific extras. CompleteRegistrationData picks how to
 * read the DOB by which subclass it receives.
 */
public class ExtraRegData implements java.io.Serializable {

	private static final long serialVersionUID = 6767978933364055350L;
	String proofOfLife;

	public String toString() {
	        // The XStream XML, as ServerUtility.toXML writes it.
	        return XMLSerializer.toXML(this, true);
	    }

	/**
	 * @return the proofOfLife
	 */
	public String getProofOfLife() {
		return proofOfLife;
	}

	/**
	 * @param proofOfLife the proofOfLife to set
	 */
	public void setProofOfLife(String proofOfLife) {
		this.proofOfLife = proofOfLife;
	}

}

package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIDanteVerification.
 */
public class CIDanteVerification extends CIStep  implements Serializable {

	/**
	 * Instantiates a new CIDante verification.
	 */
	public CIDanteVerification() {
		// The label passed to CIStep is this step's display name for the military ID check.
		super("Verify Military ID");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

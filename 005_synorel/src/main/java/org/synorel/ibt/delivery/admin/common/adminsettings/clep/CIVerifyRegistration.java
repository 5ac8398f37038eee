package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIVerifyRegistration.
 */
public class CIVerifyRegistration extends CIStep implements Serializable {

	/**
	 * Instantiates a new CI verify registration.
	 */
	public CIVerifyRegistration() {
		// The label passed to CIStep is this step's display name for the registration check.
		super("Verify Registration");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

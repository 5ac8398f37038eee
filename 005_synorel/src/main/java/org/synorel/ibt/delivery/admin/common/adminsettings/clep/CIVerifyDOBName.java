package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIVerifyDOBName.
 */
public class CIVerifyDOBName extends CIStep implements Serializable {

	/**
	 * Instantiates a new CI verify dob name.
	 */
	public CIVerifyDOBName() {
		// The label passed to CIStep is this step's display name for the name and birth date
		// check.
		super("Verify Name and DOB");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

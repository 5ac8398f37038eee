package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIVerifyID.
 */
public class CIVerifyID extends CIStep implements Serializable {

	/**
	 * Instantiates a new CI verify id.
	 */
	public CIVerifyID() {
		// The label passed to CIStep is this step's display name for the ID check.
		super("Verify ID");

	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

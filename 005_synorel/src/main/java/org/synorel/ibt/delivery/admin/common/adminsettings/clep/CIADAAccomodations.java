package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIADAAccomodations.
 */
public class CIADAAccomodations extends CIStep {

	/**
	 * Instantiates a new CIADA accomodations.
	 */
	public CIADAAccomodations() {
		// The label passed to CIStep is this step's display name; myToString adds nothing to it.
		super("ADA Accommodations");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// No step-specific details exist, so the extra text is always empty.
		return "";
	}

}

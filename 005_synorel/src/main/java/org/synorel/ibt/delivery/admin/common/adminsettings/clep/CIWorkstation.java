package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIWorkstation.
 */
public class CIWorkstation extends CIStep implements Serializable {

	/**
	 * Instantiates a new CI workstation.
	 */
	public CIWorkstation() {
		// The label passed to CIStep is this step's display name for the seating step.
		super("Workstation Assigned and Seating Instructions");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

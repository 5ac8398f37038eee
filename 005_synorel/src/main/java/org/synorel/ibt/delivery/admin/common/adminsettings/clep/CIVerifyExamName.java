package org.synorel.ibt.delivery.admin.common.adminsettings.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIStep;

/**
 * The Class CIVerifyExamName.
 */
public class CIVerifyExamName extends CIStep implements Serializable {

	/**
	 * Instantiates a new CI verify exam name.
	 */
	public CIVerifyExamName() {
		// The label passed to CIStep is this step's display name for the exam title check.
		super("Verify Exam Title");
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
	 */
	public String myToString() {
		// This step has no extra details, so the extra text is always empty.
		return "";
	}

}

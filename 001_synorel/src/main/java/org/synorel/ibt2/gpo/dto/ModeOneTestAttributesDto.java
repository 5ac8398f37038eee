package org.synorel.ibt2.gpo.dto;

import java.io.Serializable;

/**
 * The Mode 1 (home testing) attributes of a test.
 */
public class ModeOneTestAttributesDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String modeOneTestAttrId;

	public String getModeOneTestAttrId() {
		return modeOneTestAttrId;
	}

	public void setModeOneTestAttrId(String modeOneTestAttrId) {
		this.modeOneTestAttrId = modeOneTestAttrId;
	}
}

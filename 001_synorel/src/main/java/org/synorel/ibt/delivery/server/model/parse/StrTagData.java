package org.synorel.ibt.delivery.server.model.parse;

import java.io.Serializable;

/**
 * Class holding data information of String type.
 * 
 */
class StrTagData implements Serializable {

	/******************************************************************************
	 * Member Variables of class
	 *******************************************************************************/

	private static final long serialVersionUID = -2188275045746524724L;

	private String data;
	private int sectionSize;
	private int baseSize;

	/******************************************************************************
	 * Member Functions of class
	 *******************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param data
	 *            String
	 * @param sectionSize
	 *            int
	 * @param baseSize
	 *            int
	 */
	public StrTagData(String data, int sectionSize, int baseSize) {
		// The value is stored trimmed, so a null string fails here and callers always get text
		// without edge spaces.
		this.data = data.trim();
		// The sizes are kept as given and are not checked against the text.
		this.sectionSize = sectionSize;
		this.baseSize = baseSize;
	}
    
    /**
     * get Data.
     * 
     * @return data.
     */
	String getData() {
		return data;
	}

	/**
	 * Gets Section Size.
	 * 
	 * @return sectionSize.
	 */
	int getSectionSize() {
		return sectionSize;
	}

	/**
	 * Gets Base Size.
	 * 
	 * @return baseSize.
	 */
	int getBaseSize() {
		return baseSize;
	}
}

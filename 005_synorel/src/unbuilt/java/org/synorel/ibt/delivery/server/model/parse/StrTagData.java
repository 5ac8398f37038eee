package org.synorel.ibt.delivery.server.model.parse;

import java.io.Serializable;

/** Container class for holding the string data from
 * a tagged section.
 *
 *
 */
class StrTagData implements Serializable {
	private static final long serialVersionUID = -2188275045746524724L;
	
	private String data;				// string of data to save
	private int sectionSize;			// size of the whole section, includes first two elements
	private int baseSize;				// size of each block (can vary)

	public StrTagData (String strData, int aSectionSize, int aBaseSize) {
		// strData must not be null; stored data is always trimmed.
		data = strData.trim();
		sectionSize = aSectionSize;
		baseSize = aBaseSize;
	}

	String getData () {
		return data;
	}

	int getSectionSize () {
		return sectionSize;
	}

	int getBaseSize() {
		return baseSize;
	}
}

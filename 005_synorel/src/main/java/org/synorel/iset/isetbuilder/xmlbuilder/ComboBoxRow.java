package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * ComboBoxRow represents a row of text data in a combo box.
 * 
 */
public class ComboBoxRow implements TextRowData {
	private int numericId;
	private Vector<XmlInstructionBase> textDataList;
	/**
	 * Set through the TextRowData interface and read back through isImageEntry.
	 */
	private boolean imageEntry;// Row holds an image entry.

	/**
	 * Returns the numericID
	 */
	public int getNumericID() {
		return numericId;
	}

	/**
	 * Sets the numericID
	 */
	public void setNumericID(final int numericId) {
		this.numericId = numericId;
	}

	/**
	 * Returns the list of instruction data elements of this row.
	 */
	@Override
	public Vector<XmlInstructionBase> getTextDatalist() {
		return textDataList;
	}

	/**
	 * Create the vector if it is null then add the entry
	 */
	@Override
	public void addData(final XmlInstructionBase instructBase) {
		// The list is created lazily, so getTextDatalist returns null until the first addData
		// call; callers must check for null.
		if (textDataList == null) {
			textDataList = new Vector<>();
		}
		textDataList.add(instructBase);
	}

	/**
	 * Description: indicates whether this row holds an image entry.
	 */
	public boolean isImageEntry() {
		return imageEntry;
	}

	/**
	 * Description: sets whether this row holds an image entry.
	 */
	@Override
	public void setImageEntry(final boolean imageEntry) {
		this.imageEntry = imageEntry;
	}
}

/*
 * Identifies a row by a numeric id and lazily collects the InstructionBase items added to it,
 * along with an image flag. Equality and hash extend the inherited ones with the id only, so the
 * items and the flag take no part in either.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

public class ComboBoxRow extends InstructionBoxBase {

	private static final long serialVersionUID = 7372053195259278691L;
	private int numericID;
	/**
	 * Null until the first addData call, so getDatalist returns null for a row with no items.
	 */
	private Vector <InstructionBase> dataList;
	private boolean hasImage;

	public ComboBoxRow(int numericID) {
		this.numericID = numericID;
		
	}

	public int getNumericID() {
		return numericID;
	}

	public void setNumericID(int numericID) {
		this.numericID = numericID;
	}

	public Vector <InstructionBase> getDatalist() {
		return dataList;
	}

	public void addData(InstructionBase data) {
		if(dataList==null)
		dataList = new Vector <InstructionBase>();
		dataList.add(data);
	}

	/**
	 * Example: a row with id 7 prints as "7".
	 */
	public String toString() {
		return String.valueOf(numericID);
	}
	
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + numericID;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Needs an exact class match, so a subclass instance never equals a plain ComboBoxRow.
		if (getClass() != obj.getClass())
			return false;
		ComboBoxRow other = (ComboBoxRow) obj;
		if (numericID != other.numericID)
			return false;
		return true;
	}

	/**
	 * @return the hasImage
	 */
	public boolean isHasImage() {
		return hasImage;
	}

	/**
	 * @param hasImage the hasImage to set
	 */
	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The ComboBoxModel class holds the display options of a combo box.
 * 
 */
public class ComboBoxModel extends InstructModel {
	private boolean displayDropDown;

	/**
	 * Populates class members with values from an XMLItem ItemNode
	 */
	public ComboBoxModel(final ItemNode node) throws Exception{
		// updateData has an empty body, so displayDropDown keeps its default of false until
		// setDisplayDropDown is called.
		updateData(node);
	}

	/**
	 * Populates the calling instance class members with values contained in the supplied ItemNode
	 */
	@Override
	public void updateData(final ItemNode node) throws Exception {
	}

	/**
	 * @return the displayDropDown
	 */
	public boolean isDisplayDropDown() {
		return displayDropDown;
	}

	/**
	 * Specifies whether to include the drop down list of options.
	 * @param displayDropDown the displayDropDown to set
	 */
	public void setDisplayDropDown(final boolean displayDropDown) {
		this.displayDropDown = displayDropDown;
	}

}

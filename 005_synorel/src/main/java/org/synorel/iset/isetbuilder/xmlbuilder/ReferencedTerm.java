/*
 * Builds a text instruction for a referenced term. It keeps the value of one attribute as the item
 * reference, loads text from matching child elements, and registers itself with the display model.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ReferencedTerm extends TextData {
	private String itemRef;

	public ReferencedTerm(XmlInstructionBase pb, ItemNode node, ItemNode modelNode) throws Exception {
		super(pb, null);
		updateData(pb, node, modelNode);
		setInstructionTask(1008);
		getItemDataManager().getInfoModel().getItemDisplayModel().addReferencedTerm(this);
	}

	/**
	 * Each 4003 child is passed to TextData.updateData and the instruct model is then cleared;
	 * other attributes and children are ignored.
	 */
	public void updateData(XmlInstructionBase pb, ItemNode node, ItemNode modelNode) throws Exception {
		node.setItemAttrib();
		for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
			switch (attr.getTagType()) {
			case 2146:
				itemRef = attr.getStringValue();
				break;
			}
		}
		node.pushState();
		for (boolean elemNode = node.setToChild(); elemNode; elemNode = node.setToNext()) {
			switch (node.getTagType()) {
			case 4003:
				super.updateData(node);
				setInstructModel(null);
				break;
			}
		}
		node.popState();
	}

	public String getItemRef() {
		return itemRef;
	}
}

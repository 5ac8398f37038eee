/*
 * Builds a visual instruction from a node's children, adding a standalone image's graphic or a
 * paragraph's text as item data, and sets the instruction task from the kind of child found. The
 * script pane number comes from the MediaScriptModel built from the styles.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class Visual extends
		org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase {

	public Visual(Visual visual) throws Exception {
		super(visual);
	}

	public Visual(XmlInstructionBase p, ItemNode node,
			ItemNode styleNodes) throws IOException, Exception {
		updateData(node, styleNodes);
		setParent(p);
		setInstructModel(new MediaScriptModel(styleNodes));
	}

	public void updateData(ItemNode node, ItemNode style)
			throws IOException, Exception {
		node.pushState();
		// Each recognised child sets the instruction task, so with several children the last one
		// recognised decides it.
		for (boolean succ = node.setToChild(); succ; succ = node.setToNext()) {
			switch (node.getTagType()) {
			default:
				break;

			// standalone image
			case 2159:
				addItemData(extractGraphic(new StandAloneImage(this,
						node, null)));
				setInstructionTask(1096);

				break;

			// paragraph text
			case 2161:
				// The text is read from the paragraph's first child after moving to its #text
				// node, and the inner cursor is restored before the walk goes on to the next
				// sibling.
				node.pushState();
				node.setToChild();
				node.setCurrentTag("#text");
				addItemData(new TextData(this, node, style));
				node.popState();
				setInstructionTask(1008);
				break;

			case 2162:
				setInstructionTask(1016);
				break;
			}

		}

		node.popState();
	}

	public int getScriptPaneNumber() {
		if (getInstructModel() != null) {
			return ((MediaScriptModel) getInstructModel()).getPaneNumber();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the first item held by the given object only when that item's task is 1096; for any
	 * other task it returns null.
	 */
	public XmlInstructionBase extractGraphic(XmlInstructionBase toXmlInstructionBase) {
		switch ((toXmlInstructionBase
				.getInstructData().get(0)).getInstructionTask()) {
		case 1096:
			return toXmlInstructionBase
					.getInstructData().get(0);

		}
		return null;
	}
}

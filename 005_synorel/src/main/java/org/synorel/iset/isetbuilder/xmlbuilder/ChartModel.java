/*
 * Reads chart layout settings for ChartData: a cell width percentage from the prechartmodel tag,
 * plus an optional fore color, alignment and font from child nodes. The node's position is saved
 * and restored around each step.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ChartModel extends BoxModel {

private int cellWidthPercentage;
	

	public ChartModel(ItemNode currentNode) throws Exception {
		updateData(currentNode);
		
	}

        @Override
        public void updateData(ItemNode currentNode) throws Exception {
		// The font is cleared first so it stays null unless a 3152 child is found, which lets
		// ChartData fall back to the parent's font.
		setItemFont(null);
		currentNode.pushState();
		// A missing prechartmodel tag stops with an exception; cellWidthPercentage stays 0 when
		// the 3420 attribute is absent.
		if (!currentNode.setCurrentTag("prechartmodel"))
			throw new Exception("Tag not found: prechartmodel");

		currentNode.setItemAttrib();
		ItemAttribute itemAttrib = currentNode.getFirstAttribute();
		while (itemAttrib != null) {

			switch (itemAttrib.getTagType()) {
			case 3420:
				cellWidthPercentage = itemAttrib.getIntValue();
				break;

			}
			itemAttrib = currentNode.getNextAttribute();

		}
		currentNode.popState();
		currentNode.pushState();
		boolean isDone = currentNode.setToChild();
		while (isDone) {
			switch (currentNode.getTagType()) {

			case 3101:
				setForeColor(new ColorModel(currentNode).getColor());
				break;
			case 3120:

				setAlignmentModel(new AlignmentModel(currentNode));
				break;
			case 3152:
				setItemFont( new ItemFont(currentNode));
				break;

			}

			isDone = currentNode.setToNext();
		}

		currentNode.popState();

	}

	public int getCellWidthPercentage() {
		return cellWidthPercentage;
	}

}

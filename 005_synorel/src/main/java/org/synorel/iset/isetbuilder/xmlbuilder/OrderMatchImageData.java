/*
 * Builds the data for one cell of an order-match grid from an item node and a model node, creating
 * a cell model and then reading the node's children into item data. Graphics become GraphicData
 * that is not inline. A target position child needs a targetcellmodel in the model node, and a
 * source image needs a sourcecellmodel; if either tag is missing, construction ends with an
 * exception.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class OrderMatchImageData extends GridChoiceCell
{
	public OrderMatchImageData(XmlInstructionBase iParent, ItemNode iNode,	ItemNode iModelNode) throws Exception {
		setParent(iParent);
		this.setInstructionTask(1172);
		iModelNode.pushState();
		setInstructModel(new CellModel(iModelNode));
		// Called while the model node position is still saved, so the pop afterwards also undoes
		// any movement updateData makes.
		updateData(iNode,iModelNode);
		iModelNode.popState();
	}
	public void updateData(ItemNode iNode, ItemNode iModelNode) throws Exception
	{
		iNode.pushState();

		boolean more = iNode.setToChild();
		while (more)
		{
			switch (iNode.getTagType())
			{
				case 2121:
					if(iNode.getCurrentNode().hasChildNodes())
					{
						iNode.pushState();
						boolean graphiciclogicMore = iNode.setToChild();
						while(graphiciclogicMore)
						{
							switch(iNode.getTagType())
							{
                                case 4018:
                                    GraphicData graphics = new GraphicData(this, iNode, iModelNode);
                                    graphics.setIsInLine(false);
                                    addItemData(graphics);
                                    break;
							}
							graphiciclogicMore = iNode.setToNext();
						}
						iNode.popState();
					}
					break;

				// The model position is restored after each lookup, so every target or source
				// child searches for its model tag from the same starting point.
				case 2826:
					iModelNode.pushState();
					if (!iModelNode.setCurrentTag("targetcellmodel")) throw new Exception("Missing Required Tag: targetcellmodel");
					addItemData(new TargetPositionChildData(this, iNode, iModelNode));
					iModelNode.popState();
					break;
				case 2860:
					// Both cursors are saved because the source image constructor reads from the
					// item node as well as from the model node.
					iNode.pushState();
					iModelNode.pushState();
					if (!iModelNode.setCurrentTag("sourcecellmodel")) throw new Exception("Missing Required Tag: sourcecellmodel");
					addItemData(new SourceImageData(this, iNode, iModelNode));
					iModelNode.popState();
					iNode.popState();
					break;
			}
			more = iNode.setToNext();
		}
		iNode.popState();
	}
}

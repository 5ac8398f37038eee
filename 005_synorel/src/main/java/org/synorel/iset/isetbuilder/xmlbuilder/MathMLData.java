/*
 * Holds one MathML fragment read from an item node, together with a standalone flag and the font
 * size and colours copied from the parent. The constructor seeds standAlone from
 * stripEndingLineFeed and lets updateData override it from an attribute. After that it reads the
 * parent's font and colours, so parentItem must be non-null and must have a font.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class MathMLData extends XmlInstructionBase {
	private String mathMLString;
	private boolean standAlone;
  private Color foreColor;
  private Color backColor;
  private int fontSize = 12;

	public MathMLData(XmlInstructionBase parentItem, ItemNode inputNode, ItemNode varNode,
	 boolean stripEndingLineFeed) {

    this.standAlone = stripEndingLineFeed;
		this.setParent (parentItem);

    this.setInstructionTask(1093);

    updateData(inputNode, varNode);

    this.fontSize = parentItem.getItemFont().getSize();
    this.foreColor = parentItem.getForeColor();
    this.backColor = parentItem.getBackColor();
  }

	public void updateData(ItemNode inputNode, ItemNode varNode) {

    inputNode.setItemAttrib();
    ItemAttribute att = inputNode.getFirstAttribute();

    while (att != null) {

			switch (att.getTagType()) {
				// When tag 2654 is present it sets standAlone to true, unless its value tag type
				// is 4004, which sets it to false. Without the attribute, the constructor argument
				// stands.
				case 2654:
					standAlone = true;
					if (att.getValueTagType() == 4004) {
						standAlone = false;
					}
				break;
			}
			att = inputNode.getNextAttribute();
		}

    inputNode.pushState();
		boolean hasChild = inputNode.setToChild();
 
		while (hasChild) {
			switch (inputNode.getTagType()) {
				case 2459:
          // When several children have tag type 2459, the last one's XML string is kept.
          mathMLString = inputNode.nodeToXMLString();

				break;
			}
			hasChild = inputNode.setToNext();
		}
    inputNode.popState();
  }


  public boolean isStandAlone() {
    return (this.standAlone);
  }

  public String getMathMLString() {
    return (this.mathMLString);
  }

  @Override
  public Color getForeColor() {
    return (this.foreColor);
  }
  @Override
  public Color getBackColor() {
    return (this.backColor);
  }

  public int getFontSize() {
    return (this.fontSize);
  }
}

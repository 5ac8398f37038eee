/*
 * Builds a single tic instruction from an item node. Its attributes set visibility and a numeric
 * identifier, and each 2133 child becomes a LabelData built with the "histogramticmodel" tag. The
 * cursor positions of both itemData and tagData are restored after the walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TicData extends XmlInstructionBase {

    /**
     * Stays true only when attribute 2015 is absent; when the attribute is present, it is true
     * only if the value's tag type is 4004.
     */
    private boolean visible = true;

    /**
     * Stays 0 when attribute 2304 is absent.
     */
    private int numericIdentifier;

    /**
     * Constructor
     */
    public TicData(XmlInstructionBase parent, ItemNode itemData, ItemNode tagData) throws Exception {
        // With a null parent the pane number keeps its default.
        if (parent != null) {
            this.setPaneNumber(parent.getPaneNumber());
        }
        this.setParent(parent);
        this.setInstructionTask(1086);
        this.updateData(itemData, tagData);
    }

    public void updateData(ItemNode itemData, ItemNode tagData) throws Exception {
        itemData.setItemAttrib();
        ItemAttribute itemAttribute = itemData.getFirstAttribute();
        int tagType = 0;
        while (itemAttribute != null) {
            tagType = itemAttribute.getTagType();
            switch (tagType) {
                case 2015:
                    visible = itemAttribute.getValueTagType() == 4004;
                    break;
                case 2304:
                    numericIdentifier = itemAttribute.getIntValue();
                    break;
            }
            itemAttribute = itemData.getNextAttribute();
        }

        // The child walk is bracketed by pushState and popState so that TicAxisData can continue
        // with the next sibling from the same position.
        itemData.pushState();
        boolean childFound = itemData.setToChild();
        while (childFound) {
            int tagtype = itemData.getTagType();
            switch (tagtype) {
                case 2133:
                    // Each label repeats the tag lookup from the saved tagData position; if the
                    // tag is missing, an Exception is thrown.
                    tagData.pushState();
                    if (tagData.setCurrentTag("histogramticmodel")) {
                        LabelData numericLabelData = new LabelData(this, itemData, tagData);
                        this.addItemData(numericLabelData);
                    } else {
                        throw new Exception("Tag not found: histogramticmodel");
                    }
                    tagData.popState();
                    break;
            }
            childFound = itemData.setToNext();
        }
        itemData.popState();
    }

    public int getNumericIdentifier() {
        return numericIdentifier;
    }

    public boolean isVisible() {
        return this.visible;
    }

}

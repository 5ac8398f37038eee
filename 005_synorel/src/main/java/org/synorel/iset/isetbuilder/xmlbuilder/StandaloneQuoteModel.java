/*
 * Layout model for a standalone quote. The constructor reads the indent and line-leading
 * attributes, and then updateData walks the child elements for margin, horizontal alignment and
 * border. Node state is pushed and popped so the caller's cursor does not move. The variant
 * decides whether the border element is used.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class StandaloneQuoteModel extends BoxInstructModel {

    private int saqIndent;
    /**
     * Kept as the raw attribute string, without parsing.
     */
    private String saqLineLeading;
    // a variant of 1 ignores the border model
    private int variant;

    public StandaloneQuoteModel(ItemNode parent, int variant) throws Exception {
        this.variant = variant;
        parent.pushState();
        // Attributes are read before updateData walks the children, all inside the saved node
        // state.
        getAttributes(parent);
        updateData(parent);
        parent.popState();
    }

    @Override
    public void updateData(ItemNode parent) throws Exception {
        super.updateData(parent);
        parent.pushState();
        // Makes sure a box model exists before margins, alignment or border are stored in it.
        if (getBoxModel() == null) {
            setBoxModel(new BoxModel());
        }

        boolean hasNext = parent.setToChild();
        while (hasNext) {
            int attType = parent.getTagType();
            switch (attType) {
                case 2297:
                    getBoxModel().setMarginModel(new MarginModel(parent));
                    break;
                case 3127:
                // Both tag types set the horizontal alignment; when no value is recognised, the -1
                // from the parser is passed on.
                case 3128:
                    if (getBoxModel().getAlignmentModel() == null) {
                        getBoxModel().setAlignmentModel(new AlignmentModel());
                    }
                    getBoxModel().setHorizontalAlignmentType(parseHorizontalAlignmentType(parent));
                    break;
                case 3090:
                    // With variant 1 any border element is skipped, so the box keeps whatever
                    // border it already had.
                    if (variant != 1) {
                        getBoxModel().setBoxBorder(new ItemBorder(parent));
                    }
                    break;
            }

            hasNext = parent.setToNext();

        }
        parent.popState();
    }

    /**
     * Reads the indent and line leading attributes of the node.
     *
     * @param parent the model node
     */
    public void getAttributes(ItemNode parent) throws Exception {
        parent.setItemAttrib();

        ItemAttribute tagItemAttr = parent.getFirstAttribute();
        while (tagItemAttr != null) {
            int attrCode = tagItemAttr.getTagType();
            switch (attrCode) {
                case 3066:

                    // Read as an int through getIntValue.
                    saqIndent = tagItemAttr.getIntValue();
                    break;
                case 4034:
                    saqLineLeading = tagItemAttr.getStringValue();
                    break;
            }
            tagItemAttr = parent.getNextAttribute();
        }
    }

    /**
     * Reads the horizontal alignment from the node's attributes.
     *
     * @param parent the alignment node
     * @return the alignment type, or -1 if none is given
     */
    public int parseHorizontalAlignmentType(ItemNode parent) {
        parent.setItemAttrib();
        ItemAttribute tagItemAttr = parent.getFirstAttribute();
        while (tagItemAttr != null) {
            int attributeCode = tagItemAttr.getTagType();
            switch (attributeCode) {
                case 3129: {
                    // Node type 4009 gives 6002, 4010 gives 6001 and 4011 gives 6003; any other
                    // type moves on to the next attribute.
                    int nodeType = getNodeType(tagItemAttr.getStringValue());
                    switch (nodeType) {
                        case 4009:
                            return 6002;
                        case 4010:
                            return 6001;
                        case 4011:
                            return 6003;
                    }
                    break;
                }
            }
            tagItemAttr = parent.getNextAttribute();
        }

        return -1;
    }

    public int getSaqIndent() {
        return saqIndent;
    }

    public String getSaqLineLeading() {
        return saqLineLeading;
    }
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a block of text set apart from the body: a title, caption, attribution,
 * explanatory text or credit line (tags titlemodel, captionmodel, attributionmodel ...).
 */
public class BlockModel extends BoxInstructModel {

    private int placement = 8007;

    public BlockModel(ItemNode node) throws Exception {
        super(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3039) {
                placement = attr.getValueTagType() == 4006 ? 8006 : 8007;
            }
        }
    }

    public BlockModel(BlockModel copy) throws Exception {
        super(copy);
        if (copy != null) {
            placement = copy.placement;
        }
    }

    /** Where the block goes: 8006 at the top, 8007 at the bottom. */
    public int getPlacement() {
        return placement;
    }
}

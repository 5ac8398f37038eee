package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of an outline (tag outlinemodel): a list model with a title and margins.
 */
public class OutlineModel extends ListModel {

    private BlockModel titleModel;

    public OutlineModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        super(node, dataManager);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3277) {
                titleModel = new BlockModel(node);
            }
        }
        node.popState();
    }

    public BlockModel getTitleModel() {
        return titleModel;
    }

    public float getTopSpacing() {
        return getInnerTopSpacing();
    }

    public float getLeftMarginPoints() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getLeftPoints() : 0f;
    }

    public float getRightMarginPoints() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getRightPoints() : 0f;
    }
}

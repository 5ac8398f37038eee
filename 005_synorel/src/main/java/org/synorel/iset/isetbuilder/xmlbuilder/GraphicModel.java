package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a standalone graphic (tag standalonegraphicmodel): its alignment and the
 * space above and below it.
 */
public class GraphicModel extends ImageModel {

    public GraphicModel(GraphicModel copy) throws Exception {
        super(copy);
    }

    public GraphicModel(ItemNode node) throws Exception {
        super(node);
    }

    public int getHorizontalAlignment() {
        return getHorizontalAlignmentType();
    }

    public VerticalAlignment getVerticalAlignment() {
        return getBoxModel() == null ? null : getBoxModel().getVerticalAlignment();
    }

    public float getTopSpacing() {
        return getVerticalAlignment() != null ? getVerticalAlignment().getTopSpacing()
                : getSpacing() != null ? getSpacing().getTopSpacing() : 0f;
    }

    public float getBottomSpacing() {
        return getVerticalAlignment() != null ? getVerticalAlignment().getBottomSpacing()
                : getSpacing() != null ? getSpacing().getBottomSpacing() : 0f;
    }
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of an image (tag graphicmodel): its box, alignment, outer spacing and the
 * text model of its caption.
 */
public class ImageModel extends BoxInstructModel {

    private TextModel textModel;

    public ImageModel(ImageModel copy) throws Exception {
        super(copy);
        if (copy != null && copy.textModel != null) {
            textModel = new TextModel(copy.textModel);
        }
    }

    public ImageModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3070) {
                textModel = new TextModel(node);
            }
        }
        node.popState();
    }

    public TextModel getTextModel() {
        return textModel;
    }

    public int getHorizontalAlignmentType() {
        if (getBoxModel() != null && getBoxModel().getHorizontalAlignment() != null) {
            return getBoxModel().getHorizontalAlignment().getAlignmentType();
        }
        return 6002;
    }

    public OuterSpaceModel getSpacing() {
        return getBoxModel() == null ? null : getBoxModel().getOuterSpaceModel();
    }
}

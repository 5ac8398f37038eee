package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A display model that lays its instruction out in a box: it holds the BoxModel with alignment,
 * margins, outer spacing, colours, border and font.
 */
public class BoxInstructModel extends InstructModel {

    private BoxModel boxModel;

    public BoxInstructModel() {
    }

    public BoxInstructModel(BoxInstructModel copy) throws Exception {
        super(copy);
        if (copy != null && copy.boxModel != null) {
            boxModel = new BoxModel(copy.boxModel);
        }
    }

    public BoxInstructModel(ItemNode node) throws Exception {
        updateData(node);
    }

    /** Reads the box model from the node's children. */
    @Override
    public void updateData(ItemNode node) throws Exception {
        if (boxModel == null) {
            boxModel = new BoxModel();
        }
        boxModel.updateData(node);
    }

    public BoxModel getBoxModel() {
        return boxModel;
    }

    public void setBoxModel(BoxModel boxModel) {
        this.boxModel = boxModel;
    }

    /** Whether the outer top and bottom spacing count in lines (else in points). */
    public void setIsVerticalLineSpcing(boolean lineSpacing) {
        if (boxModel == null) {
            boxModel = new BoxModel();
        }
        boxModel.setOuterIsVerticalLineSpacing(lineSpacing);
    }

    /** The space below the box, as the spacing unit set by setIsVerticalLineSpcing. */
    public void setBottomSpacing(float spacing) {
        if (boxModel == null) {
            boxModel = new BoxModel();
        }
        boxModel.setOuterBottomSpacing(spacing);
    }

    @Override
    public String toString() {
        return "[BoxModel: " + boxModel + "]";
    }
}

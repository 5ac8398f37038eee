package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of the bars of a histogram (tag histogrambarmodel): fill and outline colour
 * of fixed and of movable bars, line thickness and the label of the bar axis.
 */
public class BarModel extends BoxInstructModel {

    private Color fillColor;
    private Color outlineColor;
    private Color movableFillColor;
    private Color movableOutlineColor;
    private int barLineThickness = 1;
    private LabelModel labelModel;

    public BarModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3414) {
                barLineThickness = attr.getIntValue();
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3427: fillColor = new ColorModel(node).getColor(); break;
                case 3428: outlineColor = new ColorModel(node).getColor(); break;
                case 3434: movableFillColor = new ColorModel(node).getColor(); break;
                case 3435: movableOutlineColor = new ColorModel(node).getColor(); break;
                case 3022:
                case 3424: labelModel = new LabelModel(node); break;
                default: break;
            }
        }
        node.popState();
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public Color getMovableFillColor() {
        return movableFillColor;
    }

    public Color getMovableOutlineColor() {
        return movableOutlineColor;
    }

    public int getBarLineThickness() {
        return barLineThickness;
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }
}

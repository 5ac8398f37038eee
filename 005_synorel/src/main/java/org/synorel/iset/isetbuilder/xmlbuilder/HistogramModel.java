package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of a bar histogram (tag histogrammodel): its axes and their labels, and the
 * reference lines (solid 13008, dash 13009 or dot 13022).
 */
public class HistogramModel extends InstructionModel {

    private int refLineType = 13008;
    private int refLineThickness = 1;
    private Color refLineColor = DEFAULT_FORE_COLOR;
    private int axisLineThickness = 1;
    private LabelModel ticAxisLabelModel;
    private LabelModel barAxisLabelModel;
    private int verticalAlignType = 6006;

    public HistogramModel(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3426) {
                axisLineThickness = attr.getIntValue();
            } else if (attr.getTagType() == 3130 || attr.getTagType() == 2240) {
                verticalAlignType = attr.getValueTagType() == 4006 ? 6005 : attr.getValueTagType() == 4009 ? 6002 : 6006;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3090:
                    super.updateData(node);
                    break;
                case 3425:
                    readReferenceLine(node);
                    break;
                case 3422:
                    ticAxisLabelModel = new LabelModel(node);
                    break;
                case 3424:
                    barAxisLabelModel = new LabelModel(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    private void readReferenceLine(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3431) {
                refLineType = attr.getValueTagType() == 3430 ? 13009 : attr.getValueTagType() == 3429 ? 13022 : 13008;
            } else if (attr.getTagType() == 3414) {
                refLineThickness = attr.getIntValue();
            }
        }
        Color c = new ColorModel(node).getColor();
        if (c != null) {
            refLineColor = c;
        }
    }

    public int getRefLineType() {
        return refLineType;
    }

    public int getRefLineThickness() {
        return refLineThickness;
    }

    public Color getRefLineColor() {
        return refLineColor;
    }

    public int getAxisLineThickness() {
        return axisLineThickness;
    }

    public LabelModel getTicAxisLabelModel() {
        return ticAxisLabelModel;
    }

    public LabelModel getBarAxisLabelModel() {
        return barAxisLabelModel;
    }

    public int getVerticalAlignType() {
        return verticalAlignType;
    }
}

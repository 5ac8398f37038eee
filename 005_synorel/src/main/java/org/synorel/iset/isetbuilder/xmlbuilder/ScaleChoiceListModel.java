package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of a scale to choose a point on (tag itemscalechoicelistmodel): the scale
 * line and fill, and the length and thickness of the small, medium and large tics.
 */
public class ScaleChoiceListModel extends BoxInstructModel {

    private Color scaleFillColor;
    private Color lineColor = DEFAULT_FORE_COLOR;
    private int lineThickness = 1;
    private int baseTicLength = 2;
    private int smallTicThickness = 1;
    private int mediumTicThickness = 1;
    private int largeTicThickness = 2;

    public ScaleChoiceListModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        readAttributes(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3410:
                    scaleFillColor = new ColorModel(node).getColor();
                    break;
                case 3408:
                    lineColor = new ColorModel(node).getColor();
                    readAttributes(node);
                    break;
                case 3409:
                    readAttributes(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    private void readAttributes(ItemNode node) {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3414: lineThickness = attr.getIntValue(); break;
                case 3416: baseTicLength = attr.getIntValue(); break;
                case 3411: smallTicThickness = attr.getIntValue(); break;
                case 3412: mediumTicThickness = attr.getIntValue(); break;
                case 3413: largeTicThickness = attr.getIntValue(); break;
                default: break;
            }
        }
    }

    public Color getScaleFillColor() {
        return scaleFillColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineThickness() {
        return lineThickness;
    }

    /** The length of a small tic; medium tics are twice and large ones four times as long. */
    public int getBaseTicLength() {
        return baseTicLength;
    }

    public int getSmallTicThickness() {
        return smallTicThickness;
    }

    public int getMediumTicThickness() {
        return mediumTicThickness;
    }

    public int getLargeTicThickness() {
        return largeTicThickness;
    }
}

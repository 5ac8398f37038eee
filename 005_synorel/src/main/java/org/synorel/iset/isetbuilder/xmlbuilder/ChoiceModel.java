package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of a choice (tag choicemodel): the indicator shape, what selecting does to it,
 * its colours and its gap to the text, with separate shape, action and gap for single-selection
 * choices.
 */
public class ChoiceModel extends BoxInstructModel {

    private Color selectColor = DEFAULT_FORE_COLOR;
    private Color unselectColor = DEFAULT_BACK_COLOR;
    private int indicatorShape = 13010;
    private int singleSelectionIndicatorShape = 13010;
    private int indicatorAction = 13015;
    private int singleSelectionIndicatorAction = 13015;
    private int indicatorPointGap;
    private int singleSelectionIndicatorPointGap;

    public ChoiceModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3212:
                    indicatorShape = shapeOf(attr.getValueTagType(), indicatorShape);
                    break;
                case 3219:
                    singleSelectionIndicatorShape = shapeOf(attr.getValueTagType(), singleSelectionIndicatorShape);
                    break;
                case 3213:
                    indicatorAction = actionOf(attr.getValueTagType(), indicatorAction);
                    singleSelectionIndicatorAction = indicatorAction;
                    break;
                case 3063:
                    indicatorPointGap = attr.getIntValue();
                    singleSelectionIndicatorPointGap = indicatorPointGap;
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3079:
                    selectColor = new ColorModel(node).getColor();
                    break;
                case 3078:
                    unselectColor = new ColorModel(node).getColor();
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    private static int shapeOf(int token, int current) {
        switch (token) {
            case 3075: return 13010;
            case 3077: return 13012;
            case 3076: return 13031;
            case 4017: return 13013;
            case 3214: return 13018;
            case 3073: return 13019;
            default: return current;
        }
    }

    private static int actionOf(int token, int current) {
        switch (token) {
            case 4029: return 13015;
            case 3201: return 13016;
            case 3200: return 13017;
            case 3214: return 13018;
            case 3073: return 13019;
            default: return current;
        }
    }

    public Color getSelectColor() {
        return selectColor;
    }

    public Color getUnselectColor() {
        return unselectColor;
    }

    public int getIndicatorShape() {
        return indicatorShape;
    }

    public int getSingleSelectionIndicatorShape() {
        return singleSelectionIndicatorShape;
    }

    public int getIndicatorAction() {
        return indicatorAction;
    }

    public int getSingleSelectionIndicatorAction() {
        return singleSelectionIndicatorAction;
    }

    public int getIndicatorPointGap() {
        return indicatorPointGap;
    }

    public int getSingleSelectionIndicatorPointGap() {
        return singleSelectionIndicatorPointGap;
    }
}

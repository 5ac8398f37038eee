package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of a table grid choice cell (tag tablegridchoicemodel): the selected and
 * unselected colours, the indicator drawn in a selected cell and the cell border.
 */
public class TableGridChoiceModel extends BoxInstructModel {

    private Color unselectColor;
    private Color selectColor;
    private int indicatorType = 8008;
    private ItemBorder border;

    public TableGridChoiceModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3258 || attr.getTagType() == 4030) {
                switch (attr.getValueTagType()) {
                    case 3259: indicatorType = 13010; break;
                    case 3260: indicatorType = 13023; break;
                    case 3261: indicatorType = 8009; break;
                    case 3262: indicatorType = 8008; break;
                    case 3263: indicatorType = 13015; break;
                    default: break;
                }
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
                case 3161:
                    border = new ItemBorder(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    public Color getUnselectColor() {
        return unselectColor;
    }

    public Color getSelectColor() {
        return selectColor;
    }

    /** The mark in a selected cell: 8008 check mark, 8009 x, 13010 oval, 13015 fill, 13023 none. */
    public int getIndicatorType() {
        return indicatorType;
    }

    public boolean isEmpty() {
        return indicatorType == 13023;
    }

    public boolean isOval() {
        return indicatorType == 13010;
    }

    public ItemBorder getBorder() {
        return border;
    }
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of the list of bars to set in a bar histogram response: the gap between
 * the bar cells.
 */
public class BarHistogramChoiceListModel extends BoxInstructModel {

    private int horizontalCellGap;

    public BarHistogramChoiceListModel(ItemNode node) throws Exception {
        super(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3287 || attr.getTagType() == 3453) {
                horizontalCellGap = attr.getIntValue();
            }
        }
    }

    public int getHorizontalCellGap() {
        return horizontalCellGap;
    }
}

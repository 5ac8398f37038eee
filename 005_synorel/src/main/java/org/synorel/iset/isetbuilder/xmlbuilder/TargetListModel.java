package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a list of targets to drop sources on (tag targetareamodel): where its
 * header row and column go, minimum cell widths, cell gaps and whether rows take the height of
 * their content.
 */
public class TargetListModel extends PaneModel {

    private int headerRowPlacement = 6018;
    private int headerColumnPlacement = 6020;
    private int minimumHeaderCellWidth;
    private int minimumFooterCellWidth;
    private int minimumTargetCellWidth;
    private int horizontalCellGap;
    private int verticalCellGap;
    private boolean variableRowHeight;

    public TargetListModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        this(node, dataManager, false);
    }

    public TargetListModel(ItemNode node, ItemDataManager dataManager, boolean variableRowHeight) throws Exception {
        this.variableRowHeight = variableRowHeight;
        updateData(node, dataManager);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3264:
                    headerRowPlacement = attr.getValueTagType() == 4007 ? 6019 : 6018;
                    break;
                case 3257:
                    headerColumnPlacement = attr.getValueTagType() == 4011 ? 6021 : 6020;
                    break;
                case 3265:
                    minimumHeaderCellWidth = attr.getIntValue();
                    break;
                case 3560:
                    minimumFooterCellWidth = attr.getIntValue();
                    break;
                case 3286:
                    minimumTargetCellWidth = attr.getIntValue();
                    break;
                case 3287:
                    horizontalCellGap = attr.getIntValue();
                    break;
                case 3288:
                    verticalCellGap = attr.getIntValue();
                    break;
                case 3501:
                    this.variableRowHeight = attr.getValueTagType() == 4004;
                    break;
                default:
                    break;
            }
        }
    }

    /** 6018 top or 6019 bottom. */
    public int getHeaderRowPlacement() {
        return headerRowPlacement;
    }

    /** 6020 left or 6021 right. */
    public int getHeaderColumnPlacement() {
        return headerColumnPlacement;
    }

    public int getMinimumHeaderCellWidth() {
        return minimumHeaderCellWidth;
    }

    public int getMinimumFooterCellWidth() {
        return minimumFooterCellWidth;
    }

    public int getMinimumTargetCellWidth() {
        return minimumTargetCellWidth;
    }

    public int getHorizontalCellGap() {
        return horizontalCellGap;
    }

    public int getVerticalCellGap() {
        return verticalCellGap;
    }

    public boolean isVariableRowHeight() {
        return variableRowHeight;
    }
}

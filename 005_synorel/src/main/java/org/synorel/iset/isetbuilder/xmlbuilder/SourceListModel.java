package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a list of sources to drag (tag sourceareamodel): where its header row and
 * column go, minimum cell widths, cell gaps, the model of its cells and of its header cells.
 */
public class SourceListModel extends BoxInstructModel {

    private int headerRowPlacement = 6018;
    private int headerColumnPlacement = 6020;
    private int minimumHeaderCellWidth;
    private int minimumSourceCellWidth;
    private int horizontalCellGap;
    private int verticalCellGap;
    private boolean variableRowHeight;
    private boolean basealignSourceCells;
    private CellModel sourceCellModel;
    private CellModel headerCellModel;

    public SourceListModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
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
                case 3281:
                    minimumSourceCellWidth = attr.getIntValue();
                    break;
                case 3287:
                    horizontalCellGap = attr.getIntValue();
                    break;
                case 3288:
                    verticalCellGap = attr.getIntValue();
                    break;
                case 3501:
                    variableRowHeight = attr.getValueTagType() == 4004;
                    break;
                case 3526:
                    basealignSourceCells = attr.getValueTagType() == 4004;
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3290) {
                sourceCellModel = new CellModel(node);
            } else if (node.getTagType() == 3283) {
                headerCellModel = new CellModel(node);
            }
        }
        node.popState();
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

    public int getMinimumSourceCellWidth() {
        return minimumSourceCellWidth;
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

    public boolean isBasealignSourceCells() {
        return basealignSourceCells;
    }

    public CellModel getSourceCellModel() {
        return sourceCellModel;
    }

    public CellModel getHeaderCellModel() {
        return headerCellModel;
    }
}

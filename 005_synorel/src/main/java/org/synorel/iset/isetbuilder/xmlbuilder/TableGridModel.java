package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a table grid (tag itemtablegridresponsemodel): where the header row and
 * header column go, minimum cell widths, cell gaps, border, the alignment of header cells and
 * grid cells, the label cell text and inner spacing.
 */
public class TableGridModel extends BoxInstructModel {

    private int headerRowPlacement = 8006;
    private int headerColumnPlacement = 8004;
    private float headerCellWidth;
    private float responseCellWidth;
    private ItemBorder border;
    private int horizontalCellGap;
    private int verticalCellGap;
    private String labelCellText;
    private AlignmentModel headerRowAlignment;
    private AlignmentModel headerColumnAlignment;
    private HorizontalAlignment cellAlignment;
    private VerticalAlignment cellVerticalAlignment;
    private boolean doubleBorder;

    public TableGridModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3264:
                    headerRowPlacement = attr.getValueTagType() == 4007 ? 8007 : 8006;
                    break;
                case 3257:
                    headerColumnPlacement = attr.getValueTagType() == 4011 ? 8005 : 8004;
                    break;
                case 3265:
                    headerCellWidth = attr.getFloatValue();
                    break;
                case 3256:
                    responseCellWidth = attr.getFloatValue();
                    break;
                case 3287:
                    horizontalCellGap = attr.getIntValue();
                    break;
                case 3288:
                    verticalCellGap = attr.getIntValue();
                    break;
                case 3509:
                    labelCellText = attr.getStringValue();
                    break;
                case 3519:
                    doubleBorder = attr.getValueTagType() == 4004;
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3161:
                    border = new ItemBorder(node);
                    break;
                case 3521:
                    headerRowAlignment = new AlignmentModel(node);
                    break;
                case 3520:
                    headerColumnAlignment = new AlignmentModel(node);
                    break;
                case 3120:
                case 3127:
                    cellAlignment = new AlignmentModel(node).getHorizontalAlignment();
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /** 8006 top or 8007 bottom. */
    public int getHeaderRowPlacement() {
        return headerRowPlacement;
    }

    /** 8004 left or 8005 right. */
    public int getHeaderColumnPlacement() {
        return headerColumnPlacement;
    }

    public float getHeaderCellWidth() {
        return headerCellWidth;
    }

    public float getResponseCellWidth() {
        return responseCellWidth;
    }

    public ItemBorder getBorder() {
        return border;
    }

    public int getHorizontalCellGap() {
        return horizontalCellGap;
    }

    public int getVerticalCellGap() {
        return verticalCellGap;
    }

    public String getLabelCellText() {
        return labelCellText;
    }

    public HorizontalAlignment getHeaderRowHorizontalAlignment() {
        return headerRowAlignment == null ? null : headerRowAlignment.getHorizontalAlignment();
    }

    public VerticalAlignment getHeaderRowVerticalAlignment() {
        return headerRowAlignment == null ? null : headerRowAlignment.getVerticalAlignment();
    }

    public HorizontalAlignment getHeaderColumnHorizontalAlignment() {
        return headerColumnAlignment == null ? null : headerColumnAlignment.getHorizontalAlignment();
    }

    public VerticalAlignment getHeaderColumnVerticalAlignment() {
        return headerColumnAlignment == null ? null : headerColumnAlignment.getVerticalAlignment();
    }

    public HorizontalAlignment getCellAlignment() {
        return cellAlignment;
    }

    public VerticalAlignment getCellVerticalAlignment() {
        return cellVerticalAlignment;
    }

    public void setCellVerticalAlignment(VerticalAlignment alignment) {
        this.cellVerticalAlignment = alignment;
    }

    public float getInnerTopSpacing() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getTopSpacing() : 0f;
    }

    public float getInnerBottomSpacing() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getBottomSpacing() : 0f;
    }

    public boolean hasDoubleBorder() {
        return doubleBorder;
    }
}

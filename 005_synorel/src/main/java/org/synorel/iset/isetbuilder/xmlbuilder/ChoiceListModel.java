package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a choice list (tag choicelistmodel): the model of its choices and of its
 * cells, the layout of the choices, spacing and cell sizes.
 */
public class ChoiceListModel extends BoxInstructModel {

    private ChoiceModel choiceModel;
    private CellModel cellModel;
    private int choicePointGap;
    private float choiceLineSpacing;
    private int horizontalCellGap;
    private int verticalCellGap;
    private float minColumnNameCellWidth;
    private float minChoiceCellWidth;
    private int layoutType = 7001;
    private int choiceLayout = 7001;
    private boolean linear;
    private boolean variableCellHeight;

    public ChoiceListModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3231:
                    choicePointGap = attr.getIntValue();
                    break;
                case 3064:
                    choiceLineSpacing = attr.getFloatValue();
                    break;
                case 3287:
                    horizontalCellGap = attr.getIntValue();
                    break;
                case 3288:
                    verticalCellGap = attr.getIntValue();
                    break;
                case 3513:
                    minColumnNameCellWidth = attr.getFloatValue();
                    break;
                case 3514:
                    minChoiceCellWidth = attr.getFloatValue();
                    break;
                case 3018:
                    layoutType = layoutOf(attr.getValueTagType(), layoutType);
                    choiceLayout = layoutType;
                    break;
                case 3032:
                    linear = attr.getValueTagType() != 4005;
                    break;
                case 3518:
                    variableCellHeight = attr.getValueTagType() == 4004;
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3083:
                    choiceModel = new ChoiceModel(node);
                    break;
                case 3284:
                    cellModel = new CellModel(node);
                    break;
                case 3232:
                case 3233:
                case 3234:
                case 3235:
                    choiceLayout = layoutOf(node.getTagType(), choiceLayout);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    private static int layoutOf(int token, int current) {
        switch (token) {
            case 3232: return 7001;
            case 3233: return 7002;
            case 3234: return 7003;
            case 3235: return 7004;
            default: return current;
        }
    }

    public ChoiceModel getChoiceModel() {
        return choiceModel;
    }

    public CellModel getCellModel() {
        return cellModel;
    }

    public int getChoicePointGap() {
        return choicePointGap;
    }

    public float getChoiceLineSpacing() {
        return choiceLineSpacing;
    }

    public int getHorizontalCellGap() {
        return horizontalCellGap;
    }

    public int getVerticalCellGap() {
        return verticalCellGap;
    }

    public float getMinColumnNameCellWidth() {
        return minColumnNameCellWidth;
    }

    public float getMinChoiceCellWidth() {
        return minChoiceCellWidth;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getChoiceLayout() {
        return choiceLayout;
    }

    public boolean isLinear() {
        return linear;
    }

    public boolean isVariableCellHeight() {
        return variableCellHeight;
    }
}

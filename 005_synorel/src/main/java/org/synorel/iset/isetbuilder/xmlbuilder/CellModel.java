package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

/**
 * The display model of a table or list cell (tags cellmodel, headercellmodel, footercellmodel,
 * targetcellmodel ...): its box, and for target cells how a target is selected, deselected and
 * replaced, the target border and the shade of a selected source. Date cells also give the date
 * format and separator.
 */
public class CellModel extends BoxInstructModel {

    private int deselectionClickType = 20000;
    private boolean targetReplace;
    private boolean targetDragAllowed = true;
    private ItemBorder targetBorder;
    private Color sourceShadeColor;
    private int hangingIndent;
    private String dateFormat;
    private String dateSeparator;
    private UnderLineModel underLineModel;

    public CellModel() {
        setBoxModel(new BoxModel());
    }

    public CellModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 4061:
                    hangingIndent = attr.getIntValue();
                    break;
                case 3364:
                    dateFormat = dateFormatOf(attr.getValueTagType());
                    break;
                case 3377:
                    dateSeparator = separatorOf(attr.getValueTagType(), attr.getStringValue());
                    break;
                default:
                    break;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3523:
                    updateTargetSelectionModel(node);
                    break;
                case 4052:
                    updateTargetDeselection(node);
                    break;
                case 3241:
                    underLineModel = new UnderLineModel(node);
                    break;
                case 3290:
                    node.pushState();
                    for (boolean c = node.setToChild(); c; c = node.setToNext()) {
                        if (node.getTagType() == 3100) {
                            sourceShadeColor = new ColorModel(node).getColor();
                        }
                    }
                    node.popState();
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /** Sets the box colours of the cell. */
    public void updateData(Color foreColor, Color backColor) {
        if (getBoxModel() == null) {
            setBoxModel(new BoxModel());
        }
        getBoxModel().setForeColor(foreColor);
        getBoxModel().setBackColor(backColor);
    }

    /** Reads how a target is deselected (single or double click) and whether it is replaced. */
    public void updateTargetDeselection(ItemNode node) {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 4072:
                    if (attr.getValueTagType() == 4058) {
                        deselectionClickType = 20001;
                    } else if (attr.getValueTagType() == 4071) {
                        deselectionClickType = 20000;
                    }
                    break;
                case 4057:
                    targetReplace = attr.getValueTagType() == 4004;
                    break;
                default:
                    break;
            }
        }
    }

    /** Reads whether targets can be dragged and the border of a selected target. */
    public void updateTargetSelectionModel(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3524) {
                targetDragAllowed = attr.getValueTagType() == 4004;
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3161) {
                targetBorder = new ItemBorder(node);
            }
        }
        node.popState();
    }

    private static String dateFormatOf(int token) {
        switch (token) {
            case 3372: return "MM/DD/YYYY";
            case 3373: return "YY/MM/DD";
            case 3374: return "YYYY/MM/DD";
            case 3371: return "MM/DD/YY";
            default: return null;
        }
    }

    private static String separatorOf(int token, String value) {
        switch (token) {
            case 3365: return ",";
            case 3366: return "-";
            case 3367: return ".";
            case 3375: return "/";
            default: return value;
        }
    }

    public int getDeselectionClickType() {
        return deselectionClickType;
    }

    public boolean istargetReplace() {
        return targetReplace;
    }

    public boolean isTargetDragAllowed() {
        return targetDragAllowed;
    }

    public ItemBorder getTargetBorder() {
        return targetBorder;
    }

    public Color getSourceShadeColor() {
        return sourceShadeColor;
    }

    public int getHangingIndent() {
        return hangingIndent;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getDateSeparator() {
        return dateSeparator;
    }

    public UnderLineModel getUnderLineModel() {
        return underLineModel;
    }
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a list (tags listmodel, orderedlistmodel, unorderedlistmodel,
 * labeledlistmodel, levelmodel): bullet, punctuation of the labels, spacing of rows and columns,
 * border and the font of the label punctuation.
 */
public class ListModel extends PaneModel {

    private int style = 1;
    private boolean ordered;
    private int bulletType = 13012;
    private boolean filled = true;
    private boolean upperCase;
    private int pointGap;
    private int punctuationType = 13028;
    private String punctuationString;
    private String rangeConnective = "to";
    private int minSpacing;
    private int minLongName;
    private float lineSpacing;
    private float lineLeadingSpacing;
    private boolean autoLineLeading;
    private boolean evenSpaceLineLeading;
    private float hangingIndent;
    private boolean variableCellHeight;
    private int horizontalCellGap;
    private int verticalCellGap;
    private float labelCellWidth;
    private float textCellWidth;
    private ItemBorder border;
    private ItemFont labelPunctuationFont;
    private ItemFont headerFont;

    public ListModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        updateData(node, dataManager);
    }

    public ListModel(ItemNode node, boolean ordered, ItemDataManager dataManager) throws Exception {
        this.ordered = ordered;
        if (!ordered) {
            bulletType = 13012;
        } else {
            bulletType = 5;
        }
        updateData(node, dataManager);
    }

    @Override
    public void updateData(ItemNode node, ItemDataManager dataManager) throws Exception {
        super.updateData(node, dataManager);
        if (node.getTagType() == 3340) {
            ordered = true;
        }
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 2249:
                    style = attr.getIntValue();
                    break;
                case 3329:
                case 3326:
                    bulletType = bulletTypeOf(attr.getValueTagType(), bulletType);
                    ordered = bulletType == 5 || bulletType == 13026 || bulletType == 13027;
                    break;
                case 3336:
                    filled = attr.getValueTagType() == 3331;
                    break;
                case 3337:
                    upperCase = attr.getValueTagType() == 3335;
                    break;
                case 3330:
                    pointGap = attr.getIntValue();
                    break;
                case 3407:
                    punctuationType = punctuationOf(attr.getValueTagType(), punctuationType);
                    break;
                case 3439:
                    punctuationString = attr.getStringValue();
                    punctuationType = 13029;
                    break;
                case 3376:
                    rangeConnective = attr.getStringValue();
                    break;
                case 3438:
                    minSpacing = attr.getIntValue();
                    break;
                case 3437:
                    minLongName = attr.getIntValue();
                    break;
                case 3019:
                    lineSpacing = attr.getFloatValue();
                    break;
                case 4034:
                    String leading = attr.getStringValue();
                    autoLineLeading = "auto".equalsIgnoreCase(leading);
                    evenSpaceLineLeading = "evenspace".equalsIgnoreCase(leading);
                    if (!autoLineLeading && !evenSpaceLineLeading) {
                        lineLeadingSpacing = attr.getFloatValue();
                    }
                    break;
                case 4061:
                    hangingIndent = attr.getFloatValue();
                    break;
                case 3518:
                    variableCellHeight = attr.getValueTagType() == 4004;
                    break;
                case 3287:
                    horizontalCellGap = attr.getIntValue();
                    break;
                case 3288:
                    verticalCellGap = attr.getIntValue();
                    break;
                case 3508:
                    labelCellWidth = attr.getFloatValue();
                    break;
                case 4044:
                    textCellWidth = attr.getFloatValue();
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
                case 3529:
                    labelPunctuationFont = fontOf(node);
                    break;
                case 3386:
                    headerFont = fontOf(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /** The font (itemfont child) of a model node, or null. */
    static ItemFont fontOf(ItemNode node) {
        ItemFont font = null;
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3152) {
                font = new ItemFont(node);
            }
        }
        node.popState();
        return font;
    }

    private static int bulletTypeOf(int token, int current) {
        switch (token) {
            case 4026: return 5;
            case 3334: return 13026;
            case 3333: return 13027;
            case 3328: return 13024;
            case 3077:
            case 3327: return 13012;
            case 4017: return 13013;
            case 3495: return 13014;
            case 4015: return 13023;
            default: return current;
        }
    }

    private static int punctuationOf(int token, int current) {
        switch (token) {
            case 3367: return 13028;
            case 3076: return 10001;
            case 3395: return 10002;
            case 3396: return 10003;
            case 4015: return 10004;
            default: return current;
        }
    }

    public int getStyle() {
        return style;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public int getBulletType() {
        return bulletType;
    }

    public void setBulletType(int bulletType) {
        this.bulletType = bulletType;
    }

    public boolean isFilled() {
        return filled;
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    public int getPointGap() {
        return pointGap;
    }

    public int getPunctuationType() {
        return punctuationType;
    }

    public void setPunctuationType(int punctuationType) {
        this.punctuationType = punctuationType;
    }

    public String getPunctuationString() {
        return punctuationString;
    }

    /** The word joining the two ends of a score range, "to" unless the model gives one. */
    public String getRangeConnective() {
        return rangeConnective;
    }

    public int getMinSpacing() {
        return minSpacing;
    }

    public int getMinLongName() {
        return minLongName;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getLineLeadingSpacing() {
        return lineLeadingSpacing;
    }

    public boolean isAutoLineLeading() {
        return autoLineLeading;
    }

    public boolean isEvenSpaceLineLeading() {
        return evenSpaceLineLeading;
    }

    public float getHangingIndent() {
        return hangingIndent;
    }

    public boolean isVariableCellHeight() {
        return variableCellHeight;
    }

    public int getHorizontalCellGap() {
        return horizontalCellGap;
    }

    public int getVerticalCellGap() {
        return verticalCellGap;
    }

    /** Minimum width of the label column (column 0). */
    public float getLabelCellWidth() {
        return labelCellWidth;
    }

    /** Minimum width of the text column (column 1). */
    public float getTextCellWidth() {
        return textCellWidth;
    }

    public ItemBorder getBorder() {
        return border;
    }

    public boolean hasBorder() {
        return border != null && border.getBorderType() != 15001;
    }

    public ItemFont getLabelPunctuationFont() {
        return labelPunctuationFont;
    }

    public ItemFont getHeaderFont() {
        return headerFont;
    }

    public void setHorizontalAlignmentType(int alignmentType) {
        if (getBoxModel() == null) {
            setBoxModel(new BoxModel());
        }
        getBoxModel().setHorizontalAlignmentType(alignmentType);
    }

    public float getInnerTopSpacing() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getTopSpacing() : 0f;
    }

    public float getInnerBottomSpacing() {
        return getBoxModel() != null && getBoxModel().getMarginModel() != null ? getBoxModel().getMarginModel().getBottomSpacing() : 0f;
    }
}

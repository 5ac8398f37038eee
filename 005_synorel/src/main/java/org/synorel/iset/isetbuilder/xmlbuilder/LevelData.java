package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * A Table data class that can be stretched to use in a List.
 *
 */
public class LevelData extends TableGridChoiceList {

    /**
     * Builds a level from its item node and list model node.
     *
     * @param pData the parent instruction
     * @param rNode the level node
     * @param pNode the list model node
     * @param isAloneList not used
     * @throws Exception
     */
    public LevelData(final XmlInstructionBase pData,
                     final ItemNode rNode,
                     final ItemNode pNode,
                     final boolean isAloneList)
            throws Exception {
        // The parent's font size and colours are copied once here; later changes on the parent do
        // not reach this level.
        super();
        setParent(pData);
        // The list model node's position is saved before setCurrentTag and the model build move
        // it, and restored at the end so the caller sees it unchanged.
        pNode.pushState();
        setInstructionTask(1160);
        fontSize = pData.getItemFont().getSize();
        foreColor = pData.getForeColor();
        backColor = pData.getBackColor();
        // A model is set before updateData so getters have one even if no row nodes follow; each
        // row found later replaces it.
        setInstructModel(new ListModel(pNode, getItemDataManager()));
        updateData(rNode, pNode);
        pNode.popState();
    }

    /**
     * No-arg constructor.
     */
    public LevelData() {
        super();
    }

    /**
     * Reads the level attributes and builds a grid row with a cell
     * for every row node found.
     */
    @Override
    public void updateData(final ItemNode rNode, final ItemNode pNode)
        throws Exception {
        // The first attribute read is taken as the sequence in level; the loop below then restarts
        // from the first attribute, so that attribute is also checked against the tag cases.
        seqInLevel = rNode.getNextAttribute().getIntValue();
        ItemAttribute mAttrs = rNode.getFirstAttribute();
        while (mAttrs != null) {
            switch (mAttrs.getTagType()) {
                case 2791:
                    levelId = mAttrs.getIntValue();
                    levelTag = 3562;
                    // The model node's current tag must be set before the style check, which
                    // compares the style against this tag.
                    pNode.setCurrentTag("levelmodel", pNode.getCurrentNode());
                    checkLevelStyles(rNode, pNode);
                    break;

                default:
                    break;
            }
            mAttrs = rNode.getNextAttribute();
        }
        boolean hasChild = rNode.setToChild();
        while (hasChild) {
            switch (rNode.getTagType()) {
                case 4021:
                    // State is pushed before descending so popState returns the cursor to the 4021
                    // node and setToNext continues among its siblings.
                    rNode.pushState();
                    boolean hasSubChild = rNode.setToChild();
                    while (hasSubChild) {
                        switch (rNode.getTagType()) {
                            case 2222:
                                rNode.pushState();
                                GridChoiceRow grRow = new GridChoiceRow(this, rNode, pNode);
                                pNode.pushState();
                                // Each row builds a fresh model from the list model node and
                                // installs it, so after the loop the getters reflect the model
                                // built for the last row.
                                ListModel mModel = new ListModel(pNode, getItemDataManager());
                                setInstructModel(mModel);
                                CellData item = new CellData(grRow, 1070);
                                item.updateData(rNode, pNode);
                                // pNode is popped before the row is added so the next row reads
                                // the list model node from the same position.
                                pNode.popState();
                                grRow.addItemData(item);
                                addItemData(grRow);
                                rNode.popState();
                                break;
                            default:
                                break;
                        }
                        hasSubChild = rNode.setToNext();
                    }
                    rNode.popState();
                    break;
                default:
                    break;
            }
            hasChild = rNode.setToNext();
        }
    }

    /**
     * Checks for a levels style attribute
     * @param cNode The current node
     * @param mNode The list model node
     * @throws Exception
     */
    public void checkLevelStyles(final ItemNode cNode,
                                 final ItemNode mNode)
        throws Exception {
        // Attributes are reloaded because updateData has already walked the attribute cursor of
        // the same node.
        cNode.setItemAttrib();
        ItemAttribute mAttrs = cNode.getFirstAttribute();
        while (mAttrs != null) {
            switch (mAttrs.getTagType()) {
                case 2791:
                    style = readStyle(mAttrs);
                    break;
                default:
                    break;
            }
            mAttrs = cNode.getNextAttribute();
        }
        // A style of 0 skips all checks; the field starts at 1, so with no 2791 attribute the
        // style name is still looked up.
        if (style != 0) {
            String styleStr = styleName(style);
            if (styleStr.length() > 0) {
                // Only a 3562 model node is checked; if the model's tag will not accept this style
                // the list styles disagree and building stops.
                if (mNode.getTagType() == 3562) {
                    // getParentNode is dereferenced unchecked, so a 3562 node is expected to have
                    // a parent.
                    if (!mNode.setCurrentTag("levelmodel", mNode.getParentNode().getCurrentNode(), styleStr)) {
                        throw new Exception("Unordered List styles do not match");
                    }
                }
            } else {
                // Reached only when the style name is empty; styleName never returns an empty
                // string, so this branch depends on styleName staying that way.
                throw new Exception("Style attribute is missing");
            }
        }
    }

    /**
     * Converts an internal style number to its string representation.
     *
     * @param pStyle The style value to get the name of.
     * @return The name of the specified style value. Returns the
     * number itself as a string if no name matches it.
     */
    private String styleName(final int pStyle) {

        if (styleMap == null) {
            initStyleMap();
        }

        String str = null;

        boolean found = false;
        // Every key is scanned; values in the map are unique, so at most one key matches. For
        // example 6 gives "2b".
        Iterator i = styleMap.keySet().iterator();

        while (i.hasNext()) {
            String key = i.next().toString();
            if ((styleMap.get(key).intValue() == pStyle)) {
                str = key;
                found = true;
            }
        }

        // Unmapped values come back as their digits, for example 12 gives "12", so the result is
        // never empty.
        if (!found) {
            str = Integer.toString(pStyle);
        }

        return str;
    }

    /**
     * Converts a string to an equivalent report style int.
     */
    private int readStyle(ItemAttribute attr)
            throws java.lang.Exception {
        if (styleMap == null) {
            initStyleMap();
        }
        int r = -1;
        String str = attr.getStringValue();

        // Names found in the map win; anything else is read as a plain integer, so "3b" gives 7
        // and "9" gives 9.
        if (styleMap.get(str) == null) {
            r = attr.getIntValue();
        } else {
            r = (styleMap.get(str)).intValue();
        }

        return r;
    }

    /**
     * Maps report style strings to their equivalent int
     * values.
     */
    private void initStyleMap() {

        // The plain digits "1" to "4" map to 1 to 4 and the "b" forms to 5 to 8; styleName relies
        // on each value appearing only once.
        styleMap = new HashMap<String, Integer>(8);
        styleMap.put("1", 1);
        styleMap.put("2", 2);
        styleMap.put("3", 3);
        styleMap.put("4", 4);
        styleMap.put("1b", 5);
        styleMap.put("2b", 6);
        styleMap.put("3b", 7);
        styleMap.put("4b", 8);
    }

    /**
     * @return the bullet type
     */
    public int getBulletType() {
        // Without a model each getter below falls back to a fixed default, here 13023.
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getBulletType();
        } else {
            return 13023;
        }
    }

    /**
     * @return the line spacing
     */
    public float getLineSpacing() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getLineSpacing();
        } else {
            return 1.0f; // default
        }
    }

    /**
     * Convenience method that returns the minimum cell size for any
     * created cell.
     */
    public float getMinimumCellWidth(int columnIndex) {
        // Only columns 0 and 1 have a minimum width; any other index, or a missing model, gives
        // -1.
        if (getInstructModel() != null) {
            switch (columnIndex) {
                case 0:
                    return ((ListModel) getInstructModel()).getLabelCellWidth();
                case 1:
                    return ((ListModel) getInstructModel()).getTextCellWidth();
                default:
                    return -1f;
            }
        }
        return -1f;
    }

    /**
     * @return the punctuation type
     */
    public int getPunctuationType() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getPunctuationType();
        } else {
            return 10004;
        }
    }

    /**
     * @return the minimum spacing
     */
    public int getMinSpacing() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getMinSpacing();
        } else {
            return 0;
        }
    }

    /**
     * @return the default minimum name length
     */
    public int getMinLongName() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getMinLongName();
        } else {
            return 8;
        }
    }

    /**
     * @return manage case for cell labels
     */
    public boolean isUpperCase() {
        // Unlike the other getters this one has no null check and needs a model to be set.
        return ((ListModel) getInstructModel()).isUpperCase();
    }

    /**
     * @return <code>true</code> if the cells are filled
     */
    public boolean isFilled() {
        // Needs a model to be set, as isUpperCase does.
        return ((ListModel) getInstructModel()).isFilled();
    }

    /**
     * @return the default forground color for all cells
     */
    public Color getColor() {
        // Each link of the model, box model and colour is checked so that a partly set model falls
        // back to the default colour.
        if (getInstructModel() != null
                && ((ListModel) getInstructModel())
                .getBoxModel() != null
                && ((ListModel) getInstructModel())
                .getBoxModel()
                .getForeColor() != null) {
            return ((ListModel) getInstructModel())
                    .getBoxModel()
                    .getForeColor();
        }
        return DEFAULT_FORE_COLOR;
    }

    /**
     * @return the punctuation font for label cells
     */
    public ItemFont getLabelPunctuationFont() {
        ItemFont font = super.getItemFont();

        if (getInstructModel() != null && ((ListModel) getInstructModel()).getLabelPunctuationFont() != null) {
            // The model's font object is changed in place, so inherited values are written back
            // into the model, where they then count as set.
            font = ((ListModel) getInstructModel()).getLabelPunctuationFont();
            if (font.isInheritFaceName() && super.getItemFont().getFontName() != null) {
                font.setFontName(super.getItemFont().getFontName());
            }
            // A size of -1 on the item font means unset and is not inherited.
            if (font.isInheritSize() && super.getItemFont().getSize() != -1) {
                font.setFontSize(super.getItemFont().getSize());
            }
            if (font.isInheritStyle()) {
                font.setFontItalic(super.getItemFont().isItalic());
            }
            if (font.isInheritWeight()) {
                font.setFontBold(super.getItemFont().isBold());
            }
        }
        return font;
    }

    /**
     * @return the hanging indent distance
     */
    public float getHangingIndent() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getHangingIndent();
        } else {
            return 0;
        }
    }

    /**
     * @return the left margin points if set
     */
    @Override
    public float getLeftMarginPoints() {
        return leftMargin;
    }

    /**
     * @param leftMargin margin in points
     */
    public void setLeftMarginPoints(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * @return the right margin points if set
     */
    @Override
    public float getRightMarginPoints() {
        return rightMargin;
    }

    /**
     * @param rightMargin margin in points
     */
    public void setRightMarginPoints(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public boolean isStandAlone() {
        return standAlone;
    }

    @Override
    public Color getForeColor() {
        return foreColor;
    }

    @Override
    public Color getBackColor() {
        return backColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public float getHeaderCellWidth() {
        return 0f;
    }

    @Override
    public float getResponseCellWidth() {
        return 0f;
    }

    @Override
    public int getHorizontalCellGap() {
        // -1 means no gap is set, as with the vertical gap.
        int gap = -1;
        if (getInstructModel() != null) {
            gap = ((ListModel) getInstructModel()).getHorizontalCellGap();
        }
        return gap;
    }

    @Override
    public int getVeritcalCellGap() {
        return -1;
    }

    public float getLineLeadingSpacing() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getLineLeadingSpacing();
        } else {
            return 0f;
        }
    }

    public boolean isAutoLineLeading() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).isAutoLineLeading();
        } else {
            return true;
        }
    }

    public boolean isEvenSpaceLineLeading() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).isEvenSpaceLineLeading();
        } else {
            return true;
        }
    }

    @Override
    public boolean hasBorder() {
        return false;
    }

    /**
     * Returns the ordered property of a level
     * @return True if ordered else false
     */
    public boolean isOrdered() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).isOrdered();
        } else {
            return false;
        }
    }

    /**
     * Gets the punctuation string
     * @return The punctiation string or null
     */
    public String getPunctuationString() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getPunctuationString();
        } else {
            return null;
        }
    }

    /**
     * Returns the variable cell height
     * @return Whether or not the cell height is variable
     */
    public boolean isVariableCellHeight() {
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).isVariableCellHeight();
        } else {
            return true;
        }
    }

    /**
     * Returns the levels identifier
     * @return the levels identifier
     */
    public int getLevelID() {
        return levelId;
    }

    /**
     * Returns seq in level
     * @return sequence in level
     */
    public int getSeqInLevel() {
        return seqInLevel;
    }

    public void setPointGap(int pPointGap) {
        pointGap = pPointGap;
    }

    public void setTopSpacing(float pTopSpacing) {
        topSpacing = pTopSpacing;
    }

    public float getTopSpacing() {
        return topSpacing;
    }

    /**
     * Gets the point gap if set or returns the default
     * @return The point gap
     */
    public int getPointGap() {
        // The value stored by setPointGap is not read here; the model's value or 1 is always
        // returned.
        if (getInstructModel() != null) {
            return ((ListModel) getInstructModel()).getPointGap();
        } else {
            return 1;
        }
    }

    public void setHorizontalAlignmentType(int type) {
        horizontalAlignmentType = type;
    }

    @Override
    public int getHorizontalAlignmentType() {
        return horizontalAlignmentType;
    }

    // class data
    private float rightMargin;

    private float leftMargin;

    private boolean standAlone;

    private Color foreColor;

    private Color backColor;

    private int fontSize = 12;

    private int levelId;

    private int levelTag;

    private int seqInLevel;

    private int pointGap;

    private float topSpacing;

    private int horizontalAlignmentType;

    /**
     * The hash map for used for text style.
     */
    private HashMap<String, Integer> styleMap;

    /**
     * Ordered list report style int.
     */
    private int style = 1;
}

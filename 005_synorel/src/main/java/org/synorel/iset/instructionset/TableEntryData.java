/*
 * Holds the attributes of one table cell entry on top of the box styling kept by InstructionBox:
 * column name, span start and end names, extra rows spanned, column and row separators, horizontal
 * and vertical alignment, an alignment character with its offset, and a style string. The single
 * constructor fixes every value, and the class offers only getters for them, so an entry's own
 * attributes do not change after construction. equals and hashCode extend the InstructionBox
 * versions with all eleven entry attributes, so two entries match only when the inherited box
 * state and every entry value agree.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * <p/>
 * class TableEntryData extends InstructionBox: Entry for a row
 */

public class TableEntryData extends InstructionBox {

    private String entryColName; //colname attribute
    private int nmoreRows; //morerows attribute
    private int nentryColSep = -1;
    private int nentryRowSep = -1;
    private int nentryHorzAlign; // horizontal align
    private int nentryVertAlign; // vertical align
    private String strAlignCharacter;
    private String entryNamest;
    private String entryNameend;  // columns spanned start name, end name
    private int nCharOff;
    private String strEntryStyle;

    /**
     * Instantiation
     */
    public TableEntryData(int nSequenceNo, Vector boldItalicAttributes,
                          Color foregroundColor, Color backgroundColor,
                          ItemFont font, boolean isShown, int textAlignment,
                          int textbaseLineAlignment, Color borderColor, int borderWidthType,
                          int boxShadowWidth, float boxBorderTop, float boxBorderRight,
                          float boxBorderBottom, float boxBorderLeft, boolean isTopEmpty,
                          boolean isRightEmpty, boolean isBottomEmpty, boolean isLeftEmpty,
                          float blockWidth, float blockHeight, int textBoxWidth,
                          int textBoxHeight, String altLabelText, String entryColName, String entryNamest,
                          String entryNameend, int nmoreRows, int nentryColSep,
                          int nentryRowSep, int nentryHorzAlign, int nentryVertAlign,
                          String strAlignCharacter, int nCharOff, String strEntryStyle) {
        // The first 24 arguments, from nSequenceNo through altLabelText, pass to InstructionBox
        // unchanged and in the same order; only the arguments after altLabelText are kept in this
        // class.
        super(nSequenceNo, boldItalicAttributes, foregroundColor, backgroundColor, font, isShown,
                textAlignment, textbaseLineAlignment, borderColor, borderWidthType, boxShadowWidth,
                boxBorderTop, boxBorderRight, boxBorderBottom, boxBorderLeft, isTopEmpty,
                isRightEmpty, isBottomEmpty, isLeftEmpty, blockWidth, blockHeight, textBoxWidth,
                textBoxHeight, altLabelText);
        // String attributes keep whatever reference is passed, null included, and equals and
        // hashCode both handle null without failing.
        this.entryColName = entryColName;
        this.entryNamest = entryNamest;
        this.entryNameend = entryNameend;
        // Numeric attributes are stored as given with no range check, so negative or zero values
        // are kept unchanged.
        this.nmoreRows = nmoreRows;
        this.nentryColSep = nentryColSep;
        this.nentryRowSep = nentryRowSep;
        this.nentryHorzAlign = nentryHorzAlign;
        this.nentryVertAlign = nentryVertAlign;
        this.strAlignCharacter = strAlignCharacter;
        this.nCharOff = nCharOff;
        this.strEntryStyle = strEntryStyle;
    }

    /**
     * @return String name for the column
     */
    public String getEntryColName() {
        return this.entryColName;
    }

    /**
     * @return String name for the starting column
     */
    public String getEntryNamest() {
        return this.entryNamest;
    }

    /**
     * @return String name for the ending column
     */
    public String getEntryNameend() {
        return this.entryNameend;
    }

    /**
     * @return More rows attribute
     */
    public int getMoreRows() {
        return this.nmoreRows;
    }

    public int getEntryHorzAlignment() {
        return nentryHorzAlign;
    }

    public int getEntryVerticalAlignment() {
        return nentryVertAlign;
    }


    /**
     * @return Returns the entryColSep.
     */
    public int getEntryColSep() {
        return nentryColSep;
    }

    /**
     * @return Returns the nentryRow Sep.
     */
    public int getEntryRowSep() {
        return nentryRowSep;
    }


    /**
     * @return Returns the strAlignCharacter.
     */
    public String getEntryAlignCharacter() {
        return strAlignCharacter;
    }

    /**
     * @return Returns the nCharOff offset.
     */
    public int getEntryCharOff() {
        return nCharOff;
    }

    /**
     * @return Returns the strEntryStyle.
     */
    public String getStrEntryStyle() {
        return strEntryStyle;
    }


    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TableEntryData))
            return false;

        // The inherited box state is checked before any entry field, and the instanceof test above
        // means the cast below cannot fail.
        if (!super.equals(obj))
            return false;

        TableEntryData entryData = (TableEntryData) obj;

        // Each String attribute is compared in the same null-aware way: two nulls match, a null
        // against a non-null never matches, and otherwise String.equals decides, which is
        // case-sensitive.
        if ((entryColName != null) ? (!entryColName.equals(entryData.entryColName)) : (entryData.entryColName != null))
            return false;
        if ((entryNamest != null) ? (!entryNamest.equals(entryData.entryNamest)) : (entryData.entryNamest != null))
            return false;
        if ((entryNameend != null) ? (!entryNameend.equals(entryData.entryNameend)) : (entryData.entryNameend != null))
            return false;
        // Integer attributes must match exactly; the order of these checks changes only how early
        // a mismatch returns, never the result.
        if (nmoreRows != entryData.nmoreRows)
            return false;
        if (nentryColSep != entryData.nentryColSep)
            return false;
        if (nentryRowSep != entryData.nentryRowSep)
            return false;
        if (nentryHorzAlign != entryData.nentryHorzAlign)
            return false;
        if (nentryVertAlign != entryData.nentryVertAlign)
            return false;
        if ((strAlignCharacter != null) ? (!strAlignCharacter.equals(entryData.strAlignCharacter)) : (entryData.strAlignCharacter != null))
            return false;
        if (nCharOff != entryData.nCharOff)
            return false;
        if ((strEntryStyle != null) ? (!strEntryStyle.equals(entryData.strEntryStyle)) : (entryData.strEntryStyle != null))
            return false;

        return true;
    }

    /**
     * The hash combines the InstructionBox hash with the entry attributes compared in equals.
     */
    public int hashCode() {
        // A null string contributes 0, matching how equals treats two nulls as equal, so entries
        // that are equal always produce the same hash.
        int h = 31 * super.hashCode() + (entryColName != null ? entryColName.hashCode() : 0);
        h = 31 * h + (entryNamest != null ? entryNamest.hashCode() : 0);
        h = 31 * h + (entryNameend != null ? entryNameend.hashCode() : 0);
        h = 31 * h + (strAlignCharacter != null ? strAlignCharacter.hashCode() : 0);
        h = 31 * h + (strEntryStyle != null ? strEntryStyle.hashCode() : 0);
        // Folds the three row and column values into the running hash in one step; for example h =
        // 0, nmoreRows = 1 and both separators -1 give 31 * (31 * (0 + 1) - 1) - 1 = 929.
        h = 31 * (31 * (31 * h + nmoreRows) + nentryColSep) + nentryRowSep;
        // The multiplications may overflow and wrap around, which is harmless for a hash and never
        // throws.
        return 31 * (31 * (31 * h + nentryHorzAlign) + nentryVertAlign) + nCharOff;
    }


}

/*
 * Holds the settings of a text item that points at a focus. On top of the TextData state passed to
 * the superclass, it keeps a focus ID, singular and plural text, a line separator, a bracket type
 * and three flags. Each added field is set once by the constructor and only read afterwards,
 * because the class has no setters. equals widens the superclass comparison to all eight added
 * fields. hashCode mixes in only the bracket type and focus ID, so equal objects still get equal
 * hashes.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class FocusReferenceData extends TextData {
    private String strFocusID, strSingularText, strPluralText, strLineSeparator;
    private int nBracketType;
    private boolean isNoneReferenceData;

    private boolean hasParens;

    private boolean hasParensAttrib;

    public FocusReferenceData(int nNumericID, Vector vtChildren,
                              Color foreColor, Color backColor, ItemFont fontTitle,
                              boolean bVisible, int nLeft, int nTop, Color borderColor,
                              String strText, int nWidth, int nHeight, boolean bSelectable,
                              String strFocusID, String strSingularText, String strPluralText,
                              String strLineSeparator, int nBracketType,
                              String strCaption, boolean isNoneReferenceData, boolean hasParens, boolean hasParensAttrib) {
        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible, nLeft, nTop, borderColor, strText,
                nWidth, nHeight, bSelectable, strCaption);
        this.strFocusID = strFocusID;
        this.strSingularText = strSingularText;
        this.strPluralText = strPluralText;
        this.strLineSeparator = strLineSeparator;
        this.nBracketType = nBracketType;
        this.isNoneReferenceData = isNoneReferenceData;
        this.hasParens = hasParens;
        this.hasParensAttrib = hasParensAttrib;
    }

    /**
     * True for any non-null focus ID; only a null ID makes this false.
     */
    public boolean isFocusReference() {
        return strFocusID != null;
    }

    public String getFocusID() {
        return strFocusID;
    }

    public String getSingularText() {
        return strSingularText;
    }

    public String getPluralText() {
        return strPluralText;
    }

    public int getBracketType() {
        return nBracketType;
    }

    public String getLineSeparator() {
        return strLineSeparator;
    }

    public boolean isNoneReferenceData() {
        return isNoneReferenceData;
    }

    public boolean hasParens() {
        return hasParens;
    }

    public boolean hasParensAttrib() {
        return hasParensAttrib;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FocusReferenceData)) return false;
        if (!super.equals(o)) return false;

        final FocusReferenceData focusReferenceData = (FocusReferenceData) o;

        if (nBracketType != focusReferenceData.nBracketType) return false;
        // String fields are compared null-safely: two nulls match, and null against a non-null
        // value is unequal. The same pattern repeats for the next three strings.
        if (strFocusID != null ? !strFocusID.equals(focusReferenceData.strFocusID) : focusReferenceData.strFocusID != null) return false;
        if (strLineSeparator != null ? !strLineSeparator.equals(focusReferenceData.strLineSeparator) : focusReferenceData.strLineSeparator != null) return false;
        if (strPluralText != null ? !strPluralText.equals(focusReferenceData.strPluralText) : focusReferenceData.strPluralText != null) return false;
        if (strSingularText != null ? !strSingularText.equals(focusReferenceData.strSingularText) : focusReferenceData.strSingularText != null) return false;
        // Three booleans close the check, so two items that differ only in a parens flag are
        // unequal but can still share a hash.
        if (isNoneReferenceData != focusReferenceData.isNoneReferenceData) return false;
        if (hasParens != focusReferenceData.hasParens) return false;
        if (hasParensAttrib != focusReferenceData.hasParensAttrib) return false;

        return true;
    }

    /**
     * Example: a superclass hash of 5, bracket type 2 and a null focus ID give 31 * (31 * 5 + 2) +
     * 0 = 31 * 157 = 4867.
     */
    public int hashCode() {
        // Built from the superclass hash, the bracket type and the focus ID, all of which equals compares.
        return 31 * (31 * super.hashCode() + nBracketType) + (strFocusID != null ? strFocusID.hashCode() : 0);
    }
}

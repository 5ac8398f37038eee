/*
 * Extends ChoiceList with settings for how zones are drawn: an outline width and colour, a shade
 * colour and a zone action code. It adds a default outline flag with its own width and colour, and
 * preselected outline width, colour, shade and action values. The ChoiceList arguments go to the
 * parent, and the zone settings are stored here and read through getters. equals compares the
 * parent's fields and then the fields below, and hashCode adds only nZoneAction to the parent
 * hash.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * An object of this class represents a Zone Data instruction
 */
public class ZoneData extends ChoiceList {

    private int nOutlineWidth;

    /**
     * This int is compared as a plain value, and it is the only field of this class that hashCode
     * uses.
     */
    private int nZoneAction;

    private int nDefOutlineWidth;

    private int nPreSelZonAction;

    private int nPreselectedOutlineWidth;

    private int nPreSelZoneAction;

    /**
     * This is separate from choiceOutlineColor, which the constructor passes to ChoiceList; this
     * one is returned by getOutLineColor.
     */
    private Color outlineColor;

    private Color shadeColor;

    private Color defOutlineColor;

    private Color preSelOutlineColor;

    private Color preSelShadeColor;

    private boolean bDefOutline;

    /**
     * Everything up to useMultipleColumns, plus strViewAlignment at the end, goes to ChoiceList;
     * the arguments from nOutlineWidth to bDefOutline supply this class's values.
     */
    public ZoneData(int nID, Vector vGroupIDs, Color foregroundColor,
            Color backgroundColor, ItemFont font, boolean bOutlined,
            int nLeftMargin, int nRightMargin, Color choiceOutlineColor,
            int nVisualCueHeight, int nVisualCueWidth,
            float visualCueTopPosition, float visualCueBookmarkTopPosition,
            float visualCueLeftPosition, float visualCueLineIndent,
            boolean bContentHyphenation, boolean bLeftHyphenating,
            boolean bRightHyphenating, boolean bChoiceObjectHighlighted,
            float lineLeading, float paragraphLeading,
            int nAfterParagraphIndent, int nBeforeParagraphIndent,
            int nVisualCueVerticalSpacing, int numberLeftMargin,
            int numberRightMargin, int visualCueRightPosition,
            int numberVerticalSpacing, float visualCueLeading,
            Color visualCueForegroundColor, Color visualCueBackgroundColor,
            boolean useMultipleColumns, int nOutlineWidth, int nZoneAction,
            int nDefOutlineWidth, int nPreSelZonAction,
            int nPreselectedOutlineWidth, int nPreSelZoneAction,
            Color outlineColor, Color shadeColor, Color defOutlineColor,
            Color preSelOutlineColor, Color preSelShadeColor,
            boolean bDefOutline, String strViewAlignment) {
        super(nID, vGroupIDs, foregroundColor, backgroundColor, font,
                bOutlined, nLeftMargin, nRightMargin, choiceOutlineColor,
                nVisualCueHeight, nVisualCueWidth, visualCueTopPosition,
                visualCueBookmarkTopPosition, visualCueLeftPosition,
                visualCueLineIndent, bContentHyphenation, bLeftHyphenating,
                bRightHyphenating, bChoiceObjectHighlighted, lineLeading,
                paragraphLeading, nAfterParagraphIndent, nBeforeParagraphIndent,
                nVisualCueVerticalSpacing, numberLeftMargin, numberRightMargin,
                visualCueRightPosition, numberVerticalSpacing, visualCueLeading,
                visualCueForegroundColor, visualCueBackgroundColor,
                useMultipleColumns, strViewAlignment);

        // Values are copied from the arguments without any checks, so null colours and negative
        // widths are kept as given.
        this.nOutlineWidth = nOutlineWidth;
        this.nZoneAction = nZoneAction;
        this.nDefOutlineWidth = nDefOutlineWidth;
        this.nPreSelZoneAction = nPreSelZoneAction;
        this.nPreselectedOutlineWidth = nPreselectedOutlineWidth;
        this.nPreSelZoneAction = nPreSelZoneAction;
        this.outlineColor = outlineColor;
        this.shadeColor = shadeColor;
        this.defOutlineColor = defOutlineColor;
        this.preSelOutlineColor = preSelOutlineColor;
        this.preSelShadeColor = preSelShadeColor;
        this.bDefOutline = bDefOutline;
    }

    /**
     * This is the width of the normal outline; the default and preselected outlines each have
     * their own width getter below.
     */
    public int getOutLineWidth() {
        return nOutlineWidth;
    }

    public int getZoneAction() {
        return nZoneAction;
    }

    public Color getOutLineColor() {
        return this.outlineColor;
    }

    public Color getShadeColor() {
        return this.shadeColor;
    }

    /**
     * Returns the flag as given; the default width and colour getters do not consult it.
     */
    public boolean isDefOutLine() {
        return bDefOutline;
    }

    public Color getDefOutLineColor() {
        return this.defOutlineColor;
    }

    public int getDefOutlineWidth() {
        return nDefOutlineWidth;
    }

    public int getPreSelectOutlineWidth() {
        return nPreselectedOutlineWidth;
    }

    public int getPreSelZoneAction() {
        return nPreSelZoneAction;
    }

    public Color getPreSelOutLineColor() {
        return this.preSelOutlineColor;
    }

    public Color getPreSelShadeColor() {
        return this.preSelShadeColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ZoneData))
            return false;
        if (!super.equals(obj))
            return false;

        final ZoneData other = (ZoneData) obj;

        // After ChoiceList's check, the primitives are compared first and the five colours last,
        // since the colours need null handling.
        if (bDefOutline != other.bDefOutline)
            return false;
        if (nDefOutlineWidth != other.nDefOutlineWidth)
            return false;
        if (nOutlineWidth != other.nOutlineWidth)
            return false;
        if (nPreSelZonAction != other.nPreSelZonAction)
            return false;
        if (nPreSelZoneAction != other.nPreSelZoneAction)
            return false;
        if (nPreselectedOutlineWidth != other.nPreselectedOutlineWidth)
            return false;
        if (nZoneAction != other.nZoneAction)
            return false;
        // Colours match null-safely: two nulls count as equal, and otherwise Color.equals compares
        // the packed RGB value, alpha included.
        if (this.defOutlineColor != null ? !this.defOutlineColor
                .equals(other.defOutlineColor) : other.defOutlineColor != null)
            return false;
        if (this.outlineColor != null ? !this.outlineColor
                .equals(other.outlineColor) : other.outlineColor != null)
            return false;
        if (this.preSelOutlineColor != null ? !this.preSelOutlineColor
                .equals(other.preSelOutlineColor)
                : other.preSelOutlineColor != null)
            return false;
        if (this.preSelShadeColor != null ? !this.preSelShadeColor
                .equals(other.preSelShadeColor)
                : other.preSelShadeColor != null)
            return false;
        if (this.shadeColor != null ? !this.shadeColor
                .equals(other.shadeColor) : other.shadeColor != null)
            return false;

        return true;
    }

    /**
     * The hash combines ChoiceList's hash with the zone action, which equals() compares.
     */
    @Override
    public int hashCode() {
        // Example: a parent hash of 10 and a zone action of 3 give 31 * 10 + 3 = 313.
        return 31 * super.hashCode() + nZoneAction;
    }

}

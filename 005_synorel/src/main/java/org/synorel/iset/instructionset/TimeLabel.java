/*
 * Holds the settings for a timer label on top of the text styling kept by TextData: an applet
 * text, a units string and separator, singular and plural words for hours, minutes and seconds, a
 * float gap and an info-label flag. The constructor sets every value, and the getters read them
 * back; no setters are shown. equals compares all of these fields after TextData's own check,
 * while hashCode mixes in only the applet text.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Represents a time label used to display and store the timer activity during
 * test delivery.
 */
public class TimeLabel extends TextData {

    /**
     * This is the only field of this class that hashCode uses.
     */
    private String strAppletText;

    private String strUnitsSeparator;

    private String strUnits;

    /**
     * The six unit words are stored as given. A null word is allowed, since equals treats two
     * nulls as matching.
     */
    private String strSingularSecondsText;

    private String strPluralHoursText;

    private String strSingularHoursText;

    private String strPluralMinutesText;

    private String strSingularMinutesText;

    private String strPluralSecondsText;

    /**
     * equals compares this with !=, so 0.0f and -0.0f count as equal, while a NaN gap never
     * matches another instance's value.
     */
    private float nPointGap;

    private boolean bDisplayInfoLabels;

    /**
     * Every argument up to bLabelHidden, plus strViewAlignment at the end, goes to TextData; the
     * rest fill this class's fields. Each unit's words arrive singular first, then plural, so
     * swapping a pair of arguments swaps the wording without any error.
     */
    public TimeLabel(int nID, Vector vGroupIDs, Color foregroundColor,
            Color backgroundColor, ItemFont font, boolean bOutlined,
            int nLeftMargin, int nRightMargin, Color outlineColor,
            String strName, int nHeight, int nWidth, boolean bLabelHidden,
            String strAppletText, String strUnitsSeparator, String strUnits,
            String strSingularHoursText, String strPluralHoursText,
            String strSingularMinutesText, String strPluralMinutesText,
            String strSingularSecondsText, String strPluralSecondsText,
            float nPointGap, boolean bDisplayInfoLabels, String strViewAlign) {
        super(nID, vGroupIDs, foregroundColor, backgroundColor, font, bOutlined,
                nLeftMargin, nRightMargin, outlineColor, strName, nHeight,
                nWidth, bLabelHidden, strViewAlign);

        // The assignments follow a different order from the parameters, but each field takes the
        // argument of the same name.
        this.strAppletText = strAppletText;
        this.strUnitsSeparator = strUnitsSeparator;
        this.strUnits = strUnits;
        this.strSingularSecondsText = strSingularSecondsText;
        this.strPluralHoursText = strPluralHoursText;
        this.strSingularHoursText = strSingularHoursText;
        this.strPluralMinutesText = strPluralMinutesText;
        this.strSingularMinutesText = strSingularMinutesText;
        this.strPluralSecondsText = strPluralSecondsText;
        this.nPointGap = nPointGap;
        this.bDisplayInfoLabels = bDisplayInfoLabels;
    }

    public String getAppletText() {
        return strAppletText;
    }

    public String getUnitsSeparator() {
        return strUnitsSeparator;
    }

    /**
     * Returns bDisplayInfoLabels as passed in; nothing in this class changes it after
     * construction.
     */
    public boolean canDisplayInfoLabels() {
        return this.bDisplayInfoLabels;
    }

    public float getDisplayPointGap() {
        return nPointGap;
    }

    public String getPluralHoursText() {
        return strPluralHoursText;
    }

    public String getSingularHoursText() {
        return strSingularHoursText;
    }

    public String getPluralMinutesText() {
        return strPluralMinutesText;
    }

    public String getSingularMinutesText() {
        return strSingularMinutesText;
    }

    public String getPluralSecondsText() {
        return strPluralSecondsText;
    }

    public String getSingularSecondsText() {
        return strSingularSecondsText;
    }

    /**
     * Checks run cheapest first: identity, then type, then TextData's fields, then primitives,
     * then strings. instanceof also rejects null, and it lets subclasses of TimeLabel match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TimeLabel))
            return false;
        if (!super.equals(obj))
            return false;

        final TimeLabel other = (TimeLabel) obj;

        if (bDisplayInfoLabels != other.bDisplayInfoLabels)
            return false;
        if (nPointGap != other.nPointGap)
            return false;
        // Each string test is null-safe: two nulls match, a null against a value fails, and
        // otherwise String.equals decides.
        if (this.strAppletText != null ? !this.strAppletText
                .equals(other.strAppletText) : other.strAppletText != null)
            return false;
        if (this.strPluralHoursText != null ? !this.strPluralHoursText
                .equals(other.strPluralHoursText)
                : other.strPluralHoursText != null)
            return false;
        if (this.strPluralMinutesText != null ? !this.strPluralMinutesText
                .equals(other.strPluralMinutesText)
                : other.strPluralMinutesText != null)
            return false;
        if (this.strPluralSecondsText != null ? !this.strPluralSecondsText
                .equals(other.strPluralSecondsText)
                : other.strPluralSecondsText != null)
            return false;
        if (this.strSingularHoursText != null ? !this.strSingularHoursText
                .equals(other.strSingularHoursText)
                : other.strSingularHoursText != null)
            return false;
        if (this.strSingularMinutesText != null ? !this.strSingularMinutesText
                .equals(other.strSingularMinutesText)
                : other.strSingularMinutesText != null)
            return false;
        if (this.strSingularSecondsText != null ? !this.strSingularSecondsText
                .equals(other.strSingularSecondsText)
                : other.strSingularSecondsText != null)
            return false;
        if (this.strUnits != null ? !this.strUnits.equals(other.strUnits)
                : other.strUnits != null)
            return false;
        if (this.strUnitsSeparator != null ? !this.strUnitsSeparator
                .equals(other.strUnitsSeparator)
                : other.strUnitsSeparator != null)
            return false;

        return true;
    }

    /**
     * The hash combines TextData's hash with the applet text, which equals() compares, so equal
     * labels share a hash.
     */
    @Override
    public int hashCode() {
        // Example: a TextData hash of 7 with a null applet text gives 31 * 7 + 0 = 217.
        return 31 * super.hashCode() + (strAppletText != null ? strAppletText.hashCode() : 0);
    }

}

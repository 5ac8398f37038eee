/*
 * Holds the settings of a whole choice scale. The constructor passes the shared box settings to
 * InstructionBox and stores the scale length and type, choice indicator, label orientation, end
 * arrows, four colours, line thickness, tic sizes, number of choices and unit type. Each value is
 * assigned once in the constructor and read through getters, and two checks test the label
 * orientation against fixed codes. equals compares every scale field after the superclass check,
 * and hashCode mixes a subset of them so that equal objects hash alike.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class ScaleChoiceList extends InstructionBox {

    /**
     * Scale length held as a float despite the n prefix; callers read it through getScaleSize.
     */
    private float nScaleLength;
    private int nScaleType;
    /**
     * Integer code for how a chosen option is indicated, returned unchanged by getChoiceIndicator.
     */
    private int nChoiceIndicator;
    private int nLabelOrientation;
    private int nLineThickness;
    private int nMaxTicLength;
    private int nNumberOfChoices;

    /**
     * Thickness values for three tic sizes, each with its own getter and no ordering enforced
     * between them.
     */
    private int nSmallTicThickness;
    private int nMediumTicThickness;
    private int nLargeTicThickness;

    private int nUnitType;

    /**
     * Flags for arrows at the start and end of the scale, returned by hasStartArrow and
     * hasEndArrow.
     */
    private boolean bHasStartArrow;
    private boolean bHasEndArrow;

    /**
     * Colours for selected and unselected choices, the choice fill and the scale line; any of them
     * may be null, and equals handles null on either side.
     */
    private Color selectColor;
    private Color unSelectColor;
    private Color fillChoiceColor;
    private Color lineColor;

    public ScaleChoiceList(int nID,
                           Vector children,
                           Color foreColor,
                           Color backColor,
                           ItemFont itemFont,
                           boolean bHasBorder,
                           int nBorderType,
                           int nBorderWidth,
                           Color borderColor,
                           int nBorderX,
                           int nBorderY,
                           float marginLeft,
                           float marginTop,
                           float marginRight,
                           float marginBottom,
                           boolean hasLeftBorder,
                           boolean hasTopBorder,
                           boolean hasRightBorder,
                           boolean hasBottomBorder,
                           float paddingX,
                           float paddingY,
                           int width,
                           int height,
                           float nScaleLength,
                           int nScaleType,
                           int nChoiceIndicator,
                           int nLabelOrientation,
                           boolean bHasStartArrow,
                           boolean bHasEndArrow,
                           Color selectColor,
                           Color unSelectColor,
                           Color fillChoiceColor,
                           Color lineColor,
                           int nLineThickness,
                           int nMaxTicLength,
                           int nNumberOfChoices,
                           int nSmallTicThickness,
                           int nMediumTicThickness,
                           int nLargeTicThickness,
                           int nUnitType,
                           String name) {

        // The superclass call comes first, as Java requires. Every scale argument is then copied
        // into its field without validation.
        super(nID, children,
                foreColor, backColor,
                itemFont,
                bHasBorder, nBorderType,
                nBorderWidth, borderColor,
                nBorderX, nBorderY,
                marginLeft, marginTop, marginRight, marginBottom,
                hasLeftBorder, hasTopBorder, hasRightBorder, hasBottomBorder,
                paddingX, paddingY,
                width, height,
                name);
        this.nScaleLength = nScaleLength;
        this.nScaleType = nScaleType;
        this.nChoiceIndicator = nChoiceIndicator;
        this.nLabelOrientation = nLabelOrientation;
        this.bHasStartArrow = bHasStartArrow;
        this.bHasEndArrow = bHasEndArrow;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        this.fillChoiceColor = fillChoiceColor;
        this.lineColor = lineColor;
        this.nLineThickness = nLineThickness;
        this.nMaxTicLength = nMaxTicLength;
        this.nNumberOfChoices = nNumberOfChoices;

        this.nSmallTicThickness = nSmallTicThickness;
        this.nMediumTicThickness = nMediumTicThickness;
        this.nLargeTicThickness = nLargeTicThickness;

        this.nUnitType = nUnitType;
    }

    // public methods

    public int getScaleType() {
        return nScaleType;
    }

    /**
     * Returns the length stored from the nScaleLength argument.
     */
    public float getScaleSize() {
        return nScaleLength;
    }

    public boolean hasStartArrow() {
        return bHasStartArrow;
    }

    public boolean hasEndArrow() {
        return bHasEndArrow;
    }

    public int getChoiceIndicator() {
        return nChoiceIndicator;
    }

    /**
     * Returns the colour stored from the fillChoiceColor argument.
     */
    public Color getScaleFillColor() {
        return fillChoiceColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public int getLineThickness() {
        return nLineThickness;
    }

    public int getMaxTicLength() {
        return nMaxTicLength;
    }

    public int getNumberOfChoices() {
        return nNumberOfChoices;
    }

    public int getLabelOrientation() {
        return nLabelOrientation;
    }

    public int getSmallTicThickness() {
        return nSmallTicThickness;
    }

    public int getMediumTicThickness() {
        return nMediumTicThickness;
    }

    public int getLargeTicThickness() {
        return nLargeTicThickness;
    }

    // 6017 is the vertical label orientation code
    public boolean isLabelOrientationVertical() {
        // Only an exact match counts, so any other value, including the horizontal code, yields
        // false.
        return nLabelOrientation == 6017;
    }

    // 6016 is the horizontal label orientation code
    public boolean isLabelOrietationHorizontal() {
        // This check and the vertical one never both return true, and a code that matches neither
        // makes both return false.
        return nLabelOrientation == 6016;
    }
    
    public int getUnitType() {
        return nUnitType;
    }

    /**
     * Equal means the same object, or a ScaleChoiceList (subclasses included) that passes the
     * superclass equals and matches every field below.
     */
    public boolean equals(Object obj) {
        //self check
        if (this == obj)
            return true;
        //null check
        if (obj == null)
            return false;
        //type check and cast
        if (!(obj instanceof ScaleChoiceList))
            return false;

        if (!super.equals(obj))
            return false;

        ScaleChoiceList objectData = (ScaleChoiceList) obj;

        if (bHasEndArrow != objectData.bHasEndArrow) return false;
        if (bHasStartArrow != objectData.bHasStartArrow) return false;
        if (nChoiceIndicator != objectData.nChoiceIndicator) return false;
        if (nLabelOrientation != objectData.nLabelOrientation) return false;
        if (nLargeTicThickness != objectData.nLargeTicThickness) return false;
        if (nLineThickness != objectData.nLineThickness) return false;
        if (nMaxTicLength != objectData.nMaxTicLength) return false;
        if (nMediumTicThickness != objectData.nMediumTicThickness) return false;
        if (nNumberOfChoices != objectData.nNumberOfChoices) return false;
        // Floats are compared with !=, so a length of 0.0f matches -0.0f.
        if (nScaleLength != objectData.nScaleLength) return false;
        if (nScaleType != objectData.nScaleType) return false;
        if (nSmallTicThickness != objectData.nSmallTicThickness) return false;
        if (nUnitType != objectData.nUnitType) return false;

        // The colours are compared null-safely, so two nulls match and a single null does not.
        if (fillChoiceColor != null ?
            !fillChoiceColor.equals(objectData.fillChoiceColor) :
            objectData.fillChoiceColor != null) {
            return false;
        }
        if (lineColor != null ?
            !lineColor.equals(objectData.lineColor) :
            objectData.lineColor != null) {
            return false;
        }
        if (selectColor != null ?
            !selectColor.equals(objectData.selectColor) :
            objectData.selectColor!= null) {
            return false;
        }
        if (unSelectColor != null ?
            !unSelectColor.equals(objectData.unSelectColor) :
            objectData.unSelectColor != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the inherited hash with the scale type, number of choices and unit type, which
     * equals also compares.
     */
    public int hashCode() {
        // With a superclass hash of 0, scale type 2, 5 choices and unit type 1, the inner value is
        // 2, h = 31 * 2 + 5 = 67, and the result is 31 * 67 + 1 = 2078.
        int h = 31 * (31 * super.hashCode() + nScaleType) + nNumberOfChoices;
        return 31 * h + nUnitType;
    }

}

/*
 * Describes one choice on a scale as a Choice with extra values: a key flag, a label orientation
 * code, a numeric identifier, and tic thickness, length and maximum length. The constructor passes
 * the shared box settings to Choice and stores the extra values unchanged. Getters expose those
 * values, and equals and hashCode build on the superclass comparison.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class ScaleChoice extends Choice {

    // attribute
    private boolean bKey;
    private int nLabelOrientation;
    /**
     * Identifier returned by getNumericIdentifier; it is the only field of this class that feeds
     * hashCode.
     */
    private int nNumericID;
    /**
     * Tic sizes are stored with no check that nTicLength stays within nMaxTicLength.
     */
    private int nTicThickness;
    private int nTicLength;
    private int nMaxTicLength;

    public ScaleChoice(int nID,
                               Vector children,
                               Color foreColor,
                               Color backColor,
                               ItemFont itemFont,
                               boolean bHasBorder,
                               int nBorderType,
                               int nBorderWidth,
                               Color borderColor,
                               boolean bKey,
                               int nLabelOrientation,
                               int nNumericID,
                               int nTicThickness,
                               int nTicLength,
                               int nMaxTicLength,
                               int nBorderX, int nBorderY,
                               float marginLeft, float marginTop, float marginRight, float marginBottom,
                               boolean hasLeftBorder, boolean hasTopBorder, boolean hasRightBorder,
                               boolean hasBottomBorder,
                               float paddingX, float paddingY,
                               int width, int height,
                               String name) {
        // Choice receives the box settings in its own order, whereas this constructor takes the
        // scale arguments between the border colour and the border offsets. Keep this mapping in
        // step if either signature changes.
        super(nID, children,
                      foreColor, backColor,
                      itemFont,
                      bHasBorder, nBorderType, nBorderWidth,
                      borderColor,
                      nBorderX, nBorderY,
                      marginLeft, marginTop, marginRight, marginBottom,
                      hasLeftBorder, hasTopBorder, hasRightBorder, hasBottomBorder,
                      paddingX, paddingY,
                      width, height,
                      name);

        this.bKey = bKey;
        this.nLabelOrientation = nLabelOrientation;
        this.nNumericID = nNumericID;
        this.nTicThickness = nTicThickness;
        this.nTicLength = nTicLength;
        this.nMaxTicLength = nMaxTicLength;
    }

    // public methods

    public int getLabelOrientation() {
        return nLabelOrientation;
    }

    public boolean isKey() {
        return bKey;
    }

    public int getTicThickness() {
        return nTicThickness;
    }

    public int getTicLength() {
        return nTicLength;
    }

    public int getMaxTicLength() {
        return nMaxTicLength;
    }

    public int getNumericIdentifier() {
        return nNumericID;
    }

    public boolean equals(Object obj) {
        //self check
        if (this == obj)
            return true;
        //null check
        if (obj == null)
            return false;
        //type check and cast
        if (!(obj instanceof ScaleChoice))
            return false;

        if (!super.equals(obj))
            return false;

        ScaleChoice objectData = (ScaleChoice)obj;

        // Each extra field must match exactly, and the first difference returns false.
        if (bKey != objectData.bKey) return false;
        if (nLabelOrientation != objectData.nLabelOrientation) return false;
        if (nMaxTicLength != objectData.nMaxTicLength) return false;
        if (nNumericID != objectData.nNumericID) return false;
        if (nTicLength != objectData.nTicLength) return false;
        if (nTicThickness != objectData.nTicThickness) return false;

        return true;
    }
    /**
     * The hash comes from fields that equals compares.
     */
    public int hashCode() {
        // A superclass hash of 10 and identifier 4 give 31 * 10 + 4 = 314. Equal objects share
        // both inputs, so their hashes match.
        return 31 * super.hashCode() + nNumericID;
    }
}

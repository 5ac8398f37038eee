/*
 * Describes an image placed in an instruction box: the InstructionBox layout plus an image name,
 * interactive and inline flags, baseline data, an underline type, a position, a display size and a
 * graphic type code. Three constructors each fill a different subset of these fields. Fields a
 * constructor skips stay at 0, false or TYPE_GIF, so callers must pick the constructor that
 * matches the values they later read. The class offers no setters. equals and hashCode combine the
 * superclass state with a subset of these fields.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class GraphicData extends InstructionBox {
    // Graphic types
    public static final int TYPE_GIF = 0;
    public static final int TYPE_BMP = 1;
    public static final int TYPE_SVG = 2;

    private boolean bInteractive;
    private boolean bInLine;

    private int nBaseline;
    /**
     * Set only by the second constructor; the other two leave it at 0.
     */
    private int nBaseLineOffset;

    private String imageName;
    /**
     * Set by the first and third constructors; the second leaves it at 0.
     */
    private int nColumnNameUnderLineType;
    /**
     * The image position and the imgWidth and imgHeight size below are set only by the third
     * constructor.
     */
    private int nImagePosition;
    private int imgWidth;
    private int imgHeight;
    // Defaults to TYPE_GIF
    private int graphicType = TYPE_GIF;

    public GraphicData(int nNumericID, Vector vtChildren, Color foreColor,
                       Color backColor, ItemFont fontTitle, boolean bVisible,
                       int nLeft, int nTop, Color borderColor, int nWidth,
                       int nHeight, float nMarginLeft, float nMarginTop,
                       float nMarginRight, float nMarginBottom, boolean bBordered,
                       boolean bShaded, boolean bCentered, boolean bUnderlined,
                       float nXSpacing, float nYSpacing, int nCellWidth,
                       int nCellHeight, String strImageName, boolean bInteractive, boolean bInLine,
                       int nBaseline, String strCaption, int nColumnNameUnderLineType) {
        // Used when no graphic type is given, so the image keeps the TYPE_GIF default.
        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, nWidth, nHeight, nMarginLeft,
                nMarginTop, nMarginRight, nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined, nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, strCaption);

        this.bInteractive = bInteractive;
        this.bInLine = bInLine;
        this.nBaseline = nBaseline;
        this.imageName = strImageName;
        this.nColumnNameUnderLineType = nColumnNameUnderLineType;
    }

    // Constructor with baseline offset and explicit graphic type
    public GraphicData(int nNumericID, Vector vtChildren, Color foreColor,
                       Color backColor, ItemFont fontTitle, boolean bVisible,
                       int nLeft, int nTop, Color borderColor, int nWidth,
                       int nHeight, float nMarginLeft, float nMarginTop,
                       float nMarginRight, float nMarginBottom, boolean bBordered,
                       boolean bShaded, boolean bCentered, boolean bUnderlined,
                       float nXSpacing, float nYSpacing, int nCellWidth,
                       int nCellHeight, String strImageName, boolean bInteractive,
                       boolean bInLine,
                       int nBaseline, int nBaseLineOffset,
                       int imgGraphicType, String strCaption) {

        // The type code is stored unchecked, so this is the only constructor that can yield
        // TYPE_BMP or any other code.
        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, nWidth, nHeight, nMarginLeft,
                nMarginTop, nMarginRight, nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined, nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, strCaption);

        this.imageName = strImageName;
        this.bInteractive = bInteractive;
        this.bInLine = bInLine;
        this.nBaseline = nBaseline;
        this.nBaseLineOffset = nBaseLineOffset;
        this.graphicType = imgGraphicType;
    }

    // Constructor with svg support and image position support
    public GraphicData(int nNumericID, Vector vtChildren, Color foreColor,
                       Color backColor, ItemFont fontTitle, boolean bVisible,
                       int nLeft, int nTop, Color borderColor, int nWidth,
                       int nHeight, float nMarginLeft, float nMarginTop,
                       float nMarginRight, float nMarginBottom, boolean bBordered,
                       boolean bShaded, boolean bCentered, boolean bUnderlined,
                       float nXSpacing, float nYSpacing, int nCellWidth,
                       int nCellHeight, String strImageName, boolean bInteractive, boolean bInLine,
                       int nBaseline, String strCaption, int nColumnNameUnderLineType, int imgPosition,
                       int imgWidth, int imgHeight, String imgType) {
        // Unlike the others, this constructor requires an image position and size, plus a type
        // string rather than a numeric code.
        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, nWidth, nHeight, nMarginLeft,
                nMarginTop, nMarginRight, nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined, nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, strCaption);

        this.bInteractive = bInteractive;
        this.bInLine = bInLine;
        this.nBaseline = nBaseline;
        this.imageName = strImageName;
        this.nImagePosition = imgPosition;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.nColumnNameUnderLineType = nColumnNameUnderLineType;
        // imgType must not be null. The match ignores case and covers only svg: "SVG" gives
        // TYPE_SVG, while "bmp" or any other string leaves the TYPE_GIF default.
        if (imgType.equalsIgnoreCase("svg")) {
            this.graphicType = TYPE_SVG;
        }
    }

    public String getImageName() {
        return imageName;
    }

    public int getBaseLine() {
        return nBaseline;
    }

    public boolean isInline() {
        return bInLine;
    }

    public boolean bInteractive() {
        return bInteractive;
    }


    public int getBaselineOffset() {
        return nBaseLineOffset;
    }

    public int getNColumnNameUnderLineType() {
        return nColumnNameUnderLineType;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GraphicData)) return false;
        if (!super.equals(o)) return false;

        final GraphicData graphicData = (GraphicData) o;

        // Graphic type, image position and image size are not part of this comparison, so two
        // graphics that differ only there count as equal.
        if (bInLine != graphicData.bInLine) return false;
        if (bInteractive != graphicData.bInteractive) return false;
        if (nBaseLineOffset != graphicData.nBaseLineOffset) return false;
        if (nBaseline != graphicData.nBaseline) return false;
        if (nColumnNameUnderLineType != graphicData.nColumnNameUnderLineType) return false;
        if (imageName != null ? !imageName.equals(graphicData.imageName) : graphicData.imageName != null) return false;

        return true;
    }

    /**
     * The first constructor always yields TYPE_GIF, the third TYPE_GIF or TYPE_SVG, and the second
     * whatever code it received.
     */
    public int getGraphicType() {
        return graphicType;
    }

    public int hashCode() {
        // Example: a superclass hash of 10, baseline 2 and a null image name give 31 * (31 * 10 +
        // 2) + 0 = 31 * 312 = 9672.
        return 31 * (31 * super.hashCode() + nBaseline) + (imageName != null ? imageName.hashCode() : 0);
    }

    public int getImagePosition() {
        return nImagePosition;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}

package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * TicAxisData class holds the instruction data for tic axis instructions. This class maintains
 * the style attributes of the tic axis as rendered within the preview pane of the interface.
 * 
 * @see InstructionBase
 * @see InstructionBoxBase
 * @see TicData
 * @see TicGroupData
 */
public class TicAxisData extends InstructionBase {

    /** This member holds the spacing between tics */
    private int nTicSpacing;

    /** This member holds the type of line used for reference lines */
    private int nRefLineType;

    /** This member holds the thickness of the reference lines */
    private int nRefLineThickness;

    /** This member holds the thickness of the axis line */
    private int nAxisLineThickness;

    /** This member holds the length of the axis line */
    private int nLineLength;
    
    /** This member holds the length of the tics */
    private int nTicLength;

    /** This member holds the thickness of each individual tic mark */
    private int nTicThickness;

    /** This member holds orientation for the labels associated with each tic mark */
    private int nLabelOrientation;

    /** This member holds the type of line used for the actual axis line */
    private int nLineType;
    
    /** This member holds the number of units spanned by the axis */
    private int nNumberOfUnits;

    /** This member holds the thickness of the line used for the actual axis line */
    private int nLineThickness;
    
    /** This member indicates whether reference lines should be displayed or not */
    private boolean bShowReferenceLines;    

    /** This member indicates whether an arrowhead should be drawn at the start of the line */
    private boolean bHasStartArrow;

    /** This member indicates whether an arrowhead should be drawn at the end of the line */
    private boolean bHasEndArrow;
    
    /** This member holds the color value for the actual axis line */
    private Color axisLineColor;
    
    /** This member holds the color value of the reference lines */
    private Color refLineColor;
    
    /** This member holds the color value of the tic marks */
    private Color ticLineColor;
    
    /** This member holds the half tone color of the actual axis line */
    private Color lineColor;


    /**
     * TicAxisData constructor method
     * @param nTask             - Task to be performed which is RENDERTASK for rendering instruction
     * @param vData             - instruction data
     * @param ticSpace          - Spacing between tic marks
     * @param refLineType       - Type of line used for reference lines
     * @param refLineThickness  - Thickness for the reference lines
     * @param axisLineThickness - Line thickness of the axis
     * @param lineLength        - Length of the line for the axis instruction
     * @param ticLength         - Length of the tic marks
     * @param ticThickness      - Thickness of the tic marks
     * @param labelOrient       - Orientation for the labels associated with the tic marks
     * @param lineType          - Type of line used to draw axis
     * @param numberOfUnits     - Number of units spanned by the axis
     * @param lineThickness     - Thickness of axis line
     * @param bShowRefLines     - True if reference lines should be displayed
     * @param bStartArrow       - True if an arrow should be drawn at the start of the axis line
     * @param bEndArrow         - True if an arrow should be drawn at the end of the axis line
     * @param axisColor         - Color of the axis
     * @param refColor          - Color of the reference lines
     * @param ticColor          - Color of tic marks that are drawn on the axis instruction
     * @param midLineColor      - Half tone color of the axis line
     * @param sBookmarkString   - Book mark string used to uniquely identify the object
     */ 
    public TicAxisData (int nTask, Vector vData, int ticSpace, int refLineType,
                        int refLineThickness, int axisLineThickness, int lineLength, int ticLength,
                        int ticThickness, int labelOrient, int lineType, int numberOfUnits, int lineThickness, 
                        boolean bShowRefLines, boolean bStartArrow, boolean bEndArrow, Color axisColor,
                        Color refColor, Color ticColor, Color midLineColor, String sBookmarkString)
    {
        // Takes no colors or font; all styling for the axis is held in the fields below.
        super( nTask, vData, sBookmarkString );

        nTicSpacing = ticSpace;
        nRefLineType = refLineType;
        nRefLineThickness = refLineThickness;
        nAxisLineThickness = axisLineThickness;
        nLineLength = lineLength;
        nTicLength = ticLength;
        nTicThickness = ticThickness;
        nLabelOrientation = labelOrient;
        nLineType = lineType;
        nNumberOfUnits = numberOfUnits;
        nLineThickness = lineThickness;
        bShowReferenceLines = bShowRefLines;

        bHasStartArrow = bStartArrow;
        bHasEndArrow = bEndArrow;

        axisLineColor = axisColor;
        refLineColor = refColor;
        ticLineColor = ticColor;
        lineColor = midLineColor;
    }//end of TicAxisData constructor


    /**
     * Indicates if the axis should have arrow drawn at the start of its line
     * @return True if an arrow should be drawn at the start of the line
     */
    public boolean hasStartArrow() {
        return bHasStartArrow;
    }

    /**
     * Indicates if the axis should have arrow drawn at the end of its line
     * @return True if an arrow should be drawn at the end of the line
     */
    public boolean hasEndArrow() {
        return bHasEndArrow;
    }

    /**
     * Gives the spacing between tic marks
     * @return The spacing between tic marks
     */
    public int getUnitSpacing() {
        // The getter name says unit spacing but it returns the tic spacing.
        return nTicSpacing;
    }

    /**
     * Indicates if the axis has reference lines
     * @return True if reference lines should be drawn with the axis
     */
    public boolean getShowReferenceLines() {
        return bShowReferenceLines;
    }
    
    /**
     * Gives the type of line that should be used to draw reference lines
     * @return The type of line used for the reference lines
     */
    public int getRefLineType() {
        return nRefLineType;
    }

    /**
     * Gives the line thickness for drawing the reference lines
     * @return The thickness of the reference line
     */
    public int getRefLineThickness() {
        return nRefLineThickness;
    }

    /**
     * Gives the color for drawing the reference lines
     * @return The color of the reference lines
     */
    public Color getRefLineColor() {
        return refLineColor;
    }
    
    /**
     * Gives the line thickness for drawing the axis line
     * @return The thickness of the axis line
     */
    public int getAxisLineThickness() {
        return nAxisLineThickness;
    }
    
    /**
     * Gives the length of the line when drawing the axis
     * @return The length of the axis line
     */
    public int getLineLength() {
        return nLineLength;
    }
    
    /**
     * Gives the length for the tic marks on the axis line
     * @return The length of the tic marks
     */
    public int getTicLength() {
        return nTicLength;
    }

    /**
     * Gives the thickness of the tic marks on the axis line
     * @return The thickness of the tic marks
     */
    public int getTicThickness() {
        return nTicThickness;
    }
    
    /**
     * Gives the color of the axis line as specified by the user
     * @return The color of the actual axis line
     */
    public Color getAxisLineColor() {
        return axisLineColor;
    }
    

    /**
     * Gives the orientation of the labels used on the tic marks
     * @return The orientation of the tic mark labels
     */
    public int getLabelOrientation() {
        return nLabelOrientation;
    }


    /**
     * Gives the type of line used to draw the axis
     * @return The type of the actual axis line
     */
    public int getLineType() {
        return nLineType;
    }


    /**
     * Gives the number of units spanned by the axis
     * @return The number of units represented on the axis
     */
    public int getNumberofUnits() {
        return nNumberOfUnits;
    }


    /**
     * Gives the color to be used when drawing the tic marks on the axis line
     * @return The color of tic marks on the axis
     */
    public Color getTicLineColor() {
        return ticLineColor;
    }


    /**
     * Gives the half tone color of the line used to draw the actual axis
     * @return The half tone of the axis line
     */
    public Color getLineColor() {
        return lineColor;
    }


    /**
     * Gives the thickness of the line used to draw the actual axis
     * @return The thickness of the axis line
     */
    public int getLineThickness() {
        return nLineThickness;
    }


    public boolean equals(Object obj) {

        if (this == obj) { return true; }

        if (!(obj instanceof TicAxisData)) { return false; }
        // The superclass match is checked first, and then every field, including all four colors,
        // compared null-safely.
        if (!super.equals(obj)) { return false; }

        TicAxisData data = (TicAxisData)obj;
        if (this.bHasEndArrow != data.bHasEndArrow) { return false; }
        if (this.bHasStartArrow != data.bHasStartArrow) { return false; }
        if (this.bShowReferenceLines != data.bShowReferenceLines) { return false; }
        if (this.nAxisLineThickness != data.nAxisLineThickness) { return false; }
        if (this.nLabelOrientation != data.nLabelOrientation) { return false; }
        if (this.nLineLength != data.nLineLength) { return false; }
        if (this.nLineThickness != data.nLineThickness) { return false; }
        if (this.nLineType != data.nLineType) { return false; }
        if (this.nNumberOfUnits != data.nNumberOfUnits) { return false; }
        if (this.nRefLineThickness != data.nRefLineThickness) { return false; }
        if (this.nRefLineType != data.nRefLineType) { return false; }
        if (this.nTicLength != data.nTicLength) { return false; }
        if (this.nTicSpacing != data.nTicSpacing) { return false; }
        if (this.nTicThickness != data.nTicThickness) { return false; }
        if (this.axisLineColor != null ? !this.axisLineColor.equals(data.axisLineColor) : data.axisLineColor != null) { return false; }
        if (this.lineColor != null ? !this.lineColor.equals(data.lineColor) : data.lineColor != null) { return false; }
        if (this.refLineColor != null ? !this.refLineColor.equals(data.refLineColor) : data.refLineColor != null) { return false; }
        if (this.ticLineColor != null ? !this.ticLineColor.equals(data.ticLineColor) : data.ticLineColor != null) { return false; }

        return true;
    }

    public int hashCode() {
        // The hash rests on fields that equals compares.
        return (31 * super.hashCode() + nTicSpacing) * 31 + nNumberOfUnits;
    }
}

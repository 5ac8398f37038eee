package org.synorel.iset.instructionset;

import java.awt.Color;
import java.awt.Shape;
import java.util.Vector;

/**
 * This class represents an association between two choice lists.
 */
public class AssociateChoice extends InstructionBox
{
    /**
     * Declared but neither read nor written anywhere in this class.
     */
    private Shape line;

    /**
     * Two choices are equal when they are of the same class and share the numeric ID.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality depends only on the exact runtime class and numericId; the superclass state,
        // instruction data and layout are not compared.
        if ( this == obj ) return true;
        if ( obj == null ) return false;
        // getClass() rather than instanceof keeps a subclass instance from ever equaling an
        // AssociateChoice with the same ID.
        if ( getClass() != obj.getClass() ) return false;
        final AssociateChoice other = (AssociateChoice) obj;
        // hashCode is not overridden, so two equal choices can still hash differently in
        // hash-based collections.
        if ( numericId != other.numericId ) return false;
        return true;
    }

    private int numericId;

    /**
     * Default constructor.
     */
    public AssociateChoice()
    {

    }

    /**
     * Builds a choice that carries only an ID, useful as a lookup key since equals compares
     * nothing else.
     */
    public AssociateChoice(int n_id)
    {
        this();
        numericId = n_id;
    }

    /**
     * @param id The instruction ID for this AssociateChoice.
     * @param instructionData Instructions for the AssociateChoice.
     * @param dynamicForegroundColor The dynamic foreground color.
     * @param dynamicBackgroundColor The dynamic background color.
     * @param font The font for the text in the AssociateChoice.
     * @param enabled True if the AssociateChoice is interactive.
     * @param dynamicX0 The x-coordinate of the AssociateChoice.
     * @param dynamicY0 The y-coordinate of the AssociateChoice.
     * @param borderColor The color of the AssociateChoice border.
     * @param width The width of the AssociateChoice.
     * @param height The height of the AssociateChoice.
     * @param dynamicMarginLeft The left margin.
     * @param dynamicMarginTop The top margin.
     * @param dynamicMarginRight The right margin.
     * @param dynamicMarginBottom The bottom margin.
     * @param dynamicBorderTransparent True if the border of the AssociateChoice is transparent.
     * @param dynamicBackgroundTransparent True if the AssociateChoice is transparent.
     * @param dynamicDropShadow True if the AssociateChoice has a shadow.
     * @param dynamicBorderVisibility True if the border of the AssociateChoice is visible.
     * @param dynamicCornerRoundX The x-coordinate for the corner radius.
     * @param dynamicCornerRoundY The y-coordinate for the corner radius.
     * @param dynamicMinimumWidth The minimum width of the AssociateChoice.
     * @param dynamicMinimumHeight The minimum height of the AssociateChoice.
     * @param strInstruction The instruction for the AssociateChoice.
     * @param numericId The numeric ID of a category.
     */
    public AssociateChoice(int id, Vector instructionData,
                           Color dynamicForegroundColor,
                           Color dynamicBackgroundColor,
                           ItemFont font,
                           boolean  enabled,
                           int dynamicX0,
                           int dynamicY0,
                           Color    borderColor,
                           int      width,
                           int      height,
                           float    dynamicMarginLeft,
                           float    dynamicMarginTop,
                           float    dynamicMarginRight,
                           float    dynamicMarginBottom,
                           boolean dynamicBorderTransparent,
                           boolean dynamicBackgroundTransparent,
                           boolean dynamicDropShadow,
                           boolean dynamicBorderVisibility,
                           float   dynamicCornerRoundX,
                           float   dynamicCornerRoundY,
                           int dynamicMinimumWidth,
                           int dynamicMinimumHeight,
                           String strInstruction,
                           int    numericId
                          )
    {
        super (id, instructionData, dynamicForegroundColor, dynamicBackgroundColor, font, enabled, dynamicX0, dynamicY0,
               borderColor, width, height, dynamicMarginLeft, dynamicMarginTop, dynamicMarginRight, dynamicMarginBottom,
               dynamicBorderTransparent, dynamicBackgroundTransparent, dynamicDropShadow, dynamicBorderVisibility, dynamicCornerRoundX, dynamicCornerRoundY, dynamicMinimumWidth, dynamicMinimumHeight, strInstruction
              );
        // Assigned after super returns, so the superclass constructor cannot see this value.
        this.numericId = numericId;
    }

    /**
     * @return The numeric ID of the category.
     */
    public int getNumericId()
    {
        return numericId;
    }

    public void setNumericId(int n_numericId)
    {
        numericId = n_numericId;
    }

}

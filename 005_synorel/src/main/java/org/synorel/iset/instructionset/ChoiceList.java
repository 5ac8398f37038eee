/*
 * Carries the layout settings of a list of choices: indicator action and shape, point gaps, line
 * spacing, selected and unselected colours, cell widths and gaps, layout type, response time and a
 * few flags, all read back through getters. The long constructor sets every field. The short one
 * sets only the indicator, gap, spacing, colour and linear values and leaves the rest at Java
 * defaults of 0, 0f and false. Only layout can change after construction, through setLayout.
 * Equality extends the inherited comparison with every field except layout and introPresent, and
 * the hash mixes in only the layout type.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class ChoiceList extends InstructionBox
{
    private int nIndicatorAction;
    private int nIndicatorShape;
    private int nIndicatorPointGap;
    private int nSecondLinePointGap;
    private int nChoicePointGap;
    private int nVerticalCellGap;
    private int nHorizontalCellGap;
    private int nLayoutType;

    /**
     * A fractional value compared with != in equals, so 0.0f and -0.0f match and a NaN never
     * matches another object's value.
     */
    private float nChoiceLineSpacing;
    private float nMinColumnNameCellWidth;
    private float nMinChoiceCellWidth;
    /**
     * Either colour may be null; equals treats two nulls as equal and one null as a mismatch.
     */
    private java.awt.Color selectColor;
    private java.awt.Color unSelectColor;
    private boolean bLinear;
    private boolean bVariableCellHeight;
    private int nResponseTime;
    /**
     * Neither is compared in equals nor hashed, so two lists that differ only in these values
     * still count as equal.
     */
    private int layout, introPresent;

    /**
     * The parameter order differs from the field order: nChoicePointGap comes before
     * nSecondLinePointGap, and layout sits between the colours and bLinear. Callers must follow
     * this signature, because several neighbouring ints would compile when swapped.
     */
    public ChoiceList(int nid, Vector vChildren, Color ForeColor, Color BackColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName /*Name*/, boolean bReadOnly, float fHeaderRowCount /*HeaderRowCount*/, float fIndentLevel /*IndentLevel*/, int nRowCount, int nColumnCount, int nIndicatorAction, int nIndicatorShape, int nIndicatorPointGap, int nChoicePointGap, int nSecondLinePointGap, float fChoiceLineSpacing, java.awt.Color selectColor, java.awt.Color UnSelectColor, int layout, boolean bLinear,float nMinColumnNameCellWidth,float nMinChoiceCellWidth,int nVerticalCellGap , int nHorizontalCellGap, int nLayoutType, boolean bVariableCellHeight, int nResponseTime, String name, int introPresent)
    {
        super(nid, vChildren, ForeColor, BackColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);
        this.nIndicatorAction = nIndicatorAction;
        this.nIndicatorShape = nIndicatorShape;
        this.nIndicatorPointGap = nIndicatorPointGap;
        this.nChoicePointGap = nChoicePointGap;
        this.nSecondLinePointGap = nSecondLinePointGap;
        // The float parameter fChoiceLineSpacing is stored in nChoiceLineSpacing unchanged.
        this.nChoiceLineSpacing = fChoiceLineSpacing;
        this.selectColor = selectColor;
        this.unSelectColor = UnSelectColor;
        this.layout = layout;
        this.bLinear = bLinear;
        this.nMinColumnNameCellWidth = nMinColumnNameCellWidth;
        this.nMinChoiceCellWidth = nMinChoiceCellWidth;
        this.nVerticalCellGap = nVerticalCellGap;
        this.nHorizontalCellGap = nHorizontalCellGap;
        this.nLayoutType = nLayoutType;
        this.bVariableCellHeight = bVariableCellHeight;
        this.nResponseTime = nResponseTime;
        this.introPresent = introPresent;
    }

    /**
     * Shorter constructor that does not assign layout, the minimum cell widths, the cell gaps,
     * layout type, the variable-height flag, response time or introPresent. Their getters
     * therefore return 0, 0f or false; for example, getLayoutType() is 0 and
     * isVariableCellHeight() is false.
     */
    public ChoiceList(int nid, Vector vChildren, Color ForeColor, Color BackColor, ItemFont font, boolean bVisible, int nHAlignment, int nVAlignment, Color borderColor, int width, int height, float leftMargin, float rightMargin, float topMargin, float bottomMargin, boolean bBackgroundSet, boolean bTabStopCharsSet, boolean bName /*Name*/, boolean bReadOnly, float fHeaderRowCount /*HeaderRowCount*/, float fIndentLevel /*IndentLevel*/, int nRowCount, int nColumnCount, int nIndicatorAction, int nIndicatorShape, int nIndicatorPointGap, int nChoicePointGap, int nSecondLinePointGap, float fChoiceLineSpacing, java.awt.Color selectColor, java.awt.Color UnSelectColor, boolean bLinear, String name)
          {
              super(nid, vChildren, ForeColor, BackColor, font, bVisible, nHAlignment, nVAlignment, borderColor, width, height, leftMargin, rightMargin, topMargin, bottomMargin, bBackgroundSet, bTabStopCharsSet, bName, bReadOnly, fHeaderRowCount, fIndentLevel, nRowCount, nColumnCount, name);
              this.nIndicatorAction = nIndicatorAction;
              this.nIndicatorShape = nIndicatorShape;
              this.nIndicatorPointGap = nIndicatorPointGap;
              this.nChoicePointGap = nChoicePointGap;
              this.nSecondLinePointGap = nSecondLinePointGap;
              this.nChoiceLineSpacing = fChoiceLineSpacing;
              this.selectColor = selectColor;
              this.unSelectColor = UnSelectColor;
              this.bLinear = bLinear;
          }


    public int getIndicatorAction()
    {
        return nIndicatorAction;
    }
    public int getIndicatorShape()
    {
        return nIndicatorShape;
    }
    public java.awt.Color getSelectColor()
    {
        return selectColor;
    }
    public java.awt.Color getUnSelectColor()
    {
        return unSelectColor;
    }
    public int getIndicatorPointGap()
    {
       return nIndicatorPointGap;
    }
    public int getChoicePointGap()
    {
        return nChoicePointGap;
    }
    public int getSecondLinePointGap()
    {
        return nSecondLinePointGap;
    }
    public float getChoiceLineSpacing()
    {
        return nChoiceLineSpacing;
    }

    public boolean isLinear()
    {
        return bLinear;
    }
    /**
     * Returns the value given to the full constructor, or 0f when the short constructor was used.
     */
    public float getMinColnNameCellWidth()
    {
       return nMinColumnNameCellWidth;
    }
    public int  getVerticalCellGap()
    {
        return nVerticalCellGap;
    }
    public int getHorizontalCellGap()
    {
       return  nHorizontalCellGap;
    }
    public float getMinChoiceCellWidth()
    {
      return nMinChoiceCellWidth;
    }

  public int getLayoutType()
  {
      return nLayoutType;
  }

    public boolean isVariableCellHeight()
    {
      return bVariableCellHeight;
    }
    public int getResponseTime()
    {
        return nResponseTime;
    }

    /**
     * Checks the inherited state first, then the flags, gaps and spacing, then both colours
     * null-safely, then the cell sizes, layout type, variable-height flag and response time; the
     * first mismatch returns false.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (!(obj instanceof ChoiceList))
            return false;

        if (!super.equals(obj))
            return false;

        ChoiceList bi = (ChoiceList) obj;
        if (bLinear != bi.bLinear)
            return false;
        if (nChoiceLineSpacing != bi.nChoiceLineSpacing)
            return false;
        if (nChoicePointGap != bi.nChoicePointGap)
            return false;
        if (nIndicatorAction != bi.nIndicatorAction)
            return false;
        if (nIndicatorPointGap != bi.nIndicatorPointGap)
            return false;
        if (nIndicatorShape != bi.nIndicatorShape)
            return false;
        if (nSecondLinePointGap != bi.nSecondLinePointGap)
            return false;

         if (selectColor != null)
         {
             if (!selectColor.equals(bi.selectColor))
                 return false;
         }
         else
         {
             if (bi.selectColor != null)
                 return false;
         }
         if (unSelectColor != null)
         {
             if (!unSelectColor.equals(bi.unSelectColor))
                 return false;
         }
         else
         {
             if (bi.unSelectColor != null)
                 return false;
         }
        
        // Both widths are floats compared with !=, so two distinct lists that each hold NaN here
        // are unequal.
        if (nMinColumnNameCellWidth != bi.nMinColumnNameCellWidth)
            return false;
        if (nMinChoiceCellWidth != bi.nMinChoiceCellWidth)
            return false;
        if (nVerticalCellGap != bi.nVerticalCellGap)
            return false;
        if (nHorizontalCellGap != bi.nHorizontalCellGap)
            return false;
        if (nLayoutType != bi.nLayoutType)
            return false;
        if (bVariableCellHeight != bi.bVariableCellHeight)
            return false;
        if (nResponseTime != bi.nResponseTime)
            return false;
        
        return true;
    }
    /**
     * Combines the superclass hash with the layout type, which equals() compares.
     */
    public int hashCode()
    {
        // Example: a superclass hash of 10 and layout type 2 give 31 * 10 + 2 = 312. Lists that
        // differ only in other fields can share this hash, which the hashCode contract allows.
        return 31 * super.hashCode() + nLayoutType;
    }
	public int getLayout() 
	{
		return layout;
	}
	/**
	 * Changes only the value read by getLayout; equals and hashCode ignore it, so calling this on
	 * a list held in a hash set does not alter its hash.
	 */
	public void setLayout(int layout) 
	{
		this.layout = layout;
	}


	/**
	 * Returns the int given to the full constructor, or 0 after the short one.
	 */
	public int getIsIntroPresent() {
		return introPresent;
	}

	
}

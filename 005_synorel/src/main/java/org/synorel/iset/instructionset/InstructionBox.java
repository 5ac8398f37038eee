/*
 * Adds layout settings to a styled box: alignment codes, inner and outer spacing, margins, two
 * pairs of line/point spacing flags, a line indent and two further flags. Colours, font and border
 * are passed up to InstructionBoxBase, and the task, children and bookmark up to InstructionBase.
 * The three full constructors differ only in how many trailing values they take. The widest one
 * chains to the next and then sets indentAfterLabel, while the 24-argument form leaves the indent
 * and both trailing flags at their defaults. This class has no setters, so its own values are
 * fixed once built.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class InstructionBox extends InstructionBoxBase
{
	private static final long serialVersionUID = 5815785756706619628L;
	private int nVerticalAlignmentType;
	private int nHorizontalAlignmentType;

	/**
	 * Vertical spacings and margins are floats, while the outer horizontal spacings below are ints
	 * and so hold only whole numbers.
	 */
	private float nInnerTopSpacing;
	private float nInnerBottomSpacing;
	private float nRightMarginPoints;
	private float nLeftMarginPoints;


	private boolean bInnerLineSpacing;
	private boolean bInnerPointSpacing;

	private boolean bOuterLineSpacing;
	private boolean bOuterPointSpacing;

	private float nOuterTopSpacing;
	private float nOuterBottomSpacing;

	private int nOuterHrzRightPointSpacing;
	private int nOuterHrzLeftPointSpacing;
	
	private int nlineIndent;
	private boolean isOmittedLine;
	
	private boolean indentAfterLabel;

	/**
	 * Leaves every field at its default (0, 0.0f, false or null); the implicit super calls give
	 * task 0 and an empty child vector from InstructionBase.
	 */
	public InstructionBox()
	{
	}
	
	/**
	 * Sets every field except indentAfterLabel, which stays false unless the 27-argument
	 * constructor sets it afterwards.
	 */
	public InstructionBox(int nInstructionTask, Vector vInstructionData, Color foreColor,
			Color backColor, ItemFont itemFont, boolean bTransparentBackColor,
			int nBorderType, int nBorderWidth, Color borderColor, int nVerticalAlignmentType,
			int nHorizontalAlignmentType, float nInnerTopSpacing,
			float nInnerBottomSpacing, float nRightMarginPoints, float nLeftMarginPoints,
			boolean bInnerLineSpacing, boolean bInnerPointSpacing,
			boolean bOuterLineSpacing, boolean bOuterPointSpacing, float nOuterTopSpacing,
			float nOuterBottomSpacing, int nOuterHrzRightPointSpacing,
			int nOuterHrzLeftPointSpacing, String strBookmark, int nlineIndent, boolean isOmittedLine)
	{
		// InstructionBoxBase keeps foreColor and backColor behind setters, so of everything this
		// constructor passes, only those two can change later.
		super(nInstructionTask, vInstructionData, foreColor, backColor,
				itemFont, bTransparentBackColor, nBorderType, nBorderWidth,
				borderColor, strBookmark);

		// Alignment values are stored as raw ints, with no range check here.
		this.nVerticalAlignmentType = nVerticalAlignmentType;
		this.nHorizontalAlignmentType = nHorizontalAlignmentType;

		this.nInnerTopSpacing = nInnerTopSpacing;
		this.nInnerBottomSpacing = nInnerBottomSpacing;
		this.nRightMarginPoints = nRightMarginPoints;
		this.nLeftMarginPoints = nLeftMarginPoints;

		this.bInnerLineSpacing = bInnerLineSpacing;
		this.bInnerPointSpacing = bInnerPointSpacing;

		this.bOuterLineSpacing = bOuterLineSpacing;
		this.bOuterPointSpacing = bOuterPointSpacing;

		this.nOuterTopSpacing = nOuterTopSpacing;
		this.nOuterBottomSpacing = nOuterBottomSpacing;

		this.nOuterHrzRightPointSpacing = nOuterHrzRightPointSpacing;
		this.nOuterHrzLeftPointSpacing = nOuterHrzLeftPointSpacing;
		this.nlineIndent = nlineIndent;
		this.isOmittedLine = isOmittedLine;
	}
	
	/**
	 * Same as the constructor above without the last two values, so nlineIndent stays 0 and
	 * isOmittedLine and indentAfterLabel stay false; InteractiveMediaNodeData builds through this
	 * form.
	 */
	public InstructionBox(int nInstructionTask, Vector vInstructionData, Color foreColor,
			Color backColor, ItemFont itemFont, boolean bTransparentBackColor,
			int nBorderType, int nBorderWidth, Color borderColor, int nVerticalAlignmentType,
			int nHorizontalAlignmentType, float nInnerTopSpacing,
			float nInnerBottomSpacing, float nRightMarginPoints, float nLeftMarginPoints,
			boolean bInnerLineSpacing, boolean bInnerPointSpacing,
			boolean bOuterLineSpacing, boolean bOuterPointSpacing, float nOuterTopSpacing,
			float nOuterBottomSpacing, int nOuterHrzRightPointSpacing,
			int nOuterHrzLeftPointSpacing, String strBookmark)
	{
		super(nInstructionTask, vInstructionData, foreColor, backColor,
				itemFont, bTransparentBackColor, nBorderType, nBorderWidth,
				borderColor, strBookmark);

		this.nVerticalAlignmentType = nVerticalAlignmentType;
		this.nHorizontalAlignmentType = nHorizontalAlignmentType;

		this.nInnerTopSpacing = nInnerTopSpacing;
		this.nInnerBottomSpacing = nInnerBottomSpacing;
		this.nRightMarginPoints = nRightMarginPoints;
		this.nLeftMarginPoints = nLeftMarginPoints;

		this.bInnerLineSpacing = bInnerLineSpacing;
		this.bInnerPointSpacing = bInnerPointSpacing;

		this.bOuterLineSpacing = bOuterLineSpacing;
		this.bOuterPointSpacing = bOuterPointSpacing;

		this.nOuterTopSpacing = nOuterTopSpacing;
		this.nOuterBottomSpacing = nOuterBottomSpacing;

		this.nOuterHrzRightPointSpacing = nOuterHrzRightPointSpacing;
		this.nOuterHrzLeftPointSpacing = nOuterHrzLeftPointSpacing;
		
	}
	
	public InstructionBox(int nInstructionTask, Vector vInstructionData, Color foreColor,
			Color backColor, ItemFont itemFont, boolean bTransparentBackColor,
			int nBorderType, int nBorderWidth, Color borderColor, int nVerticalAlignmentType,
			int nHorizontalAlignmentType, float nInnerTopSpacing,
			float nInnerBottomSpacing, float nRightMarginPoints, float nLeftMarginPoints,
			boolean bInnerLineSpacing, boolean bInnerPointSpacing,
			boolean bOuterLineSpacing, boolean bOuterPointSpacing, float nOuterTopSpacing,
			float nOuterBottomSpacing, int nOuterHrzRightPointSpacing,
			int nOuterHrzLeftPointSpacing, String strBookmark, int nlineIndent, boolean isOmittedLine, 
			boolean indentAfterLabel)
	{
		// Hands everything else to the 26-argument constructor so the field assignments live in
		// one place, then sets the one extra flag.
		this(nInstructionTask, vInstructionData,foreColor, backColor,itemFont, 
				bTransparentBackColor,nBorderType, nBorderWidth,borderColor, nVerticalAlignmentType,
				nHorizontalAlignmentType,nInnerTopSpacing,nInnerBottomSpacing, 
				nRightMarginPoints, nLeftMarginPoints,bInnerLineSpacing, bInnerPointSpacing,
				bOuterLineSpacing, bOuterPointSpacing, nOuterTopSpacing, nOuterBottomSpacing,
				nOuterHrzRightPointSpacing,nOuterHrzLeftPointSpacing, strBookmark, nlineIndent, isOmittedLine);
		
		this.indentAfterLabel = indentAfterLabel;
	}

	public int getHorizontalAlignmentType()
	{
		return nHorizontalAlignmentType;
	}

	public int getVerticalAlignmentType()
	{
		return nVerticalAlignmentType;
	}

	/**
	 * @return Returns the inner top spacing.
	 */
	public float getInnerTopSpacing() 
	{
		return nInnerTopSpacing;
	}


	/**
	 * @return Returns the inner bottom spacing.
	 */
	public float getInnerBottomSpacing() 
	{
		return nInnerBottomSpacing;
	}

	/**
	 * @return Returns the right margin points.
	 */
	public float getRightMarginPoints() 
	{
		return nRightMarginPoints;
	}


	/**
	 * @return Returns the left margin points.
	 */
	public float getLeftMarginPoints() 
	{
		return nLeftMarginPoints;
	}

	/**
	 * @return Returns the inner line spacing flag.
	 */
	public boolean isInnerLineSpacing() 
	{
		return bInnerLineSpacing;
	}

	/**
	 * @return Returns the inner point spacing flag.
	 */
	public boolean isInnerPointSpacing() 
	{
		return bInnerPointSpacing;
	}

	/**
	 * @return Returns the outer point spacing flag.
	 */
	public boolean isOuterPointSpacing() 
	{
		return bOuterPointSpacing;
	}
	/**
	 * @return Returns the outer line spacing flag.
	 */
	public boolean isOuterLineSpacing() 
	{
		return bOuterLineSpacing;
	}

	/**
	 * @return Returns the outer top spacing.
	 */
	public float getOuterTopSpacing() 
	{
		return nOuterTopSpacing;
	}

	/**
	 * @return Returns the outer bottom spacing.
	 */
	public float getOuterBottomSpacing() 
	{
		return nOuterBottomSpacing;
	}

	/**
	 * @return Returns the outer horizontal right point spacing.
	 */
	public int getOuterHrzRightPointSpacing() 
	{
		return nOuterHrzRightPointSpacing;
	}

	/**
	 * @return Returns the outer horizontal left point spacing.
	 */
	public int getOuterHrzLeftPointSpacing() 
	{
		return nOuterHrzLeftPointSpacing;
	}

	/**
	 * 0 unless one of the two wider constructors supplied an indent.
	 */
	public int getLineIndent(){
		return nlineIndent;
	}
	
	/**
	 * False unless one of the two wider constructors passed true.
	 */
	public boolean isOmittedLine(){
		return isOmittedLine;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o )
	{
		if (this == o) return true;
		if (!(o instanceof InstructionBox)) return false;
		// The parent check already covers task, children, colours, the cached font, the item font,
		// transparency and border; the lines below add this class's layout fields.
		if (!super.equals(o)) return false;

		final InstructionBox instructionBox = (InstructionBox) o;

		// Each mismatch returns false at once; for example, two boxes equal in the parent but with
		// left margins of 10.0f and 12.0f stop at the nLeftMarginPoints check.
		if (bInnerLineSpacing != instructionBox.bInnerLineSpacing) return false;
		if (bInnerPointSpacing != instructionBox.bInnerPointSpacing) return false;
		if (bOuterLineSpacing != instructionBox.bOuterLineSpacing) return false;
		if (bOuterPointSpacing != instructionBox.bOuterPointSpacing) return false;
		if (nHorizontalAlignmentType != instructionBox.nHorizontalAlignmentType) return false;
		if (nInnerBottomSpacing != instructionBox.nInnerBottomSpacing) return false;
		if (nInnerTopSpacing != instructionBox.nInnerTopSpacing) return false;
		if (nLeftMarginPoints != instructionBox.nLeftMarginPoints) return false;
		if (nOuterBottomSpacing != instructionBox.nOuterBottomSpacing) return false;
		if (nOuterHrzLeftPointSpacing != instructionBox.nOuterHrzLeftPointSpacing) return false;
		if (nOuterHrzRightPointSpacing != instructionBox.nOuterHrzRightPointSpacing) return false;
		if (nOuterTopSpacing != instructionBox.nOuterTopSpacing) return false;
		if (nRightMarginPoints != instructionBox.nRightMarginPoints) return false;
		if (nlineIndent != instructionBox.nlineIndent) return false;
		if (isOmittedLine != instructionBox.isOmittedLine) return false;
		return (nVerticalAlignmentType == instructionBox.nVerticalAlignmentType);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// The float fields are left out: != treats 0.0f and -0.0f as equal, their hashes differ.
		return 31 * (31 * super.hashCode() + nHorizontalAlignmentType) + nVerticalAlignmentType;
	}

	/**
	 * Set only by the 27-argument constructor, and false for objects built any other way.
	 */
	public boolean isIndentAfterLabel() {
		return indentAfterLabel;
	}
						

}

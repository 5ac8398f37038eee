package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * The Class LineNumberData holds all the line number related data.
 */
public class LineNumberData extends InstructionBoxBase {

	/** the n bracket type. */
	private int nBracketType;

	/** the n point gap. */
	private int nPointGap;

	/** the n interval. */
	private int nInterval;

	/** will the first numbered line be the last line in the set to be numbered */
	private boolean bLastLineNumbered;

	/** the n line start number. */
	private int nLineStartNumber;

	/** the n horizontal alignment type. */
	private int nHorizontalAlignmentType;

	/** the str heading. */
	private String strHeading;

	/**
	 * Instantiates a new line number data.
	 * 
	 * @param nType
	 *            the n type
	 * @param vecChoices
	 *            the vec choices
	 * @param clrBorder
	 *            the clr border
	 * @param clrFill
	 *            the clr fill
	 * @param itemFont
	 *            the item font
	 * @param bVisible
	 *            the b visible
	 * @param nTop
	 *            the n top
	 * @param nLeft
	 *            the n left
	 * @param textColor
	 *            the text color
	 * @param nBracketType
	 *            the n bracket type
	 * @param nPointGap
	 *            the n point gap
	 * @param nInterval
	 *            the n interval
	 * @param nLineStartNumber
	 *            the n line start number
	 * @param nHorizontalAlignmentType
	 *            the n horizontal alignment type
	 * @param strHeading
	 *            the str heading
	 * @param bLastLineNumbered
	 *            is the first numbered line in the set the last line to be
	 *            numbered
	 */
	public LineNumberData(int nType, Vector vecChoices, Color clrBorder,
			Color clrFill, ItemFont itemFont, boolean bVisible, int nTop,
			int nLeft, Color textColor, int nBracketType, int nPointGap,
			int nInterval, int nLineStartNumber, int nHorizontalAlignmentType,
			String strHeading, boolean bLastLineNumbered, String strName) {
		// The base class receives the shared box settings and the name; the fields below hold only
		// line-numbering settings.
		super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible, nTop,
				nLeft, textColor, strName);
		this.nBracketType = nBracketType;
		this.nPointGap = nPointGap;
		this.nInterval = nInterval;
		this.nLineStartNumber = nLineStartNumber;
		this.nHorizontalAlignmentType = nHorizontalAlignmentType;
		this.strHeading = strHeading;
		this.bLastLineNumbered = bLastLineNumbered;
	}

	/**
	 * Gets the line number bracket type.
	 * 
	 * @return the line number bracket type
	 */
	public int getLineNumberBracketType() {
		return nBracketType;
	}

	/**
	 * Gets the line number point gap.
	 * 
	 * @return the line number point gap
	 */
	public int getLineNumberPointGap() {
		return nPointGap;
	}

	/**
	 * Gets the line numbering interval.
	 * 
	 * @return the line numbering interval
	 */
	public int getLineNumberingInterval() {
		return nInterval;
	}

	/**
	 * Gets the line number heading.
	 * 
	 * @return the line number heading
	 */
	public String getLineNumberHeading() {
		return strHeading;
	}

	/**
	 * Is the first numbered line in the set the last line to be numbered.
	 * 
	 * @return true if the line is the last to be numbered
	 */
	public boolean isLastLineNumbered() {
		return bLastLineNumbered;
	}

	/**
	 * Gets the line start number.
	 * 
	 * @return the line start number
	 */
	public int getLineStartNumber() {
		return nLineStartNumber;
	}

	/**
	 * Get the horizontal alignment type
	 * 
	 * @return the horizontal alignment type
	 */
	public int getHorizontalAlignmentType() {
		return nHorizontalAlignmentType;
	}

	/**
	 * Compare this LineNumberData with Object object.
	 * 
	 * @param object
	 *            the object
	 * 
	 * @return true, if equals
	 */
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof LineNumberData))
			return false;
		// The superclass comparison runs first, so the shared box fields must match before the
		// line-numbering fields are looked at.
		if (super.equals(object) == false)
			return false;

		LineNumberData rhs = (LineNumberData) object;

		// Every line-numbering setting takes part in equality, so two boxes that differ only in
		// numbering order or heading are never equal.
		if (bLastLineNumbered != rhs.bLastLineNumbered)
			return false;

		if (nBracketType != rhs.nBracketType)
			return false;

		if (nHorizontalAlignmentType != rhs.nHorizontalAlignmentType)
			return false;

		if (nInterval != rhs.nInterval)
			return false;

		if (nLineStartNumber != rhs.nLineStartNumber)
			return false;
		
		if (nPointGap != rhs.nPointGap)
			return false;
		
		// A null heading equals only another null heading; a non-null heading is compared by
		// content.
		if (strHeading != null ? !strHeading.equals(rhs.strHeading)
				: rhs.strHeading != null)
			return false;

		return true;
	}

	/**
	 * Returns the hashcode.
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// The hash combines the superclass hash with the start number, which equals compares.
		return 31 * super.hashCode() + nLineStartNumber;
	}
}

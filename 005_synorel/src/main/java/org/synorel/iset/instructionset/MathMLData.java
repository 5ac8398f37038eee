package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * The Class MathMLData holds all the math ml related information.
 */
public class MathMLData extends InstructionBoxBase {

	/** the str math ml. */
	private String strMathML;

	/** the b standalone. */
	private boolean bStandalone;

	/** the n font size. */
	private int nFontSize;

	/**
	 * Instantiates a new math ml data.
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
	 * @param strMathML
	 *            the str math ml
	 * @param bStandalone
	 *            the b standalone
	 * @param nFontSize
	 *            the n font size
	 */
	public MathMLData(int nType, Vector vecChoices, Color clrBorder,
			Color clrFill, ItemFont itemFont, boolean bVisible, int nTop,
			int nLeft, Color textColor, String strMathML, boolean bStandalone,
			int nFontSize, String strName) {
		super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible, nTop,
				nLeft, textColor,strName);
		this.strMathML = strMathML;
		this.bStandalone = bStandalone;
		this.nFontSize = nFontSize;
	}

	/**
	 * Checks if is stand alone.
	 * 
	 * @return true, if is stand alone
	 */
	public boolean isStandAlone() {
		return bStandalone;
	}

	/**
	 * Gets the math ML string.
	 * 
	 * @return the math ML string
	 */
	public String getMathMLString() {
		return strMathML;
	}

	/**
	 * Gets the font size of MathML in points.
	 * 
	 * @return the font size
	 */
	public int getFontSize() {
		return nFontSize;
	}

	/**
	 * Compare this MathMLData with Object object.
	 * 
	 * @param object
	 *            the object
	 * 
	 * @return true, if equals
	 */
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof MathMLData))
			return false;
		// Shared box fields must match before the MathML-specific fields are compared.
		if (super.equals(object) == false)
			return false;

		MathMLData rhs = (MathMLData) object;

		if (bStandalone != rhs.bStandalone)
			return false;

		if (nFontSize != rhs.nFontSize)
			return false;

		// A null MathML string equals only another null; otherwise the markup is compared
		// character by character.
		if (strMathML != null ? !strMathML.equals(rhs.strMathML)
				: rhs.strMathML != null)
			return false;

		return true;
	}

	/**
	 * Returns the hashcode.
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// The hash is derived from fields that equals compares.
		return 31 * super.hashCode() + (strMathML != null ? strMathML.hashCode() : 0);
	}

}

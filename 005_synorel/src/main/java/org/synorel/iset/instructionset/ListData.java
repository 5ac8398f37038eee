package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * The Class ListData holds all the list related data.
 */
public class ListData extends TableGridChoiceList {

	/** the n bullet type. */
	private int nBulletType;

	/** the n point gap. */
	private int nPointGap;

	/** the n punctuation type. */
	private int nPunctuationType;

	/** the n min spacing. */
	private int nMinSpacing;

	/** the n min long name. */
	private int nMinLongName;

	/** the n line spacing. */
	private float nLineSpacing;

	/** the n min cell width. */
	private float nMinCellWidth;

	/** the n min image cell width. */
	private float nMinImageCellWidth;

	/** the n line leading spacing. */
	private float nLineLeadingSpacing;

	/** the b upper case. */
	private boolean bUpperCase;

	/** the b ordered. */
	private boolean bOrdered;

	/** the b filled. */
	private boolean bFilled;

	/** the b auto line leading. */
	private boolean bAutoLineLeading;

	/** the b even space line leading. */
	private boolean bEvenSpaceLineLeading;

	/** the str punctuation string. */
	private String strPunctuationString;

	/** the nHangingIndent. */
	private float nHangingIndent;

	/** the color. */
	private Color color;

	/** the variable cell height. */
	private boolean isVariableCellHeight;

	/** the Label puctuation font attributes. */
	private ItemFont labelpuctuationFont;

	/**
	 * Instantiates a new list data object.
	 * 
	 * @param nType
	 *            the ListBox Type
	 * @param vecItemColor
	 *            the vector of list items color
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
	 * 
	 * @param nCols
	 *            the number of columns for list cell
	 * @param nRows
	 *            the number of rows for list cell
	 * @param nGridMinCellWidth
	 *            the minimum cell width of the grid
	 * @param nMinCellHeight
	 *            the minimum cell height
	 * @param nCellPadX
	 *            cell x padding
	 * @param nCellPadY
	 *            cell y padding
	 * @param bHasHeader
	 *            true if the list has header
	 * @param bHasFooter
	 *            true if the list has footer
	 * @param bBorderVisible
	 *            visible flag for the border
	 * @param bGridVisible
	 *            visible flag for the table grid
	 * @param nGapX
	 *            horizontal gap between the cells
	 * @param nGapY
	 *            vertical gap between the cells
	 * @param nHeaderWidth
	 *            length of the header
	 * @param nRightMargin
	 *            right hand margin for the header and footer
	 * @param nHeaderTopMargin
	 *            top margin for the header
	 * @param nFooterBottomMargin
	 *            bottom margin for the footer
	 * @param nBorderWidth
	 *            border width of the list box
	 * @param nGridWidth
	 *            grid width of the list box
	 * @param nCellStyle
	 *            cell style
	 * @param nGridStyle
	 *            grid style for the table grid
	 * @param bRuntimeSelectedState
	 *            Highlight flag
	 * @param bSelected
	 *            Selected flag for the list box state
	 * @param bAutoEVM
	 *            auto evaluate flag
	 * @param bListBoxIsRequired
	 *            required flag for the list box
	 * @param vecChoices
	 *            the vec choices
	 * @param nBulletType
	 *            the n bullet type
	 * @param nPointGap
	 *            the n point gap
	 * @param nLineSpacing
	 *            the n line spacing
	 * @param nMinImageCellWidth
	 *            the n min image cell width
	 * @param nMinCellWidth
	 *            the n min cell width
	 * @param nPunctuationType
	 *            the and punctuation type
	 * @param nMinSpacing
	 *            minimum spacing the n min spacing
	 * @param nMinLongName
	 *            the n min long name
	 * @param nLineLeadingSpacing
	 *            the n line leading spacing
	 * @param bUpperCase
	 *            the b upper case
	 * @param bOrdered
	 *            the b ordered
	 * @param bFilled
	 *            the b filled
	 * @param bAutoLineLeading
	 *            the b auto line leading
	 * @param bEvenSpaceLineLeading
	 *            the b even space line leading
	 * @param strPunctuationString
	 *            the str punctuation string
	 * @param itemColor
	 *            the color
	 * @param isVariableCellHeight
	 *            the variable cell height
	 * @param strName
	 *            Name of the list
	 * @param labelpuctuationFont
	 *            the Label puctuation font attributes
	 * @param nHangingIndent
	 *            hanging indent for list
	 */
	public ListData(int nType, Vector vecItemColor, Color clrBorder,
			Color clrFill, ItemFont itemFont, boolean bVisible, int nTop,
			int nLeft, Color textColor, int nCols, int nRows,
			float nGridMinCellWidth, float nMinCellHeight, float nCellPadX,
			float nCellPadY, boolean bHasHeader, boolean bHasFooter,
			boolean bBorderVisible, boolean bGridVisible, float nGapX,
			float nGapY, int nHeaderWidth, int nRightMargin,
			int nHeaderTopMargin, int nFooterBottomMargin, int nBorderWidth,
			int nGridWidth, int nCellStyle, int nGridStyle,
			boolean bRuntimeSelectedState, boolean bSelected, boolean bAutoEVM,
			boolean bListBoxIsRequired, Vector vecChoices, int nBulletType,
			int nPointGap, float nLineSpacing, float nMinImageCellWidth,
			float nMinCellWidth, int nPunctuationType, int nMinSpacing,
			int nMinLongName, float nLineLeadingSpacing, boolean bUpperCase,
			boolean bOrdered, boolean bFilled, boolean bAutoLineLeading,
			boolean bEvenSpaceLineLeading, String strPunctuationString,
			Color itemColor, boolean isVariableCellHeight, String strName,
			ItemFont labelpuctuationFont, float nHangingIndent) {
		// Grid, header, footer and selection settings go to the superclass unchanged; this class
		// stores only the bullet, spacing and punctuation settings.
		super(nType, vecItemColor, clrBorder, clrFill, itemFont, bVisible,
				nTop, nLeft, textColor, nCols, nRows, nGridMinCellWidth,
				nMinCellHeight, nCellPadX, nCellPadY, bHasHeader, bHasFooter,
				bBorderVisible, bGridVisible, nGapX, nGapY, nHeaderWidth,
				nRightMargin, nHeaderTopMargin, nFooterBottomMargin,
				nBorderWidth, nGridWidth, nCellStyle, nGridStyle,
				bRuntimeSelectedState, bSelected, bAutoEVM,
				bListBoxIsRequired, vecChoices, strName);
		this.nBulletType = nBulletType;
		this.nPointGap = nPointGap;
		this.nLineSpacing = nLineSpacing;
		this.nMinImageCellWidth = nMinImageCellWidth;
		this.nMinCellWidth = nMinCellWidth;
		this.nPunctuationType = nPunctuationType;
		this.nMinSpacing = nMinSpacing;
		this.nMinLongName = nMinLongName;
		this.nLineLeadingSpacing = nLineLeadingSpacing;
		this.bUpperCase = bUpperCase;
		this.bOrdered = bOrdered;
		this.bFilled = bFilled;
		this.bAutoLineLeading = bAutoLineLeading;
		this.bEvenSpaceLineLeading = bEvenSpaceLineLeading;
		this.strPunctuationString = strPunctuationString;
		// The item colour argument is stored as the list colour returned by getColor.
		this.color = itemColor;
		this.isVariableCellHeight = isVariableCellHeight;
		this.labelpuctuationFont = labelpuctuationFont;
		this.nHangingIndent = nHangingIndent;
	}

	/**
	 * Checks if is upper case.
	 * 
	 * @return true, if is upper case
	 */
	public boolean isUpperCase() {
		return bUpperCase;
	}

	/**
	 * Checks if is ordered.
	 * 
	 * @return true, if is ordered
	 */
	public boolean isOrdered() {
		return bOrdered;
	}

	/**
	 * Checks if is filled.
	 * 
	 * @return true, if is filled
	 */
	public boolean isFilled() {
		return bFilled;
	}

	/**
	 * Gets the bullet type.
	 * 
	 * @return the bullet type
	 */
	public int getBulletType() {
		return nBulletType;
	}

	/**
	 * Gets the point gap.
	 * 
	 * @return the point gap
	 */
	public int getPointGap() {
		return nPointGap;
	}

	/**
	 * Checks if is variable cell height.
	 * 
	 * @return true, if is variable cell height
	 */
	public boolean isVariableCellHeight() {
		return isVariableCellHeight;
	}

	/**
	 * Gets the color.
	 * 
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Gets the line spacing.
	 * 
	 * @return the line spacing
	 */
	public float getLineSpacing() {
		return nLineSpacing;
	}

	/**
	 * get the hanging indent for list.
	 * 
	 * @return nHangingIndent
	 */
	public float getHangingIndent() {
		return nHangingIndent;
	}

	/**
	 * Gets the minimum cell width.
	 * 
	 * @param nDir
	 *            the n dir
	 * 
	 * @return the minimum cell width
	 */
	public float getMinimumCellWidth(int nDir) {
		// Direction 0 selects the image cell minimum and 1 the text cell minimum; any other value
		// yields -1, which callers must treat as no minimum.
		switch (nDir) {
		case 0:
			return nMinImageCellWidth;

		case 1:
			return nMinCellWidth;

		default:
			return -1;
		}
	}

	/**
	 * Gets the punctuation type.
	 * 
	 * @return the punctuation type
	 */
	public int getPunctuationType() {
		return nPunctuationType;
	}

	/**
	 * Gets the punctuation string.
	 * 
	 * @return the punctuation string
	 */
	public String getPunctuationString() {
		return strPunctuationString;
	}

	/**
	 * Get LabelpuctuationFont attributes.
	 * 
	 * @return labelpuctuationFont
	 */
	public ItemFont getLabelPunctuationFont() {
		return labelpuctuationFont;
	}

	/**
	 * Gets the min spacing.
	 * 
	 * @return the min spacing
	 */
	public int getMinSpacing() {
		return nMinSpacing;
	}

	/**
	 * Gets the min long name.
	 * 
	 * @return the min long name
	 */
	public int getMinLongName() {
		return nMinLongName;
	}

	/**
	 * Gets the line leading spacing.
	 * 
	 * @return the line leading spacing
	 */
	public float getLineLeadingSpacing() {
		return nLineLeadingSpacing;
	}

	/**
	 * Checks if is auto line leading.
	 * 
	 * @return true, if is auto line leading
	 */
	public boolean isAutoLineLeading() {
		return bAutoLineLeading;
	}

	/**
	 * Checks if is even space line leading.
	 * 
	 * @return true, if is even space line leading
	 */
	public boolean isEvenSpaceLineLeading() {
		return bEvenSpaceLineLeading;
	}

	/**
	 * Compare this ListData with Object object.
	 * 
	 * @param object
	 *            the object
	 * 
	 * @return true, if equals
	 */
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof ListData))
			return false;
		// Base table, grid and choice settings are compared first; the checks below cover only the
		// list-specific fields.
		if (super.equals(object) == false)
			return false;

		ListData rhs = (ListData) object;

		if (this.bAutoLineLeading != rhs.bAutoLineLeading)
			return false;
		if (this.bEvenSpaceLineLeading != rhs.bEvenSpaceLineLeading)
			return false;
		if (this.bFilled != rhs.bFilled)
			return false;
		if (this.bOrdered != rhs.bOrdered)
			return false;
		if (this.bUpperCase != rhs.bUpperCase)
			return false;
		if (this.nBulletType != rhs.nBulletType)
			return false;
		// Float fields are compared with !=, so a NaN value never compares equal, not even to
		// itself.
		if (this.nLineLeadingSpacing != rhs.nLineLeadingSpacing)
			return false;

		if (this.nLineSpacing != rhs.nLineSpacing)
			return false;

		if (this.nHangingIndent != rhs.nHangingIndent)
			return false;
		
		if (this.nMinCellWidth != rhs.nMinCellWidth)
			return false;

		if (this.nMinImageCellWidth != rhs.nMinImageCellWidth)
			return false;
		if (this.nMinLongName != rhs.nMinLongName)
			return false;
		if (this.nMinSpacing != rhs.nMinSpacing)
			return false;
		if (this.nPointGap != rhs.nPointGap)
			return false;
		if (this.nPunctuationType != rhs.nPunctuationType)
			return false;
		if (this.isVariableCellHeight != rhs.isVariableCellHeight)
			return false;

		// Color, punctuation string and label font each treat two nulls as equal and otherwise
		// compare by content.
		if (this.color != null ? !this.color.equals(rhs.color)
				: rhs.color != null)
			return false;

		if (this.strPunctuationString != null ? !this.strPunctuationString
				.equals(rhs.strPunctuationString)
				: rhs.strPunctuationString != null)
			return false;
		if (this.labelpuctuationFont != null ? !this.labelpuctuationFont
				.equals(rhs.labelpuctuationFont)
				: rhs.labelpuctuationFont != null)
			return false;

		return true;
	}

	/**
	 * Returns the hashcode.
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// Built from list fields that equals compares.
		return 31 * (31 * nBulletType + nPunctuationType) + (strPunctuationString != null ? strPunctuationString.hashCode() : 0);
	}
}

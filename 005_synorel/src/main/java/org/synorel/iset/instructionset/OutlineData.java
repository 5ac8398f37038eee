package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Objects;
import java.util.Vector;

public class OutlineData extends TableGridChoiceList {
	/**
	 * the level
	 */
	private int levelId;
	
	/**
	 * the sequence in the level
	 */
	private int seqInLevel;
	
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

	/** the color. */
	private Color color;

	/** the variable cell height. */
	private boolean isVariableCellHeight;

	/** the Label puctuation font attributes. */
	private ItemFont labelpuctuationFont;
	
	private float nHangingIndent;

	/**
	 * Because the field is static and always false, every outline passes false for the
	 * level-numbering argument of the superclass.
	 */
	private static boolean levelNumbering = false;


	/**
	 * Instantiates a new outline data.
	 */
	public OutlineData(int nType, Vector vecItemColor, Color clrBorder,
					Color clrFill, ItemFont itemFont, boolean bVisible, int nTop,
					int nLeft, Color textColor, int nCols, int nRows,
					float nGridMinCellWidth, float nMinCellHeight, float nCellPadX,
					float nCellPadY, boolean bHasHeader, boolean bHasFooter,
					boolean bBorderVisible, boolean bGridVisible, float nGapX,
					float nGapY, int nHeaderWidth, int nRightMargin,
					int nHeaderTopMargin, int nFooterBottomMargin, int nBorderWidth,
					int nGridWidth, int nCellStyle, int nGridStyle,
					boolean bRuntimeSelectedState, boolean bSelected, boolean bAutoEVM,
					Vector vecChoices, int nBulletType,
					int nPointGap, float nLineSpacing, float nMinImageCellWidth,
					float nMinCellWidth, int nPunctuationType, int nMinSpacing,
					int nMinLongName, float nLineLeadingSpacing, boolean bUpperCase,
					boolean bOrdered, boolean bFilled, boolean bAutoLineLeading,
					boolean bEvenSpaceLineLeading, String strPunctuationString,
					Color itemColor, boolean isVariableCellHeight, String strName,
					ItemFont labelpuctuationFont, float nHangingIndent,
					int levelId, int seqInLevel) {
	
		// The outline passes levelNumbering between the grid style and the selection flags and
		// passes no required flag, unlike ListData.
		super(nType, vecItemColor, clrBorder, clrFill, itemFont, bVisible,
				nTop, nLeft, textColor, nCols, nRows, nGridMinCellWidth,
				nMinCellHeight, nCellPadX, nCellPadY, bHasHeader, bHasFooter,
				bBorderVisible, bGridVisible, nGapX, nGapY, nHeaderWidth,
				nRightMargin, nHeaderTopMargin, nFooterBottomMargin,
				nBorderWidth, nGridWidth, nCellStyle, nGridStyle,
				levelNumbering,
				bRuntimeSelectedState, bSelected, bAutoEVM, vecChoices, strName);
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
		this.color = itemColor;
		this.isVariableCellHeight = isVariableCellHeight;
		this.labelpuctuationFont = labelpuctuationFont;
		this.nHangingIndent = nHangingIndent;
		this.levelId = levelId;
		this.seqInLevel = seqInLevel;
	}

	/**
	 * Get method for level id for the outline
	 * @return the level id
	 */
	public int getLevelId() {
		return levelId;
	}

	/**
	 * Get method for seqInLevel for the outline
	 * @return the sequence in the level
	 */
	public int getSeqInLevel() {
		return seqInLevel;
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
		// Direction 0 returns the image cell minimum and 1 the text cell minimum; any other value
		// returns -1.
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
	 * Compare this OutlineData with Object object.
	 * 
	 * @param object the object
	 * @return true, if equals
	 */
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof OutlineData)) {
			return false;
		}
		if (super.equals(object) == false) {
			return false;
		}

		// The outline fields are compared after the superclass fields.
		OutlineData rhs = (OutlineData) object;

		return levelId == rhs.levelId && seqInLevel == rhs.seqInLevel
				&& nBulletType == rhs.nBulletType && nPointGap == rhs.nPointGap
				&& nPunctuationType == rhs.nPunctuationType
				&& nMinSpacing == rhs.nMinSpacing && nMinLongName == rhs.nMinLongName
				&& Float.compare(nLineSpacing, rhs.nLineSpacing) == 0
				&& Float.compare(nMinCellWidth, rhs.nMinCellWidth) == 0
				&& Float.compare(nMinImageCellWidth, rhs.nMinImageCellWidth) == 0
				&& Float.compare(nLineLeadingSpacing, rhs.nLineLeadingSpacing) == 0
				&& Float.compare(nHangingIndent, rhs.nHangingIndent) == 0
				&& bUpperCase == rhs.bUpperCase && bOrdered == rhs.bOrdered
				&& bFilled == rhs.bFilled && bAutoLineLeading == rhs.bAutoLineLeading
				&& bEvenSpaceLineLeading == rhs.bEvenSpaceLineLeading
				&& isVariableCellHeight == rhs.isVariableCellHeight
				&& Objects.equals(strPunctuationString, rhs.strPunctuationString)
				&& Objects.equals(color, rhs.color)
				&& Objects.equals(labelpuctuationFont, rhs.labelpuctuationFont);
	}

	/**
	 * Returns the hashcode.
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// The hash uses the level id and sequence, which equals compares.
		return 31 * levelId + seqInLevel;
	}
}

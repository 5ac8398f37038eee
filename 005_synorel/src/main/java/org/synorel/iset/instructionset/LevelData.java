package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class represents LevelData.
 *
 */

public class LevelData extends TableGridChoiceList {
   /**
    * member variable for holding level id
    */
   private int levelId;

   /**
    * member variable for holding sequence in level
    */
   private int seqInLevel;

   /**
    * integer member variable to hold bullet type
    */
   private int nBulletType;

   /**
    * integer member variable to hold bullet gap
    */
   private int nPointGap;

   /**
    * integer member variable to hold punctualcharacter type
    */
   private int nPunctuationType;

   /**
    * integer member variable to hold minimum spacing
    */
   private int nMinSpacing;

   /**
    * integer member variable to hold minimum long name
    */
   private int nMinLongName;

   /**
    * float member variable to hold line spacing
    */
   private float nLineSpacing;

   /**
    * float member variable to hold minimum cell width
    */
   private float nMinCellWidth;

   /**
    * float member variable to hold minimum image cell width
    */
   private float nMinImageCellWidth;

   /**
    * float member variable to hold line leading spacing
    */
   private float nLineLeadingSpacing;

   /**
    * float member variable to hold left margins in points
    */
   private float nLeftMarginPoints;

   /**
    * float member variable to hold rightmargin in points
    */
   private float nRightMarginPoints;

   /**
    * float member variable to hold top spacing
    */
   private float topSpacing;

   /**
    * boolean member variable to hold upper case value
    */
   private boolean bUpperCase;

   /**
    * boolean member variable to hold is ordered value
    */
   private boolean bOrdered;

   /**
    * boolean member variable to hold is filled value
    */
   private boolean bFilled;

   /**
    * boolean member variable to hold auto line leading value
    */
   private boolean bAutoLineLeading;

   /**
    * boolean member variable to hold even space value
    */
   private boolean bEvenSpaceLineLeading;

   /**
    * Static and never reassigned here, so every LevelData passes false to the base class for that
    * flag.
    */
   private static boolean isDefaultFlag = false;

   /**
    * String member variable to hold punctual charactertype string
    */
   private String strPunctuationString;

   /**
    * Color member variable
    */
   private Color color;

   /**
    * boolean variable to check is variable cell height
    */
   private boolean isVariableCellHeight;

   /**
    * member variable for labelpunctuationFont
    */
   private ItemFont labelpuctuationFont;

   /**
    * float member variable for hanging indent
    */
   private float nHangingIndent;

   /**
    * integer member variable for holding horizontal alignment type
    */
   private int nHorizontalAlignmentType;

   /**
    * Constructor for the class LevelData that accepts all
    * the fields to be set to the member variables of the corresponding class.
    *
    * @param id
    *           int
    * @param children
    *           Vector
    * @param foreColor
    *           Color
    * @param backColor
    *           Color
    * @param font
    *           ItemFont
    * @param visible
    *           boolean
    * @param leftMargin
    *           int
    * @param rightMargin
    *           int
    * @param borderColor
    *           Color
    * @param width
    *           int
    * @param nHorizontalAlignmentType
    *           int
    * @param topPadding
    *           float
    * @param bottomPadding
    *           float
    * @param nRightMarginPoints
    *           float
    * @param nLeftMarginPoints
    *           float
    * @param bTopBorder
    *           boolean
    * @param bBottomBorder
    *           boolean
    * @param bLeftBorder
    *           boolean
    * @param bRightBorder
    *           boolean
    * @param spaceBefore
    *           float
    * @param spaceAfter
    *           float
    * @param rowSpan
    *           int
    * @param colSpan
    *           int
    * @param nRows
    *           int
    * @param nColumns
    *           int
    * @param gridX
    *           int
    * @param gridY
    *           int
    * @param borderWidth
    *           int
    * @param nCellSpacing
    *           int
    * @param isHeader
    *           boolean
    * @param isFooter
    *           boolean
    * @param isSelected
    *           boolean
    * @param choices
    *           Vector
    * @param nBulletType
    *           int
    * @param nPointGap
    *           int
    * @param nLineSpacing
    *           float
    * @param nMinImageCellWidth
    *           float
    * @param nMinCellWidth
    *           float
    * @param nPunctuationType
    *           int
    * @param nMinSpacing
    *           int
    * @param nMinLongName
    *           int
    * @param nLineLeadingSpacing
    *           float
    * @param bUpperCase
    *           boolean
    * @param bOrdered
    *           boolean
    * @param bFilled
    *           boolean
    * @param bAutoLineLeading
    *           boolean
    * @param bEvenSpaceLineLeading
    *           boolean
    * @param strPunctuationString
    *           String
    * @param lineColor
    *           Color
    * @param isVariableCellHeight
    *           boolean
    * @param name
    *           String
    * @param labelpuctuationFont
    *           ItemFont
    * @param nHangingIndent
    *           float
    * @param levelId
    *           int
    * @param seqInLevel
    *           int
    * @param topSpacing
    *           float
    *
    */
   public LevelData(final int id, final Vector children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int width,
         final int nHorizontalAlignmentType, final float topPadding,
         final float bottomPadding, final float nRightMarginPoints,
         final float nLeftMarginPoints, final boolean bTopBorder,
         final boolean bBottomBorder, final boolean bLeftBorder,
         final boolean bRightBorder, final float spaceBefore,
         final float spaceAfter, final int rowSpan, final int colSpan,
         final int nRows, final int nColumns, final int gridX, final int gridY,
         final int borderWidth, final int nCellSpacing, final boolean isHeader,
         final boolean isFooter, final boolean isSelected,
         final Vector choices, final int nBulletType, final int nPointGap,
         final float nLineSpacing, final float nMinImageCellWidth,
         final float nMinCellWidth, final int nPunctuationType,
         final int nMinSpacing, final int nMinLongName,
         final float nLineLeadingSpacing, final boolean bUpperCase,
         final boolean bOrdered, final boolean bFilled,
         final boolean bAutoLineLeading, final boolean bEvenSpaceLineLeading,
         final String strPunctuationString, final Color lineColor,
         final boolean isVariableCellHeight, final String name,
         final ItemFont labelpuctuationFont, final float nHangingIndent,
         final int levelId, final int seqInLevel, final float topSpacing) {
      // The left and right margin points and horizontal alignment go to the base class and are
      // also kept here, because the getters below override the base ones and return these copies.
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, width, nHorizontalAlignmentType,
            topPadding, bottomPadding, nRightMarginPoints, nLeftMarginPoints,
            bTopBorder, bBottomBorder, bLeftBorder, bRightBorder, spaceBefore,
            spaceAfter, rowSpan, colSpan, nRows, nColumns, gridX, gridY,
            borderWidth, nCellSpacing, isDefaultFlag, isHeader, isFooter,
            isSelected, choices, name);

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
      this.color = lineColor;
      // Stored, yet isVariableCellHeight ignores it and always returns false.
      this.isVariableCellHeight = isVariableCellHeight;
      this.labelpuctuationFont = labelpuctuationFont;
      this.nHangingIndent = nHangingIndent;
      this.levelId = levelId;
      this.nLeftMarginPoints = nLeftMarginPoints;
      this.nRightMarginPoints = nRightMarginPoints;
      this.seqInLevel = seqInLevel;
      this.topSpacing = topSpacing;
      this.nHorizontalAlignmentType = nHorizontalAlignmentType;

   }

   /**
    * getLevelId returns levelId
    *
    * @return levelId
    */
   public int getLevelId() {
      return levelId;
   }

   /**
    * getSeqInLevel returns seqInLevel
    *
    * @return seqInLevel
    */
   public int getSeqInLevel() {
      return seqInLevel;
   }

   /**
    * isUpperCase returns bUpperCase
    *
    * @return bUpperCase
    */
   public boolean isUpperCase() {
      return bUpperCase;
   }

   /**
    * isOrdered returns bOrdered
    *
    * @return bOrdered
    */
   public boolean isOrdered() {
      return bOrdered;
   }

   /**
    * isFilled returns bFilled
    *
    * @return bFilled
    */
   public boolean isFilled() {
      return bFilled;
   }

   /**
    * getBulletType for getting bullet type
    *
    * @return nBulletType
    */
   public int getBulletType() {
      return nBulletType;
   }

   /**
    * getPointGap returns nPointGap
    *
    * @return nPointGap
    */
   public int getPointGap() {
      return nPointGap;
   }

   /**
    * isVariableCellHeight always returns false
    *
    * @return false
    */
   public boolean isVariableCellHeight() {
      // Returns false whatever value was passed to the constructor.
      return false;
   }

   /**
    * color returns color
    *
    * @return color
    */
   public Color getColor() {
      return color;
   }

   /**
    * getLineSpacing returns line SPacing
    *
    * @return nLineSpacing float
    */
   public float getLineSpacing() {
      return nLineSpacing;
   }

   /**
    * getHangingIndent returns HangingIndent
    *
    * @return nHangingIndent float
    */
   public float getHangingIndent() {
      return nHangingIndent;
   }

   /**
    * getMinimumCellWidth for getting min cell width
    *
    * @param nCellType
    *           int, 0 for image cells and 1 for text cells
    *
    * @return float The minimum width the cell should be.
    */
   public float getMinimumCellWidth(final int nCellType) {
      // Type 0 is image cells and 1 is text cells; any other type returns -1, which is not a real
      // width.
      switch (nCellType) {
         case 0:

            return nMinImageCellWidth;

         case 1:

            return nMinCellWidth;

         default:
            return -1;
      }
   }

   /**
    * getPunctuationType returns nPunctuationType
    *
    * @return nPunctuationType
    */
   public int getPunctuationType() {
      return nPunctuationType;
   }

   /**
    * strPunctuationString returns strPunctuationString
    *
    * @return strPunctuationString
    */
   public String getPunctuationString() {
      return strPunctuationString;
   }

   /**
    * getLabelPunctuationFont returns getLabelPunctuationFont
    *
    * @return labelpuctuationFont
    */
   public ItemFont getLabelPunctuationFont() {
      return labelpuctuationFont;
   }

   /**
    * getMinSpacing returns getMinSpacing
    *
    * @return nMinSpacing
    */
   public int getMinSpacing() {
      return nMinSpacing;
   }

   /**
    * getMinLongName returns getMinLongName
    *
    * @return nMinLongName
    */
   public int getMinLongName() {
      return nMinLongName;
   }

   /**
    * getLineLeadingSpacing returns line leading spacing
    *
    * @return nLineLeadingSpacing
    */
   public float getLineLeadingSpacing() {
      return nLineLeadingSpacing;
   }

   //getLeftMarginPoints
   @Override
   public float getLeftMarginPoints() {
      return nLeftMarginPoints;
   }

   //getRightMarginPoints
   @Override
   public float getRightMarginPoints() {
      return nRightMarginPoints;
   }

   /**
    * isAutoLineLeading returns auto line leading
    *
    * @return bAutoLineLeading
    */
   public boolean isAutoLineLeading() {
      return bAutoLineLeading;
   }

   /**
    * isEvenSpaceLineLeading getEvenSpaceLineLeading
    *
    * @return bEvenSpaceLineLeading
    */
   public boolean isEvenSpaceLineLeading() {
      return bEvenSpaceLineLeading;
   }

   /**
    * getTopSpacing for getting top spacing
    *
    * @return topSpacing
    */
   public float getTopSpacing() {
      return topSpacing;
   }

   /**
    * Method getHorizontalAlignmentType.
    *
    * @return nHorizontalAlignmentType
    */
   @Override
   public int getHorizontalAlignmentType() {
      return nHorizontalAlignmentType;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof LevelData)) {
         return false;
      }

      // The base-class fields and this class's level, bullet, spacing and punctuation fields
      // decide equality.
      if (!super.equals(obj)) {
         return false;
      }

      final LevelData cmp = (LevelData) obj;

      return levelId == cmp.levelId && seqInLevel == cmp.seqInLevel
            && nBulletType == cmp.nBulletType && nPointGap == cmp.nPointGap
            && nPunctuationType == cmp.nPunctuationType
            && nMinSpacing == cmp.nMinSpacing && nMinLongName == cmp.nMinLongName
            && Float.compare(nLineSpacing, cmp.nLineSpacing) == 0
            && Float.compare(nMinCellWidth, cmp.nMinCellWidth) == 0
            && Float.compare(nMinImageCellWidth, cmp.nMinImageCellWidth) == 0
            && Float.compare(nLineLeadingSpacing, cmp.nLineLeadingSpacing) == 0
            && Float.compare(nLeftMarginPoints, cmp.nLeftMarginPoints) == 0
            && Float.compare(nRightMarginPoints, cmp.nRightMarginPoints) == 0
            && Float.compare(topSpacing, cmp.topSpacing) == 0
            && Float.compare(nHangingIndent, cmp.nHangingIndent) == 0
            && bUpperCase == cmp.bUpperCase && bOrdered == cmp.bOrdered
            && bFilled == cmp.bFilled && bAutoLineLeading == cmp.bAutoLineLeading
            && bEvenSpaceLineLeading == cmp.bEvenSpaceLineLeading
            && isVariableCellHeight == cmp.isVariableCellHeight
            && nHorizontalAlignmentType == cmp.nHorizontalAlignmentType
            && same(strPunctuationString, cmp.strPunctuationString)
            && same(color, cmp.color)
            && same(labelpuctuationFont, cmp.labelpuctuationFont);
   }

   private static boolean same(final Object a, final Object b) {
      return a == null ? b == null : a.equals(b);
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // Uses the level, sequence and bullet type, which equals compares.
      return (31 * levelId + seqInLevel) * 31 + nBulletType;
   }

}

package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class represents the data of a given item part
 *
 */

public class ItemPartData extends SubPane {
   /**
    * Integer member variable to hold response Type
    */
   private int nResponseType = -1;

   /**
    * Integer member variable to hold response class
    */
   private int nResponseClass = -1;

   /**
    * String member variable to hold part id
    */
   private String sPartID;

   /**
    * boolean variable to check is timed
    */
   private boolean isTimed;

   /**
    * String member variable to hold part name
    */
   private String strPartName;

   /**
    * Constructor to be used during the creation of ItemPartData.
    * The bottom border and horizontal tab content parity are not passed on;
    * zero is used for both.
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
    * @param height
    *           int
    * @param topPadding
    *           float
    * @param bottomPadding
    *           float
    * @param leftPadding
    *           float
    * @param rightPadding
    *           float
    * @param hasTopBorder
    *           boolean
    * @param hasBottomBorder
    *           boolean
    * @param hasLeftBorder
    *           boolean
    * @param hasRightBorder
    *           boolean
    * @param spaceBefore
    *           float
    * @param spaceAfter
    *           float
    * @param alignment
    *           int
    * @param orientation
    *           int
    * @param topBorder
    *           int
    * @param bottomBorder
    *           int
    * @param isHidden
    *           boolean
    * @param isLocked
    *           boolean
    * @param horizontalTabContentParity
    *           int
    * @param isRequired
    *           boolean
    * @param isSelectable
    *           boolean
    * @param flags
    *           int
    * @param name
    *           String
    * @param nResponseType
    *           int
    * @param nResponseClass
    *           int
    * @param sPartID
    *           String
    * @param strPartName
    *           String
    * @param isTimed
    *           boolean
    */

   public ItemPartData(final int id, final Vector children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int width, final int height,
         final float topPadding, final float bottomPadding,
         final float leftPadding, final float rightPadding,
         final boolean hasTopBorder, final boolean hasBottomBorder,
         final boolean hasLeftBorder, final boolean hasRightBorder,
         final float spaceBefore, final float spaceAfter, final int alignment,
         final int orientation, final int topBorder, final int bottomBorder,
         final boolean isHidden, final boolean isLocked,
         final int horizontalTabContentParity, final boolean isRequired,
         final boolean isSelectable, final int flags, final String name,
         final int nResponseType, final int nResponseClass,
         final String sPartID, final String strPartName,
         final boolean isTimed) {
      // Bottom border and horizontal tab content parity are forced to 0; the values passed for
      // them are ignored.
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, width, height, topPadding, bottomPadding,
            leftPadding, rightPadding, hasTopBorder, hasBottomBorder,
            hasLeftBorder, hasRightBorder, spaceBefore, spaceAfter, alignment,
            orientation, topBorder, 0, isHidden, isLocked,
            0, isRequired, isSelectable, flags, name);

      this.nResponseType = nResponseType;
      this.nResponseClass = nResponseClass;
      this.sPartID = sPartID;
      this.isTimed = isTimed;
      this.strPartName = strPartName;
   }

   /**
    * Method getResponseType.
    *
    * @return int
    */
   public int getResponseType() {
      return nResponseType;
   }

   /**
    * Method getResponseClass.
    *
    * @return int
    */
   public int getResponseClass() {
      return nResponseClass;
   }

   /**
    * Method getPartID.
    *
    * @return String
    */
   public String getPartID() {
      return sPartID;
   }

   /**
    * Method getPartName.
    *
    * @return String
    */
   public String getPartName() {
      return strPartName;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof ItemPartData)) {
         return false;
      }

      if (!super.equals(obj)) {
         return false;
      }

      final ItemPartData cmp = (ItemPartData) obj;

      // Part id and name are compared ignoring case, and a null id or name on this side throws
      // NullPointerException.
      if (!(sPartID).equalsIgnoreCase(cmp.sPartID)) {
         return false;
      }

      if (!(strPartName).equalsIgnoreCase(cmp.strPartName)) {
         return false;
      }

      if (nResponseType != cmp.nResponseType) {
         return false;
      }

      if (nResponseClass != cmp.nResponseClass) {
         return false;
      }

      // Equality also needs equal response type, response class and timed flag; the base-class
      // check ran first.
      if (isTimed != cmp.isTimed) {
         return false;
      }

      return true;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // Id and name are compared ignoring case, so they are left out of the hash.
      return 31 * (31 * super.hashCode() + nResponseType) + nResponseClass;
   }

   /**
    * Method isTimed.
    *
    * @return isTimed
    */
   public boolean isTimed() {
      return this.isTimed;
   }

}

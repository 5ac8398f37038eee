package org.synorel.iset.instructionset;

import java.io.Serializable;

/**
 * Class to provide font information related to an item
 *
 */

public class ItemFont implements Serializable {
   /**
    * integer member variable to hold the size of the font
    */
   private int nSize;

   /**
    * String member variable to hold the name of the item font
    */
   private String strFaceName;

   /**
    * integer member variable to hold the style of th font
    */
   private int nStyle;

   /**
    * Constructor
    *
    * @param strFaceName
    *           String
    * @param nStyle
    *           int
    * @param nSize
    *           int
    */
   public ItemFont(final String strFaceName, final int nStyle, final int nSize) {
      this.strFaceName = strFaceName;
      this.nStyle = nStyle;
      this.nSize = nSize;
   }

   /**
    * Method getSize
    *
    * @return float
    */
   public float getSize() {
      // Returns the size in pixels, treating nSize as points at 96 pixels per 72 points; for
      // example 12 becomes 16.0.
      return nSize * (96f / 72f);
   }

   /**
    * Method getFaceName
    *
    * @return String
    */
   public String getFaceName() {
      return strFaceName;
   }

   /**
    * Method getStyle
    *
    * @return int
    */
   public int getStyle() {
      return nStyle;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof ItemFont)) {
         return false;
      }

      final ItemFont cmp = (ItemFont) obj;

      if (nSize != cmp.nSize) {
         return false;
      }

      if (nStyle != cmp.nStyle) {
         return false;
      }

      // strFaceName is dereferenced without a null check, so a font built with a null face name
      // throws here.
      if (!strFaceName.equals(cmp.strFaceName)) {
         return false;
      }

      return true;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // The hash follows the compared fields.
      return ((strFaceName == null ? 0 : strFaceName.hashCode()) * 31 + nStyle) * 31 + nSize;
   }

}

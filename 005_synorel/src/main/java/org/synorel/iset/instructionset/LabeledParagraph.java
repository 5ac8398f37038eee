package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class represents LabeledParagraph data.
 *
 */

public class LabeledParagraph extends ParagraphData {
   /**
    * member variable for holding LabelData Instance
    */
   private InstructionBox labelData;

   /**
    * Constructor to be used during creation of LabeledParagraph object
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
    * @param indent
    *           int
    * @param extraInt
    *           int, not passed on
    * @param isHidden
    *           boolean
    * @param labelData
    *           InstructionBox
    * @param pane
    *           SubPane
    * @param sequence
    *           int
    * @param name
    *           String
    */

   public LabeledParagraph(final int id, final Vector children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int width, final int height,
         final float topPadding, final float bottomPadding,
         final float leftPadding, final float rightPadding,
         final boolean hasTopBorder, final boolean hasBottomBorder,
         final boolean hasLeftBorder, final boolean hasRightBorder,
         final float spaceBefore, final float spaceAfter, final int alignment,
         final int orientation, final int indent, final int extraInt,
         final boolean isHidden, final InstructionBox labelData,
         final SubPane pane, final int sequence, final String name) {
      // extraInt is accepted but not passed to the base class or stored.
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, width, height, topPadding, bottomPadding,
            leftPadding, rightPadding, hasTopBorder, hasBottomBorder,
            hasLeftBorder, hasRightBorder, spaceBefore, spaceAfter, alignment,
            orientation, indent, isHidden, pane, sequence, name);

      // The label is held by reference and compared in equals.
      this.labelData = labelData;
   }

   /**
    * method for getting labelData
    *
    * @return labelData
    */
   public InstructionBox getLabelData() {
      return labelData;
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

      if (!(obj instanceof LabeledParagraph)) {
         return false;
      }

      if (!super.equals(obj)) {
         return false;
      }

      final LabeledParagraph cmp = (LabeledParagraph) obj;

      // A null label equals only another null label.
      if (labelData == null) {
         if (cmp.labelData != null) {
            return false;
         }
      } else if (!labelData.equals(cmp.labelData)) {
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
      // The hash follows the compared fields.
      return 31 * super.hashCode() + (labelData == null ? 0 : labelData.hashCode());
   }
}

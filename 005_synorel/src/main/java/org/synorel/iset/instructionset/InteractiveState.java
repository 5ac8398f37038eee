package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Class representing an interactive state.
 *
 */

public class InteractiveState extends InstructionBoxBase {
   /**
    * Constant to indicate start state numeric id
    */
   public static final int START_STATE = 0;

   /**
    * Constant to indicate end state numeric id
    */
   public static final int END_STATE = 1;

   /**
    * Constant to indicate invalid state
    */
   public static final int INVALID_STATE = -1;

   /**
    * integer member variable to hold the current state of the interactive
    * states.
    */
   private int nState;

   /**
    * integer member variable to hold the numeric id
    */
   private int nNumericID;

   /**
    * String member variable to hold the item ref id
    */
   private String strItemRef;

   /**
    * Boolean member variable to hold the boolean value for key
    */
   private boolean bKey;

   /**
    * Constructor to initialize all the fields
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
    * @param nState
    *           int
    * @param nNumericID
    *           int
    * @param strItemRef
    *           String
    * @param bKey
    *           boolean
    * @param name
    *           String
    */
   public InteractiveState(final int id, final Vector children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int nState, final int nNumericID,
         final String strItemRef, final boolean bKey, final String name) {
      // The base class holds the layout and styling fields; this class adds only the interactive
      // state, numeric id, item reference and key flag.
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, name);

      this.nState = nState;
      this.nNumericID = nNumericID;
      this.strItemRef = strItemRef;
      this.bKey = bKey;
   }

   /**
    * Method is start interactive
    *
    * @return boolean
    */
   public boolean isStartInteractive() {
      // Any value other than START_STATE is not a start, including INVALID_STATE and END_STATE.
      return (nState == START_STATE);
   }

   /**
    * Method is end interactive
    *
    * @return boolean
    */
   public boolean isEndInteractive() {
      // A state is never both start and end, since START_STATE and END_STATE differ.
      return (nState == END_STATE);
   }

   /**
    * Method getNumericID
    *
    * @return int
    */
   public int getNumericID() {
      return nNumericID;
   }

   /**
    * Method getItemRef
    *
    * @return String
    */
   public String getItemRef() {
      return strItemRef;
   }

   /**
    * Method is key
    *
    * @return boolean
    */
   public boolean isKey() {
      return bKey;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof InteractiveState)) {
         return false;
      }

      // Base-class fields are compared first, so two states with equal own fields but different
      // styling are unequal.
      if (!super.equals(obj)) {
         return false;
      }

      final InteractiveState cmp = (InteractiveState) obj;

      if (bKey != cmp.bKey) {
         return false;
      }

      if (nNumericID != cmp.nNumericID) {
         return false;
      }

      if (nState != cmp.nState) {
         return false;
      }

      // A null item reference equals only another null reference.
      if (strItemRef == null) {
         if (cmp.strItemRef != null) {
            return false;
         }
      } else if (!strItemRef.equals(cmp.strItemRef)) {
         return false;
      }

      return true;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // The inherited hash combined with the state, numeric id and item reference that equals
      // compares.
      int h = 31 * (31 * super.hashCode() + nState) + nNumericID;
      return 31 * h + (strItemRef == null ? 0 : strItemRef.hashCode());
   }

}

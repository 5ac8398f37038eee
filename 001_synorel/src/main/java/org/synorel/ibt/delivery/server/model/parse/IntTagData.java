package org.synorel.ibt.delivery.server.model.parse;

import java.io.Serializable;

/**
 * This class stores data associated with a Tag. The Data is of int data type.
 * This object is used in the parsing routine to pass data to caller.
 * 
 */
class IntTagData implements Serializable {
        
   /**
    * Serial version for the class.
    */
   private static final long serialVersionUID = -8058684330900188729L;
   
   /** The actual int data */
   private int data;

   /** The size in bytes of the section the data is contained in. */
   private int sectionSize;

   /** The Length in bytes of the unit data. */
   private int baseSize;

   /**
    * Constructs an int Data Tag.
    * 
    * @param data the int data associated for class usage.
    * @param sectionSize size in bytes of the section the data is contained in.
    * @param baseSize size in bytes of the unit data.
    */
   public IntTagData(int data, int sectionSize, int baseSize) {
      // Constructor stores the three values exactly as given and performs no validation. A
      // negative or zero size is kept unchanged.
      this.data = data;
      this.sectionSize = sectionSize;
      this.baseSize = baseSize;
   }

   /**
    * Gets the int data.
    * 
    * @return the data.
    */
   int getData() {
      // This is the value read from the data section. parseLongDataSection narrows a long to int
      // before storing it here, so the upper bits of that long are not kept.
      return data;
   }

   /**
    * Gets the section size in bytes of the section this data is contained.
    * 
    * @return the sectionSize
    */
   int getSectionSize() {
      // This is the section length read from the first two bytes of the section. The parser has
      // already subtracted it from the remaining raw data size.
      return sectionSize;
   }

   /**
    * Gets the base size in bytes of the data.
    * 
    * @return the baseSize
    */
   int getBaseSize() {
      // The payload occupies baseSize minus 4 bytes. For example, a base size of 6 gives a payload
      // of 2 bytes.
      return baseSize;
   }
}

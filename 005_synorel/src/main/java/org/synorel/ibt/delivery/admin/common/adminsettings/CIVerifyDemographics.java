/*
 * A step named "Verify Demographics" that carries a list of Demographic entries. Each entry pairs
 * a VerifyDemographicsConstants field with its caption, length limits and required, visible and
 * updatable flags. The step's text appends the whole list, so CIStep equality between two such
 * steps depends on every entry and on their order. Demographic builds its own equals and hashCode
 * on its toString, in the same way as the step classes.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.VerifyDemographicsConstants;

/***************************************************************************************
 * Verify Demographics format:<br>
 * name='Verify Demographics'<br>
 * <br>
 * 
 **************************************************************************************/
public class CIVerifyDemographics extends CIStep implements Serializable
{
   /**
    * Holds the list given to the constructor as is, and getDemographics returns that same list.
    * Changes made through either reference therefore show in the step's text and in its equality.
    */
   private ArrayList<Demographic>   demographics;
   
   public CIVerifyDemographics(ArrayList<Demographic> demographics)
   {
      super( "Verify Demographics" );
      this.demographics = demographics;
   }
   
   /**************************************************************************************
    * @return the demographics
    **************************************************************************************/
   public ArrayList<Demographic> getDemographics()
   {
      return this.demographics;
   }
   
   public String myToString()
   {
      // ArrayList text is each element's toString between brackets, separated by commas, as in
      // "[a, b]", and a null list prints as "null".
      return "\tdemographics =" + this.demographics;
   }
   
   /**
    * Settings for one demographic field. Every value is fixed at construction except visible,
    * which setVisible can change.
    */
   public static class Demographic implements Serializable
   {
      private String    caption;
      private int       maxLength, minLength;
      private boolean   required, updatable;
      private boolean   visible;
      private VerifyDemographicsConstants constant;
      
      /**
       * The arguments run maxLength before minLength and visible before updatable. Each pair
       * shares a type, so swapped arguments still compile, and nothing checks that minLength is at
       * most maxLength.
       */
      public Demographic( VerifyDemographicsConstants constant, String caption, int maxLength, int minLength, boolean required, boolean visible,  boolean updatable )
      {
         this.constant = constant;
         this.caption = caption;
         this.maxLength = maxLength;
         this.minLength = minLength;
         this.required = required;
         this.updatable = updatable;
         this.visible = visible;
      }
      
     
      
      /**************************************************************************************
       * @return the caption
       **************************************************************************************/
      public String getCaption()
      {
         return caption;
      }

    
      /**************************************************************************************
       * @return the maxLength
       **************************************************************************************/
      public int getMaxLength()
      {
         return maxLength;
      }

    
      /**************************************************************************************
       * @return the minLength
       **************************************************************************************/
      public int getMinLength()
      {
         return minLength;
      }

    
      /**************************************************************************************
       * @return the required
       **************************************************************************************/
      public boolean isRequired()
      {
         return required;
      }

    
      /**************************************************************************************
       * @return the updatable
       **************************************************************************************/
      public boolean isUpdatable()
      {
         return updatable;
      }

    
      /**************************************************************************************
       * @see java.lang.Object#toString()
       **************************************************************************************/
      public final String toString()
      {
         
         StringBuffer buf = new StringBuffer();
         // Prints every field, so equals and hashCode below cover the constant, caption, all three
         // flags and both lengths. The constant appears through its own toString.
         buf.append( "\tconstant = " + this.constant + "\n" );
         buf.append( "\tcaption = " + this.caption + "\n" );
         buf.append( "\tupdatable = " + this.updatable + "\n" );
         buf.append( "\tvisible = " + this.visible + "\n" );
         buf.append( "\trequired = " + this.required + "\n" );
         buf.append( "\tminLength = " + this.minLength + "\n" );
         buf.append( "\tmaxLength = " + this.maxLength + "\n" );
         return buf.toString();
      }
      
      /**************************************************************************************
       * @see java.lang.Object#equals(java.lang.Object)
       **************************************************************************************/
      public final boolean equals( Object obj )
      {
         // There is no type check, so any object whose toString matches this text counts as equal,
         // and null gives false.
         return (obj != null && obj.toString().compareTo( this.toString() ) == 0);
      }
      
      /**************************************************************************************
       * @see java.lang.Object#hashCode()
       **************************************************************************************/
      public final int hashCode()
      {
         // Because visible can change, calling setVisible on an entry already held in a hash-based
         // collection changes its hash code, and the collection may then fail to find it.
         return this.toString().hashCode();
      }

      /**************************************************************************************
       * @return the constant
       **************************************************************************************/
      public VerifyDemographicsConstants getConstant()
      {
        return this.constant;
      }

    
      /**************************************************************************************
       * @return the visible
       **************************************************************************************/
      public boolean isVisible()
      {
        return this.visible;
      }

    
      /**************************************************************************************
       * @param visible the visible to set
       **************************************************************************************/
      public void setVisible( boolean visible )
      {
        // Changes the text form, and with it the equality and hash code, of this entry and of any
        // CIVerifyDemographics step holding it.
        this.visible = visible;
      }
   }
   
}

/*
 * A TSStep named "Instructions" with no fields of its own, and it relies on TSStep for text,
 * equality and hashing.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Instructions format:<br>
 * name='Instructions' <br>
 * 
 **************************************************************************************/

public class TSInstructions extends TSStep implements Serializable
{
   public TSInstructions()
   {
      super( "Instructions" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // Returning nothing extra leaves the name line as the only text compared, so instances match
      // while their names match.
      return "";
   }
}

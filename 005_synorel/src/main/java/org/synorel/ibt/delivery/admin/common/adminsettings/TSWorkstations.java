/*
 * A TSStep named "Workstations" that carries no settings of its own, and TSStep handles its text,
 * equality and hashing.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Workstations format:<br>
 * name='Workstations' <br>
 * 
 **************************************************************************************/

public class TSWorkstations extends TSStep implements Serializable
{
   public TSWorkstations()
   {
      super( "Workstations" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // With empty extra text, the name line alone decides equality, so unrenamed instances of
      // this class are all equal.
      return "";
   }
}

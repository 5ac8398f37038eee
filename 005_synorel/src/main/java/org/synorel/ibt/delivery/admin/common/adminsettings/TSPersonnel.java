/*
 * A TSStep named "Personnel" with no settings beyond the name held in TSStep.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Personnel format:<br>
 * name='Personnel' <br>
 * 
 **************************************************************************************/

public class TSPersonnel extends TSStep implements Serializable
{
   public TSPersonnel()
   {
      super( "Personnel" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // The empty text means toString, equals and hashCode reflect only the name, so same-named
      // instances are equal.
      return "";
   }
}

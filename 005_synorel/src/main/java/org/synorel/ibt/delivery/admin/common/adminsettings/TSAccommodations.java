/*
 * A TSStep with the fixed name "Non Standard Testing Accommodations" and no settings of its own.
 * TSStep supplies its text form, equality and hashing.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Non Standard Testing Accommodations format:<br>
 * name='Non Standard Testing Accommodations' <br>
 * 
 **************************************************************************************/

public class TSAccommodations extends TSStep implements Serializable
{
   public TSAccommodations()
   {
      super( "Non Standard Testing Accommodations" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // The empty text leaves the name as the only content of toString, so all instances compare
      // equal unless setName changes one of them.
      return "";
   }
}

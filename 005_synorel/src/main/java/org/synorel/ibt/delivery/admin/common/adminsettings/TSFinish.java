/*
 * A TSStep named "Finish" with no settings, and it takes its text form, equality and hash from
 * TSStep.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Finish Step format:<br>
 * name='Finish' <br>
 * 
 **************************************************************************************/

public class TSFinish extends TSStep implements Serializable
{
   public TSFinish()
   {
      super( "Finish" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // No extra text is added, so two Finish steps compare equal unless one has been renamed
      // through setName.
      return "";
   }
}

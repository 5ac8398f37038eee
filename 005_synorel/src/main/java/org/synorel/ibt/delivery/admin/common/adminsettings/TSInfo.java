/*
 * A TSStep named "Info" that carries only its name, and TSStep derives equality and hashing from
 * that name.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Info format:<br>
 * name='Info' <br>
 * 
 **************************************************************************************/

public class TSInfo extends TSStep implements Serializable
{
   public TSInfo()
   {
      super( "Info" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // The empty result means the step name alone decides equals and hashCode for this class.
      return "";
   }
}

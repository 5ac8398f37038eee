/*
 * A TSStep named "Biometrics Check" that holds no data beyond its name, and it relies on TSStep
 * for text and equality.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Biometrics format:<br>
 * name='Biometrics Check' <br>
 * 
 **************************************************************************************/

public class TSBiometrics extends TSStep implements Serializable
{
   public TSBiometrics()
   {
      super( "Biometrics Check" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // Because this text is empty, equality and hashing depend on the step name alone, which
      // setName can still change.
      return "";
   }
}

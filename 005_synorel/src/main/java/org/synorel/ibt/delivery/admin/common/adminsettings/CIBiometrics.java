/*
 * A CIStep with the fixed name "Take Fingerprints" and no settings of its own.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Biometrics format:<br>
 * name='Take Fingerprints' <br>
 * <br>
 *
 **************************************************************************************/

public class CIBiometrics extends CIStep implements Serializable
{
   
   public CIBiometrics()
   {
      super( "Take Fingerprints" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // The empty text makes CIStep.toString give only the name line plus a blank line, so any two
      // instances compare equal and share one hash code.
      return "";
   }
   
}

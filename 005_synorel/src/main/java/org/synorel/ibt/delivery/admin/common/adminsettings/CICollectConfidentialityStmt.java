/*
 * A CIStep with the fixed name "Collect Confidentiality Statement" that carries no further data.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Collect Confidentiality Statement format:<br>
 * name='Collect Confidentiality Statement' <br>
 * <br>
 * 
 **************************************************************************************/

public class CICollectConfidentialityStmt extends CIStep implements Serializable
{
   
   public CICollectConfidentialityStmt()
   {
      super( "Collect Confidentiality Statement" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.CIStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // Returning empty text leaves the name as the only content CIStep compares, so every
      // instance of this class equals every other.
      return "";
   }
   
}

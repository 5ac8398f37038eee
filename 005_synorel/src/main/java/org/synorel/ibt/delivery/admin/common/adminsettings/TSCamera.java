/*
 * A TSStep named "Camera Check" whose identity rests on its name, since it adds nothing else.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Camera format:<br>
 * name='Camera Check' <br>
 * 
 **************************************************************************************/

public class TSCamera extends TSStep implements Serializable
{
   public TSCamera()
   {
      super( "Camera Check" );
   }
   
   /**************************************************************************************
    * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
    **************************************************************************************/
   public String myToString()
   {
      // An empty string here leaves toString as the name line followed by a blank line, so
      // instances with the same name are equal.
      return "";
   }
}

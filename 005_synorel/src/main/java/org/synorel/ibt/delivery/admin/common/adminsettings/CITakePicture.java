/*
 * A CIStep named "Take Picture" that adds no text of its own, so all instances are equal under
 * CIStep.equals.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Take Picture format:<br>
 * name="Take Picture" <br>
 * <br>
 *
 **************************************************************************************/

public class CITakePicture extends CIStep implements Serializable

{
  public CITakePicture()
  {
    super("Take Picture");
  }

  public String myToString()
  {
    return "";
  }
}

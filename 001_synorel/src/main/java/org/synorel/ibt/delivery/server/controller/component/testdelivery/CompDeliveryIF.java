/*
 * Contract that lets delivery components pass events, recovery and completion along a parent
 * chain; CompDeliveryBase casts parents to this type to forward calls to them.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public interface CompDeliveryIF
  extends CompIF {

  // For recovery handling 
  public void processRecovery();

  public void processEvent(DataBundleIF dataBundle);

  public void compCompleted(DataBundleIF dataBundle, Exception exception);

  public void childCompleted(DataBundleIF dataBundle);
}

/*
 * Contract for delivery components: event dispatch, recovery, and the completion calls that pass a
 * bundle between child and parent.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public interface CompDeliveryIF extends CompIF {
    
    public void processRecovery();
    
	public void processEvent(DataBundleIF dataBundle); 
	
	public void compCompleted(DataBundleIF dataBundle);
	
	public void childCompleted(DataBundleIF dataBundle);

}

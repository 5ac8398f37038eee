package org.synorel.ibt.cf.client.service;

import org.synorel.ibt.cf.common.service.CFMessage;

/**
 * Interface for callback to handle messages received via a channel  
 */
public interface CFMessageListener  {
	
    /**
     * Called on a background thread, while the listener list is locked.
     */
    void handle(CFMessage message);

}

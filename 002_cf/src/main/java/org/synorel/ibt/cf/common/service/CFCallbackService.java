/*
 * Polling contract: nextRequest yields callback requests, returnResponse sends their responses
 * back, and close ends the exchange.
 */
package org.synorel.ibt.cf.common.service;

public interface CFCallbackService {
    public static final long MAX_TIMEOUT = 2 * 60 * 1000; // 2 minutes
    public static final long MAX_WAIT_FOR_COMMAND = MAX_TIMEOUT - (30 * 1000); // 1 min 30sec

    public CFCallbackRequest[] nextRequest();

    public void returnResponse(CFCallbackResponse[] responses);

    public void close();
}

/*
 * Communication failure type for the cache proxy client. As a CacheCommunicationException
 * subclass, it passes through any method declared to throw that type, as setServerURL does when
 * wrapping errors.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;

public class CPCommunicationException extends CacheCommunicationException {

    public CPCommunicationException(String message) {
        super(message);
    }

    public CPCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CPCommunicationException(Throwable cause) {
        super(cause);
    }
}

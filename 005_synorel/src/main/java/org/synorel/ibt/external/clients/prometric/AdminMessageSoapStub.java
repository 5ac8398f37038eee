package org.synorel.ibt.external.clients.prometric;

/**
 * AdminMessageSoapStub.
 */
public class AdminMessageSoapStub {
}

package org.synorel.ibt.external.clients.prometric;

/**
 * AdminMessageSoap.
 */
public class AdminMessageSoap {
}

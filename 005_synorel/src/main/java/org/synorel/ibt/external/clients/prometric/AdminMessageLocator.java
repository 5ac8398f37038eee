package org.synorel.ibt.external.clients.prometric;

/**
 * AdminMessageLocator.
 */
public class AdminMessageLocator {
}

package org.synorel.ibt.external.services.iserstnevent;

/**
 * CommonRequestMessageType.
 */
public class CommonRequestMessageType {
}

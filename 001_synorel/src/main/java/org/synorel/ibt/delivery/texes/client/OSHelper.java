package org.synorel.ibt.delivery.texes.client;

/**
 * OSHelper.
 */
public class OSHelper {
}

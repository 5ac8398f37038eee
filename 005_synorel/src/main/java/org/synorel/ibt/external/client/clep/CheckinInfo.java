package org.synorel.ibt.external.client.clep;

/**
 * CheckinInfo.
 */
public class CheckinInfo {
}

package org.synorel.ibt.external.client.clep;

/**
 * CheckinCancellation.
 */
public class CheckinCancellation {
}

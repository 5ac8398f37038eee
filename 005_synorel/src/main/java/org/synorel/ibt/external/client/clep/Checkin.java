package org.synorel.ibt.external.client.clep;

/**
 * Checkin.
 */
public class Checkin {
}

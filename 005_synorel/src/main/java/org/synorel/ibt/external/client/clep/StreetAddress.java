package org.synorel.ibt.external.client.clep;

/**
 * StreetAddress.
 */
public class StreetAddress {
}

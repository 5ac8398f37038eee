package org.synorel.ibt.external.client.clep;

/**
 * Link.
 */
public class Link {
}

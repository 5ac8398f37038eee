package org.synorel.ibt.external.client.clep;

/**
 * Links.
 */
public class Links {
}

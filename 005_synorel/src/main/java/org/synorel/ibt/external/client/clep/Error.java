package org.synorel.ibt.external.client.clep;

/**
 * Error.
 */
public class Error {
}

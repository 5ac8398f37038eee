package org.synorel.ibt.external.clients.cpr;

/**
 * CPRLoadLocator.
 */
public class CPRLoadLocator {
}

package org.synorel.ibt.external.services.iserstnevent;

/**
 * STNEventOutcomeServiceLocator.
 */
public class STNEventOutcomeServiceLocator {
}

package org.synorel.ibt.external.services.iserstnevent;

/**
 * STNEventOutcomeRequestCode.
 */
public class STNEventOutcomeRequestCode {
}

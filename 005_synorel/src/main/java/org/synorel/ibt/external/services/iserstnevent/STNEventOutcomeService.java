package org.synorel.ibt.external.services.iserstnevent;

/**
 * STNEventOutcomeService.
 */
public class STNEventOutcomeService {
}

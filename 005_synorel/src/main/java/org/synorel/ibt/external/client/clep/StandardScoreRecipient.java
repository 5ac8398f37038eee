package org.synorel.ibt.external.client.clep;

/**
 * StandardScoreRecipient.
 */
public class StandardScoreRecipient {
}

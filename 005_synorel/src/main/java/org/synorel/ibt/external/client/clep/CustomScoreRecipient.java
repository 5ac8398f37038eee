package org.synorel.ibt.external.client.clep;

/**
 * CustomScoreRecipient.
 */
public class CustomScoreRecipient {
}

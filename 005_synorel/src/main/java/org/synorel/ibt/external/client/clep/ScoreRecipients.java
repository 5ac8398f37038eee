package org.synorel.ibt.external.client.clep;

/**
 * ScoreRecipients.
 */
public class ScoreRecipients {
}

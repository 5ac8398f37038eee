package org.synorel.ibt.external.clients.eskm;

/**
 * ScoreConfigurationServiceBindingStub.
 */
public class ScoreConfigurationServiceBindingStub {
}

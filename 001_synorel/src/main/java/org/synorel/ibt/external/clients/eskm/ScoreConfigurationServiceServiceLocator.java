package org.synorel.ibt.external.clients.eskm;

/**
 * ScoreConfigurationServiceServiceLocator.
 */
public class ScoreConfigurationServiceServiceLocator {
}

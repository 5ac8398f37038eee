/*
 * Implements StartupInitializer with startup and shutdown hooks that both do nothing.
 */
package org.synorel.ibt.system.server.startup;

public class LogbackInitializer implements StartupInitializer {

	private static final String LOGBACK_CONFIG_FILE = "ibt-logging.xml";

	@Override
	public void startup() {
	}

	@Override
	public void shutdown() {
	}
}

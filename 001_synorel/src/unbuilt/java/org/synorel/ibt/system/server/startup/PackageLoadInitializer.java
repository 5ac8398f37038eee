/*
 * At server startup, logs a notice and calls ServerUtility.initialStartProcess with "START" to
 * begin package loading; shutdown does nothing. The logger is held per instance, not statically.
 */
package org.synorel.ibt.system.server.startup;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the processing of the packages during server startup.
 */
public class PackageLoadInitializer implements StartupInitializer {

	private final Logger logger = LoggerFactory.getLogger(PackageLoadInitializer.class);
	
	@Override
	public void startup() {
		logger.info("====== PACKAGES WILL LOAD ONCE REMAINING WARS HAVE BEEN DEPLOYED");
		ServerUtility.initialStartProcess("START");
	}

	@Override
	public void shutdown() {
	}
}

/*
 * Logs that packages load later and starts the server's initial start process; shutdown does
 * nothing.
 */
package org.synorel.ibt.system.server.startup;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageLoadInitializer implements StartupInitializer {

  private final Logger log = LoggerFactory.getLogger(PackageLoadInitializer.class);

  public void startup() {
    log.info("====== PACKAGES WILL LOAD ONCE REMAINING WARS HAVE BEEN DEPLOYED");
    // Passes the "START" command to the shared server utility.
    ServerUtility.initialStartProcess("START");
  }

  public void shutdown() {
  }

}

/*
 * Holds the server-side program data for the cache proxy, refusing a null instance when
 * constructed.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;

public class CPProgramDataProvider {

  public GlobalServerDataSingleton serverDataClientInstance;

  public CPProgramDataProvider(GlobalServerDataSingleton serverDataClientInstance) {
    // Fails with a RuntimeException when no server data is supplied; the setter below has no such
    // check.
    if (serverDataClientInstance == null)
      throw new RuntimeException("Server side program data is not available in CP");
    this.serverDataClientInstance = serverDataClientInstance;
  }

  public GlobalServerDataSingleton getServerDataClientInstance() {
    return serverDataClientInstance;
  }

  public void setServerDataClientInstance(GlobalServerDataSingleton serverDataClientInstance) {
    this.serverDataClientInstance = serverDataClientInstance;
  }

}

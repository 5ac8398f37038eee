package org.synorel.ibt.plugin.client;

/**
 * Interface for all client services.
 * 
 */
public interface Service {

  /**
   * Shutdown the service.
   * 
   * @throws Exception if there is a problem shutting down the service
   */
  public void shutdown() throws Exception;

}

/*
 * Pairs a cache proxy status with two flags recording whether it has been posted to the server and
 * posted directly; both start false.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;

public class CPStatusPostedState {
  
  private CacheProxyStatus status;
  private boolean statusPostedToServer;
  private boolean statusPostedDirect;

  public CPStatusPostedState(CacheProxyStatus status) {
    this.status = status;
  }

  protected CacheProxyStatus getStatus() {
    return status;
  }

  protected boolean isStatusPostedDirect() {
    return statusPostedDirect;
  }

  protected boolean isStatusPostedToServer() {
    return statusPostedToServer;
  }

  protected void setStatusPostedDirect(boolean statusPostedDirect) {
    this.statusPostedDirect = statusPostedDirect;
  }

  protected void setStatusPostedToServer(boolean statusPostedToServer) {
    this.statusPostedToServer = statusPostedToServer;
  }
}

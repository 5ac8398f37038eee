/*
 * Handles requests as a CF request handler and passes StatsHolder objects on to the server over a
 * client session while the cache proxy is connected. Any other request is ignored, and every
 * request gets a null reply. The session is cached and recreated whenever the server URL reported
 * by state communication changes.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.Serializable;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.common.stats.StatsHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsForwardHandler implements CFRequestHandler {

  private static final Logger LOGGER = LoggerFactory.getLogger(StatsForwardHandler.class);

  private static final long serialVersionUID = -4220269661750807831L;

  private String serverUrl;

  private CFClientSession clientSession;

  public void close() throws Exception {
  }

  public Object handleRequest(Object req) throws Exception {

    if (req instanceof StatsHolder) {
      // While the proxy is disconnected, stats are dropped rather than queued.
      if (CacheProxy.getInstance().isConnected()) {
        CFClientSession session = getServerSession();
        // no session when the server session could not be created
        if (session != null) {
          session.sendRequest((Serializable) req);
        }
      }
    }
    return null;

  }

  private CFClientSession getServerSession() {

    try {
      // A new session is opened on first use, or when the server URL has changed since the last
      // one, e.g. after the proxy switches servers; otherwise the cached one is reused.
      if (serverUrl == null || clientSession == null
          || !(serverUrl.equals(CacheProxy.getInstance().getStateCommunication().getServerURL()))) {
        String url = CacheProxy.getInstance().getStateCommunication().getServerURL();
        clientSession = CFClientSessionFactory.createSession(url, false);
        serverUrl = url;
      }
    } catch (Exception e) {
      LOGGER.error("Exception trying to post stats to server:" + e);
      // Returning null makes handleRequest skip this StatsHolder; because the cached URL or
      // session is left as it was, the next request tries to open a session again.
      return null;
    }
    return clientSession;
  }

  public void timeout() {
  }

}

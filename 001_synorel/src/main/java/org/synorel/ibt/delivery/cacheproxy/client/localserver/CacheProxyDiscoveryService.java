/*
 * Finds other cache proxies at the same site and lab by exchanging URLs over a CFChannel whose
 * topic is built from the site and lab codes. On start it broadcasts a discover message and then
 * its own URL. Any instance that receives discover answers with its URL, and every other message
 * received is stored as a peer URL in a table whose entries expire after twice the heartbeat
 * interval. A timer rebroadcasts the local URL at each interval, so peers that keep broadcasting
 * stay listed while silent ones drop out. The single instance is created lazily; shutdown cancels
 * the timer, closes the channel and clears it.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.IOException;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.cf.common.channel.CFChannel;
import org.synorel.ibt.cf.common.channel.CFChannelListener;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProxyDiscoveryService {
  private static Logger LOGGER = LoggerFactory.getLogger(CacheProxyDiscoveryService.class);
  private CFChannel launcherServiceChannel;
  /**
   * Both key and value are the peer URL; an entry not refreshed within twice the heartbeat
   * interval is removed and reported through notifyItemTimeout.
   */
  private TimeoutHashtable<String, String> cpSet;

  // Heartbeat stuff
  private static final String CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL_PROP = "cp.peer.discovery.heartbeat.interval";
  private static final long DEFAULT_CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL = 60000; // 1 min
  /**
   * -1 marks the interval as not yet read; getCpDiscoveryHeartbeatInterval fills it on first use.
   */
  private long cpDiscoveryHearbeatInterval = -1;
  /**
   * Cancelled in shutdownInstance; a cancelled Timer cannot take new tasks, so a new instance must
   * be built after shutdown.
   */
  private Timer heartbeatTimer = new Timer();

  private static final String MSG_DISCOVER = "discover";

  private static CacheProxyDiscoveryService instance;
  /**
   * Cached after the first non-null lookup; while it stays null, each call checks the system
   * properties again.
   */
  private static String localUrl;

  /**
   * Returns the singleton instance.
   */
  public static CacheProxyDiscoveryService getInstance() {
    if (instance == null) {
      // The first call builds the channel and starts the heartbeat; after shutdown clears
      // instance, the next call builds a new one.
      instance = new CacheProxyDiscoveryService();
    }
    return instance;
  }

  private CacheProxyDiscoveryService() {
    try {

      // A timeout of twice the interval, e.g. 120000 ms with the 60000 ms default, lets one
      // heartbeat be missed before a peer is dropped.
      cpSet = new TimeoutHashtable<String, String>(getCpDiscoveryHeartbeatInterval() * 2) {
        protected void notifyItemTimeout(String key, String value) {
          LOGGER.info("CacheProxyDiscoveryService : lost connection to peer CP " + key);
        }
      };

      String topic = "CacheProxyDiscoveryService" + ":" + CacheProxyConfiguration.getSiteCode()
          + ":" + CacheProxyConfiguration.getLabCode();

      launcherServiceChannel = new CFChannel(topic);
      launcherServiceChannel.addListener(new ChannelListener());

      // send the heartbeat periodically at the configured interval
      heartbeatTimer.schedule(new HeartbeatTask(), getCpDiscoveryHeartbeatInterval(),
          getCpDiscoveryHeartbeatInterval());

      // Asking peers to announce themselves and then announcing this proxy lets both sides learn
      // of each other at once instead of waiting for a heartbeat.
      launcherServiceChannel.send(MSG_DISCOVER);
      notifyAllMyPresence();

      Thread.sleep(100);

      LOGGER.info("CacheProxyDiscoveryService(" + topic + ") initialized.");
    } catch (Exception e) {
      // Any failure here is only logged; the constructor still completes and getInstance returns
      // the instance.
      LOGGER.error("Unable to initialize Discovery service.", e);
    }
  }

  public void shutdownInstance() {
    try {
      heartbeatTimer.cancel();
      launcherServiceChannel.shutdown();
      launcherServiceChannel = null;
      // Clearing the static reference lets getInstance build a new service; runtime errors during
      // teardown are ignored.
      instance = null;
    } catch (RuntimeException e) {
      // catch it and ignore the error
    }
  }

  public static void shutdown() {
    if (instance != null) {
      instance.shutdownInstance();
    }
  }

  /**
   * Returns the CP own local url of the cacheproxy
   */
  public static String getLocalUrl() {
    if (localUrl == null) {
      // The server settings are a Properties object stored under ibt.server.properties in the
      // system properties; the URL comes from its ibt.secure.access.url entry.
      Properties serverProperties = (Properties) System.getProperties().get("ibt.server.properties");
      if (serverProperties != null) {
        localUrl = serverProperties.getProperty("ibt.secure.access.url");
      }
    }
    return localUrl;
  }

  private void notifyAllMyPresence() {
    try {
      String url = getLocalUrl();
      // Only a non-empty URL is sent, so a proxy without a configured URL can still learn about
      // peers but is never listed by them.
      if (url != null && url.length() > 0) {
        launcherServiceChannel.send(url);
      }
    } catch (IOException e) {
      LOGGER.error("Exception while answering discovery service.");
    }
  }

  private class ChannelListener implements CFChannelListener {

    public void receive(Object message) {
      // The channel carries both discover requests and plain URLs; anything other than discover is
      // taken as a peer URL.
      if (message.equals(MSG_DISCOVER)) {
        notifyAllMyPresence();
      } else {
        // put refreshes the entry's timeout; a null previous value means the URL was new, so only
        // newly found peers are logged.
        String previousUrl = cpSet.put((String) message, (String) message);
        if (previousUrl == null) {
          LOGGER.info("CacheProxyDiscoveryService : peer CP found (" + message + ")");
        }
      }
    }
  }

  private long getCpDiscoveryHeartbeatInterval() {
    if (cpDiscoveryHearbeatInterval == -1) {
      Properties serverProperties = (Properties) System.getProperties().get("ibt.server.properties");
      try {

        if (serverProperties != null) {
          // A missing property falls back to the default through getProperty's default argument; a
          // non-numeric value, e.g. "1m", takes the NumberFormatException path and also gives
          // 60000.
          cpDiscoveryHearbeatInterval = Long.parseLong(serverProperties.getProperty(
              CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL_PROP, String.valueOf(DEFAULT_CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL)));
        } else {
          cpDiscoveryHearbeatInterval = DEFAULT_CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL;
        }
      } catch (NumberFormatException e) {
        LOGGER.error("Unable to read prop " + CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL_PROP);
        cpDiscoveryHearbeatInterval = DEFAULT_CP_PEER_DISCOVERY_HEARTBEAT_INTERVAL;
      }
    }
    return cpDiscoveryHearbeatInterval;
  }

  /**
   * Get all the Cache Proxy peers.
   */
  public Set<String> getCacheProxies() {
    // The keys are the peer URLs heard within the timeout window.
    return this.cpSet.keySet();
  }

  private class HeartbeatTask extends TimerTask {
    @Override
    public void run() {
      try {
        // Nothing is sent while no local URL is configured; an IOException skips only this beat.
        if (getLocalUrl() != null) {
          launcherServiceChannel.send(getLocalUrl());
        }
      } catch (IOException e) {
        LOGGER.error("Failed to send discover message", e);
      }
    }
  }

}

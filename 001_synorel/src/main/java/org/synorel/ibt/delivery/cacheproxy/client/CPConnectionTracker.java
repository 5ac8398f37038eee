package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.Calendar;

import org.synorel.ibt.delivery.localserver.common.LSDisconnectedStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSOfflineStatsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a class to track the connection status of the cache proxy. In particular, it tracks 
 * the duration of which the cache proxy is not connected to the central server. 
 *
 */
public class CPConnectionTracker {

    /** The Constant LOG. */
    private static Logger LOG = LoggerFactory.getLogger(CPConnectionTracker.class);

    /** The cache proxy. */
    private CacheProxy cacheProxy;

    /** The last disconnected time. */
    private long lastDisconnectedTime;

    /** To signal this class if connection status has not been set. */
    private Boolean connected = null;

    /** To signal this class is shutdown. */
    private boolean shutdown = false;

    /** The session start time. */
    private Calendar sessionStartTime;

    /** How many time the CP gets offline, use to evaluate connection stability. */
    private int offlineCount = 0;

    /** How long the CP has been offline, in milliseconds, use to evaluate connection stability. */
    private long offlineTime = 0;

    /**
     * Instantiates a new CP connection tracker.
     *
     * @param cacheProxy the cache proxy
     */
    public CPConnectionTracker(final CacheProxy cacheProxy) {
        this.cacheProxy = cacheProxy;
        sessionStartTime = Calendar.getInstance();
    }

    /**
     * Sets the connection status for the cacheproxy. Suppose the previous connection status is 
     * set to online, and the new status is offline. Record the current time, so when the cacheproxy
     * becomes online again, we can record the disconnected duration. The changes of status are 
     * sent to server via MessageQueue for further processing.
     *
     * @param connected the new cp connected
     */
    public synchronized void setCpConnected(final boolean connected) {
        // Once shut down, later status changes are ignored so no outage is counted twice.
        if (shutdown) return;

        // if never set
        if (this.connected == null) {
            // A first status of offline is counted as an outage starting now, because no earlier
            // state exists.
            if (!connected) { // it's offline
                lastDisconnectedTime = System.currentTimeMillis();
                offlineCount ++;
            }

        // the previous connection status is connected
        } else if (this.connected.equals(true) && !connected) { 
            LOG.info("CP gets disconnected, recording time at the time of disconnection");
            lastDisconnectedTime = System.currentTimeMillis();
            offlineCount ++;

        // the previous connection status is offline
        } else if (this.connected.equals(false) && connected) { 

            LOG.info("CP get connected back, sending disconencted duration to server through message queue");

            LSDisconnectedStatusEvent sdse = new LSDisconnectedStatusEvent(
                    cacheProxy.getSitecode(),cacheProxy.getCacheProxyStartupInfo().getCpId(),
                    lastDisconnectedTime, System.currentTimeMillis());
            LSMessageQueue.getInstance().postMessage(sdse);

            // Adds the outage in milliseconds; for example, offline at 10,000 and back at 25,000
            // adds 15,000.
            offlineTime += (System.currentTimeMillis() - lastDisconnectedTime);
        }

        // set the new connection status
        this.connected = connected;
    }

    /**
     * Shutdown.
     */
    public synchronized void shutdown() {
        // Runs only once, so the final outage and statistics are posted a single time.
        if (shutdown) return;

        shutdown = true;
        
        long shutdownTime = System.currentTimeMillis();

        // if shutdown with disconnected state
        if (connected != null && connected.equals(false)) {
            LOG.info("CP shut down, save disconnected duration to message queue");
            LSDisconnectedStatusEvent sdse = new LSDisconnectedStatusEvent(
                    cacheProxy.getSitecode(),cacheProxy.getCacheProxyStartupInfo().getCpId(),
                    lastDisconnectedTime, shutdownTime);
            LSMessageQueue.getInstance().postMessage(sdse);

            offlineTime += shutdownTime - lastDisconnectedTime;
        }

        // report offline statistics if the session ever went offline
        if (offlineCount > 0) {
            // Statistics are sent only when a CP id is present; otherwise they are logged and
            // dropped.
            if (cacheProxy.getCacheProxyStartupInfo().getCpId() != null) {
                LOG.info("CP shut down, save offline statistics to message queue");
                LSOfflineStatsEvent lose = new LSOfflineStatsEvent(
                        cacheProxy.getCacheProxyStartupInfo().getCpId(), 
                        sessionStartTime,
                        offlineCount,((int)offlineTime/1000),
                        (offlineTime * 100f/ (shutdownTime - sessionStartTime.getTimeInMillis())) );
    
                LSMessageQueue.getInstance().postMessage(lose);
            } else {
                LOG.info("CP shut down, not sending offline statistics since current session does not have CP ID");            
            }

        } else {
            LOG.info("CP shut down, the current session never went offline");
        }
    }
}

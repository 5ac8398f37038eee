package org.synorel.ibt.delivery.admin.launcher.communication;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cf.common.channel.CFChannel;
import org.synorel.ibt.cf.common.channel.CFChannelListener;
import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

/**
 * Finds the primary IAS server (cache proxy) of a site. On start it asks the site's cache proxies
 * on the local network (a CF channel of the site) which one is primary; if none answers within the
 * discovery time, this cache proxy becomes the primary and from then on answers such questions
 * itself. The parent is told its role, then the object it waits on is notified.
 */
public class CPFinder {

    private static final Logger LOG = LoggerFactory.getLogger(CPFinder.class);

    private static final String DISCOVER = "discover-primary";

    /** Milliseconds to wait for a primary to answer (default 5 s). */
    private static final long DISCOVERY_TIME = Long.getLong("ibt.cpfinder.discovery.time", 5000);

    private final CacheProxyMode5 parent;
    private final Object cpFound;
    private final CPInfo self;
    private final CFChannel channel;

    private volatile CPInfo primary;

    public CPFinder(CacheProxyMode5 parent, Object cpFound, String machineId, String siteCode, String cpId,
            String url, String launchBaseUrl, String macAddress) throws IOException {
        this.parent = parent;
        this.cpFound = cpFound;
        this.self = new CPInfo(machineId, siteCode, cpId, url, launchBaseUrl, macAddress);
        this.channel = new CFChannel("CPFinder:" + siteCode);
        channel.addListener(new CFChannelListener() {
            public void receive(Object message) {
                handle(message);
            }
        });
        Thread finder = new Thread("CPFinder") {
            public void run() {
                findPrimary();
            }
        };
        finder.setDaemon(true);
        finder.start();
    }

    private void handle(Object message) {
        if (DISCOVER.equals(message)) {
            if (isPrimary()) {
                try {
                    channel.send(self);
                } catch (IOException e) {
                    LOG.error("CPFinder: failed to announce primary", e);
                }
            }
        } else if (message instanceof CPInfo && ((CPInfo) message).isPrimary()
                && ((CPInfo) message).compare(self) != 0 && primary == null) {
            primary = (CPInfo) message;
        }
    }

    private void findPrimary() {
        try {
            channel.send(DISCOVER);
            long end = System.currentTimeMillis() + DISCOVERY_TIME;
            while (primary == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            if (primary == null) {
                self.setPrimary(true);
                primary = self;
                LOG.info("CPFinder: no primary found; this cache proxy is the primary {}", self);
                parent.setAsPrimaryIASServer(self);
                channel.send(self);
            } else {
                LOG.info("CPFinder: primary found {}", primary);
                parent.setAsSecondaryIASServer(primary);
            }
        } catch (Exception e) {
            LOG.error("CPFinder: failed to establish the primary IAS server", e);
        } finally {
            synchronized (cpFound) {
                cpFound.notifyAll();
            }
        }
    }

    /** This cache proxy as the others see it. */
    public CPInfo getSelf() {
        return self;
    }

    /** The primary of the site; null until it is known. */
    public CPInfo getPrimaryCP() {
        return primary;
    }

    public boolean isPrimary() {
        return self.isPrimary();
    }
}

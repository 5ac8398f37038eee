package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Tells the cache proxy to shut down once its candidate sessions have ended.
 */
public class CacheProxySafeShutdown implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final String shutdownMessage;

    public CacheProxySafeShutdown(String shutdownMessage) {
        this.shutdownMessage = shutdownMessage;
    }

    public String getShutdownMessage() {
        return shutdownMessage;
    }

    /**
     * Has no effect; the receiver shuts the proxy down.
     */
    @Override
    public void execute() {
        // Not used
    }
}

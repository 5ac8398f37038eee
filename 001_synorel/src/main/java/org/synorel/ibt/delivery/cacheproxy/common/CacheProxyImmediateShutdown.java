package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Tells the cache proxy to shut down at once, without waiting for sessions to end, and optionally
 * to delete its package cache files.
 */
public class CacheProxyImmediateShutdown implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final boolean clearCache;

    public CacheProxyImmediateShutdown(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public boolean isClearCache() {
        return clearCache;
    }

    /**
     * Has no effect; the receiver shuts the proxy down.
     */
    @Override
    public void execute() {
        // Not used
    }
}

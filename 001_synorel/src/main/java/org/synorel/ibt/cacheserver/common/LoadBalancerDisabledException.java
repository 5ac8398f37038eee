package org.synorel.ibt.cacheserver.common;

/**
 * The load balancer the station logs in through is disabled.
 */
public class LoadBalancerDisabledException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public LoadBalancerDisabledException(String message) {
        super(message);
    }
}

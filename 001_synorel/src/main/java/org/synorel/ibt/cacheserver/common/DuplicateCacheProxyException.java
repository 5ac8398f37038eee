package org.synorel.ibt.cacheserver.common;

/**
 * A second cache proxy with the same id tried to start while the first one is still registered.
 */
public class DuplicateCacheProxyException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    /** Description of the test center and lab of the proxy already running. */
    private String centerDetails;

    public DuplicateCacheProxyException(String message) {
        super(message);
    }

    public String getCenterDetails() {
        return centerDetails;
    }

    public void setCenterDetails(String centerDetails) {
        this.centerDetails = centerDetails;
    }
}

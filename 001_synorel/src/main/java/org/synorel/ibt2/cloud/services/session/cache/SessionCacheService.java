package org.synorel.ibt2.cloud.services.session.cache;

/**
 * The session cache of the cloud services. A Spring bean of the cloud deployment.
 */
public interface SessionCacheService {
}

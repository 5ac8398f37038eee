/*
 * Declares the cache proxy operations: registering a proxy, looking it up by host, port and name
 * or by site and test center, and reading or setting its status, sub status, package status and
 * timestamps. Most methods take the cacheProxyId string as their key. Every method declares
 * CacheServiceException except getCountAppointmentsInProgress, which declares Exception.
 */
package org.synorel.ibt.delivery.server.model.result1;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistrationEntry;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt2.cloud.services.rds.domain.CchePrxy;

/**
 * The <code>Result1AccessCPUtilitiesIF</code> interface is responsible for abstracting
 * the functionality required to read and write cache proxy data.
 */
public interface Result1AccessCPUtilitiesIF {

    public String getCacheProxyId(String host, String port, String name) throws CacheServiceException;

    /**
     * Overloaded by count only: three Strings pick the host, port and name lookup, two pick the
     * tcaId and siteId lookup.
     */
    public String[] getCacheProxyUrls(String host, String port, String name) throws CacheServiceException;

    public long getRegistrationTimestamp(String cacheProxyId) throws CacheServiceException;

    public void setSubStatus(String cacheProxyId, String subStatus) throws CacheServiceException;

    /**
     * Declares plain Exception, so callers need a wider catch than for the other methods.
     */
    public int getCountAppointmentsInProgress(final String cacheProxyId) throws Exception;

    public void updateCacheProxyStartup(CacheProxyStartupInfo info) throws CacheServiceException;

    /**
     * Returns the CchePrxy domain record, while getRegistrationEntry returns a
     * CacheProxyRegistrationEntry for the same id.
     */
    public CchePrxy getCacheProxyRegistry(String cacheProxyId) throws CacheServiceException;

    /**
     * Eleven parameters, with certificateId before clientAddress and the failure message and
     * details after status; since these are all Strings, passing them in the order of the ten
     * parameter overload still compiles.
     */
    void logCacheProxyAuthentication(String site, String testCenter, String label, SiteTypeAttributes siteType, String cacheProxyId, String certificateId, String clientAddress, CacheProxyStatus status, String failureMessage, String failureDetails, int revision) throws CacheServiceException;

    public CacheProxyRegistrationEntry getRegistrationEntry(String cacheProxyId) throws CacheServiceException;

    public String[] getCacheProxyIds(String siteId, String testCenterId) throws CacheServiceException;

    public boolean isCacheProxyRunning(String host, String port) throws CacheServiceException;

    public void registerCacheProxy(String site, String testCenter, String label, SiteTypeAttributes siteType, String cacheProxyId, String cacheProxyName, String localTime, String clientAddress) throws CacheServiceException;

    /**
     * The timestamp is passed as a String here, while getRegistrationTimestamp returns a long.
     */
    public void updateLastUpdateTimestamp(String cacheProxyId, String lastUpdateTimestamp) throws CacheServiceException;

    public void updateLastUpdateTimestampCloudToNDC(String tcaId, String lastUpdateTimestamp) throws CacheServiceException;

    /**
     * Sets status along with site and testCenter; the two parameter overload takes only the id and
     * the status.
     */
    public void setCacheProxyStatus(String cacheProxyId, String site, String testCenter, CacheProxyStatus status) throws CacheServiceException;

    public void setPackageStatus(String cacheProxyId, String packageStatus) throws CacheServiceException;

    public String[] getCacheProxyUrls(String tcaId, String siteId) throws CacheServiceException;

    /**
     * Compared with registerCacheProxy, takes organizationId and tcaId where that one takes
     * testCenter and label, and adds authenticationToken.
     */
    public void registerCacheProxyCloudToNDC(String site, String organizationId, String tcaId, SiteTypeAttributes siteType, String cacheProxyId, String cacheProxyName, String localTime, String clientAddress, String authenticationToken) throws CacheServiceException;

    public void setCacheProxyStatus(String cacheProxyId, CacheProxyStatus status) throws CacheServiceException;

    public void setCacheProxyStatusCloudToNDC(String cacheProxyId, CacheProxyStatus status) throws CacheServiceException;

    /**
     * Ten parameters: certificateId follows status here, then certificate, unlike the eleven
     * parameter overload.
     */
    void logCacheProxyAuthentication(String site, String testCenter, String label, SiteTypeAttributes siteType, String cacheProxyId, String clientAddress, CacheProxyStatus status, String certificateId, String certificate, int revision) throws CacheServiceException;

}

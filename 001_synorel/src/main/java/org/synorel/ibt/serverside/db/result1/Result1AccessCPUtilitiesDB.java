package org.synorel.ibt.serverside.db.result1;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistrationEntry;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistry;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessCPUtilitiesIF;
import org.synorel.ibt2.cloud.services.rds.domain.CchePrxy;

/**
 * Cache proxy data of the result1 database, read and written through the cache proxy registry
 * (CCHE_PRXY). The calls the registry does not offer to other packages are not supported here.
 */
public class Result1AccessCPUtilitiesDB implements Result1AccessCPUtilitiesIF {

    /**
     * Callers pass the test center, the lab and the package (matched in the proxy's package list).
     */
    @Override
    public String[] getCacheProxyUrls(String host, String port, String name) throws CacheServiceException {
        return CacheProxyRegistry.getCacheProxyUrls(host, port, name);
    }

    @Override
    public String getCacheProxyId(String host, String port, String name) throws CacheServiceException {
        return CacheProxyRegistry.getCacheProxyId(host, port, name);
    }

    @Override
    public long getRegistrationTimestamp(String cacheProxyId) throws CacheServiceException {
        return CacheProxyRegistry.getRegistrationTimestamp(cacheProxyId);
    }

    @Override
    public void setSubStatus(String cacheProxyId, String subStatus) throws CacheServiceException {
        CacheProxyRegistry.setSubStatus(cacheProxyId, subStatus);
    }

    @Override
    public void updateCacheProxyStartup(CacheProxyStartupInfo info) throws CacheServiceException {
        CacheProxyRegistry.updateCacheProxyStartup(info);
    }

    @Override
    public int getCountAppointmentsInProgress(String cacheProxyId) throws Exception {
        throw unsupported("getCountAppointmentsInProgress");
    }

    @Override
    public CchePrxy getCacheProxyRegistry(String cacheProxyId) throws CacheServiceException {
        throw unsupported("getCacheProxyRegistry");
    }

    @Override
    public void logCacheProxyAuthentication(String site, String testCenter, String label, SiteTypeAttributes siteType,
            String cacheProxyId, String certificateId, String clientAddress, CacheProxyStatus status,
            String failureMessage, String failureDetails, int revision) throws CacheServiceException {
        throw unsupported("logCacheProxyAuthentication");
    }

    @Override
    public CacheProxyRegistrationEntry getRegistrationEntry(String cacheProxyId) throws CacheServiceException {
        throw unsupported("getRegistrationEntry");
    }

    @Override
    public String[] getCacheProxyIds(String siteId, String testCenterId) throws CacheServiceException {
        throw unsupported("getCacheProxyIds");
    }

    @Override
    public boolean isCacheProxyRunning(String host, String port) throws CacheServiceException {
        throw unsupported("isCacheProxyRunning");
    }

    @Override
    public void registerCacheProxy(String site, String testCenter, String label, SiteTypeAttributes siteType,
            String cacheProxyId, String cacheProxyName, String localTime, String clientAddress)
            throws CacheServiceException {
        throw unsupported("registerCacheProxy");
    }

    @Override
    public void updateLastUpdateTimestamp(String cacheProxyId, String lastUpdateTimestamp)
            throws CacheServiceException {
        throw unsupported("updateLastUpdateTimestamp");
    }

    @Override
    public void updateLastUpdateTimestampCloudToNDC(String tcaId, String lastUpdateTimestamp)
            throws CacheServiceException {
        throw unsupported("updateLastUpdateTimestampCloudToNDC");
    }

    @Override
    public void setCacheProxyStatus(String cacheProxyId, String site, String testCenter, CacheProxyStatus status)
            throws CacheServiceException {
        throw unsupported("setCacheProxyStatus");
    }

    @Override
    public void setPackageStatus(String cacheProxyId, String packageStatus) throws CacheServiceException {
        throw unsupported("setPackageStatus");
    }

    @Override
    public String[] getCacheProxyUrls(String tcaId, String siteId) throws CacheServiceException {
        throw unsupported("getCacheProxyUrls(tcaId, siteId)");
    }

    @Override
    public void registerCacheProxyCloudToNDC(String site, String organizationId, String tcaId,
            SiteTypeAttributes siteType, String cacheProxyId, String cacheProxyName, String localTime,
            String clientAddress, String authenticationToken) throws CacheServiceException {
        throw unsupported("registerCacheProxyCloudToNDC");
    }

    @Override
    public void setCacheProxyStatus(String cacheProxyId, CacheProxyStatus status) throws CacheServiceException {
        throw unsupported("setCacheProxyStatus");
    }

    @Override
    public void setCacheProxyStatusCloudToNDC(String cacheProxyId, CacheProxyStatus status)
            throws CacheServiceException {
        throw unsupported("setCacheProxyStatusCloudToNDC");
    }

    @Override
    public void logCacheProxyAuthentication(String site, String testCenter, String label, SiteTypeAttributes siteType,
            String cacheProxyId, String clientAddress, CacheProxyStatus status, String certificateId,
            String certificate, int revision) throws CacheServiceException {
        throw unsupported("logCacheProxyAuthentication");
    }

    private static UnsupportedOperationException unsupported(String method) {
        return new UnsupportedOperationException(method + " is not supported by the database access");
    }
}

package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceException;

/**
 * CF service through which a cache proxy authenticates with the server, registers, sends its
 * heartbeat and receives the server's commands.
 */
public interface CacheProxyService {

    Properties authenticate(String token, String version) throws CacheServiceException;

    List<Object> authenticateAndGetSiteAttributes(String token, String version) throws CacheServiceException;

    List<Object> authenticate(String stnId, String stnPwd, String siteId, String cpId, String version)
            throws CacheServiceException;

    List<Object> getPayloadForUser(String encryptedNut, String siteId, String cpId, String version)
            throws CacheServiceException;

    HashMap<String, PackageDataCP> setup(CacheProxyStartupInfo startupInfo) throws CacheServiceException;

    CacheProxyCommand heartbeat(String version, Object[] data) throws CacheServiceException, IOException;

    Long getServerTimeStamp() throws CacheServiceException;

    Boolean areTestSessionsActiveAtSite() throws CacheServiceException;

    String getReAuthToken() throws CacheServiceException;

    Boolean reAuthenticate(String reAuthToken, String proxyId, Properties proxyProp) throws CacheServiceException;
}

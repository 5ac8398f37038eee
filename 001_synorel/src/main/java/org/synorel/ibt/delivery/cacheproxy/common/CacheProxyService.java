package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;

/**
 * CF service through which a cache proxy authenticates its staff and itself with the server,
 * registers, sends its heartbeat and receives the server's commands.
 */
public interface CacheProxyService {

    Boolean authenticateUser(String cpId, String stnUsername, String stnPwd,
            String siteCode) throws CacheServiceException;

    AuthResponse authenticateUser(String cpId, String stnUsername, String stnPwd, String siteCode,
            OAAMParams params) throws CacheServiceException;

    List<Object> authenticateAndGetSiteAttributes(String token, HashMap<String, String> versionMap,
            Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException;

    Properties authenticate(String token, HashMap<String, String> versionMap, Boolean isUnifyCP,
            Integer timezoneOffset) throws CacheServiceException;

    List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId,
            HashMap<String, String> versionMap, Boolean isUnifyCP, Boolean isIdaasAuthentication,
            Integer timezoneOffset) throws CacheServiceException;

    List<Object> authenticate(String stnUsername, String stnPwd, String siteCode, String cpId,
            HashMap<String, String> versionMap, Boolean isUnifyCP, Integer timezoneOffset,
            OAAMParams params) throws CacheServiceException;

    AuthResponse getOneTimePassowrd(String siteId, String cpId, String userId, String passwd,
            OTPRequest otpRequest) throws CacheServiceException;

    List<Object> verifyOneTimePassword(String siteCode, String cpId, String userId, String passwd,
            String otp, OTPRequest otpRequest) throws CacheServiceException;

    AuthResponse verifyOneTimePasswordForUser(String siteCode, String cpId, String userId,
            String passwd, String otp, OTPRequest otpRequest) throws CacheServiceException;

    List<Object> getPayloadForUser(String encryptedNut, String siteCode, String cpId, HashMap<String,
            String> versionMap, Boolean isUnifyCP, Integer timezoneOffset) throws CacheServiceException;

    HashMap<String, PackageDataCP> setup(String url, String proxyUsed) throws CacheServiceException;

    HashMap<String, PackageDataCP> setup(CacheProxyStartupInfo cpInfo) throws CacheServiceException;

    CacheProxyCommand heartbeat(String version, Object[] data) throws CacheServiceException, IOException;

    Long getServerTimeStamp() throws CacheServiceException;

    Boolean areTestSessionsActiveAtSite() throws CacheServiceException;

    Boolean reAuthenticate(String reAuthToken, String proxyId,
            Properties proxyProp) throws CacheServiceException;

    String getReAuthToken() throws CacheServiceException;

    Properties authenticate(String token, String version) throws CacheServiceException;

    List<Object> authenticateAndGetSiteAttributes(String token, String version) throws CacheServiceException;

    List<Object> getPayloadForUser(String encrypyedNut, String siteId, String cpId,
            String version) throws CacheServiceException;

    List<Object> authenticate(String stnId, String stnPwd, String siteId, String cpId,
            String version) throws CacheServiceException;
}

package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AuthenticateUserSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.util.str.StringHelper;

/**
 * Remembers the staff credentials the server accepted through OAAM, so that the cache proxy can
 * answer a later authentication of the same user and password itself (e.g. while disconnected).
 * Passwords are kept only as salted hashes. The cache is shared with the cloud under
 * {@link #CLOUD_CACHE_KEY} and the site code.
 */
public class OAAMCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(OAAMCache.class);

    /** Key (followed by ":" and the site code) under which the cache is kept in the cloud. */
    public static final String CLOUD_CACHE_KEY = "OAAMCache";

    private static final OAAMCache instance = new OAAMCache();

    private final Map<String, Credential> credentials = new HashMap<String, Credential>();

    public static OAAMCache getInstance() {
        return instance;
    }

    /** An accepted credential and the server's answer to it. */
    private static class Credential implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String passwordHash;
        private final String functionCode;
        private final String digitalSignature;
        /** The administration the user was accepted for; null when accepted for the site. */
        private final ProgramAdminKey adminKey;
        private final AuthenticateUserSynchronousResponse response;
        private final long timestamp = System.currentTimeMillis();

        Credential(String password, String functionCode, String digitalSignature, ProgramAdminKey adminKey,
                AuthenticateUserSynchronousResponse response) {
            this.passwordHash = StringHelper.generatePasswordHash(password);
            this.functionCode = functionCode;
            this.digitalSignature = digitalSignature;
            this.adminKey = adminKey;
            this.response = response;
        }

        /** Same password, and the same OAAM function and device signature as when accepted. */
        boolean isFor(AuthenticateUserSynchronous request) {
            OAAMParams params = request.getParams();
            return StringHelper.verifyPassword(request.getPassword(), passwordHash)
                    && (functionCode == null || (params != null && functionCode.equals(params.getFunctionCode())))
                    && (digitalSignature == null || (params != null && digitalSignature.equals(params.getDigitalSignature())));
        }
    }

    /** Caches a credential the server accepted. */
    public synchronized void addAuthCredential(String userId, String password, String functionCode,
            String digitalSignature, ProgramAdminKey adminKey, AuthenticateUserSynchronousResponse response) {
        if (userId == null || password == null) {
            return;
        }
        LOG.info("Caching OAAM credential of user {}", userId);
        credentials.put(userId.toUpperCase(),
                new Credential(password, functionCode, digitalSignature, adminKey, response));
    }

    /**
     * Answers from the cache when the user and password were accepted before; otherwise asks the
     * server and caches its answer when it accepts. A request only to be cached always goes to the
     * server. While disconnected an uncached user gets a CP_DISCONNECTED answer.
     */
    public AuthenticateUserSynchronousResponse authenticateUser(AuthenticateUserSynchronous request) throws Exception {
        String userId = request.getUserId();
        if (!request.isAddToCacheOnly() && userId != null) {
            Credential cached;
            synchronized (this) {
                cached = credentials.get(userId.toUpperCase());
            }
            if (cached != null && cached.isFor(request)) {
                LOG.info("OAAM credential of user {} found in the cache", userId);
                return cached.response;
            }
        }
        CacheProxy cp = CacheProxy.getInstance();
        AuthenticateUserSynchronousResponse response = new AuthenticateUserSynchronousResponse();
        if (!cp.isConnected()) {
            response.setAuthResponse(new AuthResponse(AuthResponse.CP_DISCONNECTED, 0, "", ""));
            return response;
        }
        AuthResponse authResponse = cp.getStateCommunication().authenticateUser(userId, request.getPassword(),
                cp.getSitecode(), CacheProxyConfiguration.getCacheProxyID(), request.getParams());
        response.setAuthResponse(authResponse);
        if (authResponse != null && authResponse.isSuccessIncludeFallBack()) {
            addAuthCredential(userId, request.getPassword(),
                    request.getParams() == null ? null : request.getParams().getFunctionCode(),
                    request.getParams() == null ? null : request.getParams().getDigitalSignature(), null, response);
        }
        return response;
    }

    /** Adds the credentials of the cloud's copy of the cache that are newer than the local ones. */
    public synchronized void mergerCloudCache(OAAMCache cloudCache) {
        if (cloudCache == null) {
            return;
        }
        synchronized (cloudCache) {
            for (Map.Entry<String, Credential> entry : cloudCache.credentials.entrySet()) {
                Credential local = credentials.get(entry.getKey());
                if (local == null || local.timestamp < entry.getValue().timestamp) {
                    credentials.put(entry.getKey(), entry.getValue());
                }
            }
        }
        LOG.info("OAAM cache merged with the cloud's; {} credentials cached", credentials.size());
    }
}

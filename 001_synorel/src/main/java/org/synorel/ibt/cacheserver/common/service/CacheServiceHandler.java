package org.synorel.ibt.cacheserver.common.service;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.instruction.CacheAuthInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumResponse;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoInstruction;
import org.synorel.ibt.cf.server.CFRequestHandler;

/**
 * CF request handler of the cache service: serves the cache instructions from the data manager
 * the server (or cache proxy) set at startup, and cache token authentication through its
 * authentication manager.
 */
public class CacheServiceHandler implements CFRequestHandler {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheServiceHandler.class);

    private static CacheDataInterface dataManager;

    private transient CacheAuthenticationInterface authManager;

    public static CacheDataInterface getDataManager() {
        return dataManager;
    }

    public static void setDataManager(CacheDataInterface manager) {
        dataManager = manager;
    }

    protected void setAuthManager(CacheAuthenticationInterface authManager) {
        this.authManager = authManager;
    }

    @Override
    public Object handleRequest(Object request) throws Exception {
        if (dataManager == null) {
            throw new CacheServiceException("Cache service is not initialized");
        }
        if (request instanceof GetCompsInstruction) {
            GetCompsInstruction inst = (GetCompsInstruction) request;
            // components the data manager does not hold are left out of the answer
            HashMap<String, Object> comps = new HashMap<String, Object>();
            for (String compId : inst.getCompIds()) {
                Object data = dataManager.getComponentData(inst.getPkgId(), compId, inst.getSessionId());
                if (data != null) {
                    comps.put(compId, data);
                }
            }
            return comps;
        } else if (request instanceof GetPkgInfoInstruction) {
            return dataManager.getContentInfo((GetPkgInfoInstruction) request);
        } else if (request instanceof GetPkgChecksumInstruction) {
            String pkgId = ((GetPkgChecksumInstruction) request).getPkgId();
            return new GetPkgChecksumResponse(pkgId, dataManager.getMD5Checksum(pkgId));
        } else if (request instanceof CacheAuthInstruction) {
            if (authManager == null) {
                throw new CacheServiceException("Cache authentication is not available");
            }
            return authManager.authenticate(((CacheAuthInstruction) request).getAuthToken());
        }
        LOGGER.error("Unsupported cache request: {}", request);
        throw new CacheServiceException("Unsupported cache request: " + (request == null ? null : request.getClass().getName()));
    }

    @Override
    public void close() throws Exception {
    }
}

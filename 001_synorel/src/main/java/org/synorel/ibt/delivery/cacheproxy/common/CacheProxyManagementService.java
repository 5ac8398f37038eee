package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;

/**
 * CF service that lets an administrator act on running cache proxies: the requests are queued
 * and handed to each proxy with the answer to its next heartbeat.
 */
public interface CacheProxyManagementService {

    Boolean uploadLog(String cacheProxyID, String authToken) throws CFAppException, IOException;

    Boolean shutdown(String cacheProxyID, String authToken, Boolean immediate, Boolean unloadPkg)
        throws CFAppException, IOException;

    Boolean reloadPackages(String cacheProxyID, String authToken) throws CFAppException, IOException;

    Boolean refreshPackages(String cacheProxyID, String authToken) throws CFAppException, IOException;

    Boolean sendIASMessage(String cacheProxyId, String stnAdminCode, String stnProgramCode, String subject, String messageText)
        throws CFAppException, IOException;

    Boolean sendRemoteOperation(String cpId, Object obj) throws CFAppException, IOException;
}

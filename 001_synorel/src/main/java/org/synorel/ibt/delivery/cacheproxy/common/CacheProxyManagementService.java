package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * CF service that lets an administrator act on running cache proxies: the requests are queued
 * and handed to each proxy with the answer to its next heartbeat.
 */
public interface CacheProxyManagementService {

    Boolean uploadLog(String cacheProxyID, String authToken);

    Boolean shutdown(String cacheProxyID, String authToken, Boolean immediate, Boolean unloadPkg);

    Boolean reloadPackages(String cacheProxyID, String authToken);

    Boolean refreshPackages(String cacheProxyID, String authToken);

    Boolean sendIASMessage(String cacheProxyId, String stnAdminCode, String stnProgramCode, String subject, String messageText);

    Boolean sendRemoteOperation(String cpId, Object obj);
}

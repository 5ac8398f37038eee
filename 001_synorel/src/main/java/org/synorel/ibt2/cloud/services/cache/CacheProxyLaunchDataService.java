package org.synorel.ibt2.cloud.services.cache;

import org.synorel.ibt2.cloud.services.dynamodb.model.CacheProxyLaunchDataDynamoDbModel;

/**
 * The cache proxy launch data kept in the cloud (DynamoDB), by launch token. A Spring bean of the
 * cloud deployment.
 */
public interface CacheProxyLaunchDataService {

	CacheProxyLaunchDataDynamoDbModel get(String token);

	void save(String token, byte[] data);
}

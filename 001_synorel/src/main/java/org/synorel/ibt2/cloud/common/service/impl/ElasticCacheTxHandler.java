package org.synorel.ibt2.cloud.common.service.impl;

import io.lettuce.core.api.StatefulRedisConnection;

/**
 * An open content cache transaction (Redis MULTI) on its own connection; commands queued through
 * it run together when it is committed.
 */
public class ElasticCacheTxHandler {

	private final StatefulRedisConnection<String, Object> connection;

	ElasticCacheTxHandler(StatefulRedisConnection<String, Object> connection) {
		this.connection = connection;
	}

	StatefulRedisConnection<String, Object> getConnection() {
		return connection;
	}
}

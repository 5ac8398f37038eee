package org.synorel.ibt2.cloud.common.exception;

/**
 * A request to the ElastiCache (Redis) content cache failed.
 */
public class ETSElasticCacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public ETSElasticCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}

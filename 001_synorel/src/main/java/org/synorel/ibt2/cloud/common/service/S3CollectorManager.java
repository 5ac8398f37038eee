package org.synorel.ibt2.cloud.common.service;

/**
 * Reads the collector (log) uploads kept in the cloud (S3) bucket. A Spring bean of the cloud
 * deployment.
 */
public interface S3CollectorManager {

	/** The stored bytes of an upload. */
	Object read(String key);
}

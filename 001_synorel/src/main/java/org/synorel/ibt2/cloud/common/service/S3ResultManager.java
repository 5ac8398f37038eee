package org.synorel.ibt2.cloud.common.service;

import java.io.Serializable;

/**
 * Stores candidate result files in the results folder of the cloud (S3) bucket, by key.
 * A Spring bean of the cloud deployment (see SpringServiceLookup).
 */
public interface S3ResultManager {

	String getResultsFolder();

	void save(String key, Serializable data);

	Object read(String key);

	boolean exists(String key);

	void delete(String key);

	void deleteFolder(String folder);
}

package org.synorel.ibt2.cloud.common.service;

/**
 * Reads package files from the cloud (S3) package bucket. A Spring bean of the cloud deployment.
 */
public interface S3PackageManager {

	/** Downloads the server content file of a package and gives the local file. */
	Object readServerCFile(String key);
}

package org.synorel.ibt2.cloud.services;

/**
 * The package mappings (test code map) kept in the cloud database. A Spring bean of the cloud
 * deployment.
 */
public interface PackageMappingCloudService {
}

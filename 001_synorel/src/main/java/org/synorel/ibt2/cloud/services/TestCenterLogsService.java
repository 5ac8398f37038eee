package org.synorel.ibt2.cloud.services;

/**
 * The test center logs kept in the cloud. A Spring bean of the cloud deployment.
 */
public interface TestCenterLogsService {
}

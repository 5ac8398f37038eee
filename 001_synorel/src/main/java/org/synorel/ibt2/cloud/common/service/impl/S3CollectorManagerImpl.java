package org.synorel.ibt2.cloud.common.service.impl;

import org.synorel.ibt2.cloud.common.service.S3CollectorManager;

/**
 * The implementation of S3CollectorManager that the cloud deployment registers as the Spring bean
 * "s3CollectorManagerImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class S3CollectorManagerImpl implements S3CollectorManager {
}

package org.synorel.ibt2.cloud.services.impl;

/**
 * The site mode map service that the cloud deployment registers as the Spring bean
 * "siteModeMapCloudServiceImpl".
 */
public abstract class SiteModeMapCloudServiceImpl {
}

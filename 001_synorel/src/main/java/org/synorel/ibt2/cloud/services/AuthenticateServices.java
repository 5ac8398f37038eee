package org.synorel.ibt2.cloud.services;

/**
 * Authentication of test centers and users by the cloud services. A Spring bean of the cloud
 * deployment.
 */
public interface AuthenticateServices {
}

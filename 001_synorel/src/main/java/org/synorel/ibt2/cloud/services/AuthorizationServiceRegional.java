package org.synorel.ibt2.cloud.services;

/**
 * Authorization by the regional cloud services. A Spring bean of the cloud deployment.
 */
public interface AuthorizationServiceRegional {
}

package org.synorel.ibt2.cloud.services.impl;

import org.synorel.ibt2.cloud.services.AuthorizationServiceRegional;

/**
 * The implementation of AuthorizationServiceRegional that the cloud deployment registers as the Spring bean
 * "authorizationServicesRegionalImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class AuthorizationServiceRegionalImpl implements AuthorizationServiceRegional {
}

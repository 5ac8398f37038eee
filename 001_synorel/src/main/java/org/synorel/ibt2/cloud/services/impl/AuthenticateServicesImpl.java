package org.synorel.ibt2.cloud.services.impl;

import org.synorel.ibt2.cloud.services.AuthenticateServices;

/**
 * The implementation of AuthenticateServices that the cloud deployment registers as the Spring bean
 * "authenticateServicesImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class AuthenticateServicesImpl implements AuthenticateServices {
}

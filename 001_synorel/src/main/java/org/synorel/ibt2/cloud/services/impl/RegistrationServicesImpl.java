package org.synorel.ibt2.cloud.services.impl;

import org.synorel.ibt2.cloud.services.RegistrationServices;

/**
 * The implementation of RegistrationServices that the cloud deployment registers as the Spring bean
 * "registrationServicesImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class RegistrationServicesImpl implements RegistrationServices {
}

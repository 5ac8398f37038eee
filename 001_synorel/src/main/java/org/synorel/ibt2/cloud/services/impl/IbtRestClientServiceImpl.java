package org.synorel.ibt2.cloud.services.impl;

import org.synorel.ibt2.cloud.services.IbtRestClientService;

/**
 * The implementation of IbtRestClientService that the cloud deployment registers as the Spring bean
 * "ibtRestClientServiceImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class IbtRestClientServiceImpl implements IbtRestClientService {
}

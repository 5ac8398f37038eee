package org.synorel.ibt2.extservices.rs.client.impl;

import org.synorel.ibt2.extservices.rs.client.AcresRestClientService;

/**
 * The implementation of AcresRestClientService that the cloud deployment registers as the Spring bean
 * "acresRestClientServiceImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class AcresRestClientServiceImpl implements AcresRestClientService {
}

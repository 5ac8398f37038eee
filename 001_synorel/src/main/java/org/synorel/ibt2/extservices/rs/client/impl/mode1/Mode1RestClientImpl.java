package org.synorel.ibt2.extservices.rs.client.impl.mode1;

import org.synorel.ibt2.extservices.rs.client.mode1.Mode1RestClient;

/**
 * The implementation of Mode1RestClient that the cloud deployment registers as the Spring bean
 * "mode1RestClientImpl" (NDCRestServiceLookUp looks it up by that name and type).
 */
public abstract class Mode1RestClientImpl implements Mode1RestClient {
}

package org.synorel.ibt.registration.texas;

/**
 * GetRegistrationResponse.
 */
public class GetRegistrationResponse {
}

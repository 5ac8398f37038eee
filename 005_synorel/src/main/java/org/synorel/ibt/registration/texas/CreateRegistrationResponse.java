package org.synorel.ibt.registration.texas;

/**
 * CreateRegistrationResponse.
 */
public class CreateRegistrationResponse {
}

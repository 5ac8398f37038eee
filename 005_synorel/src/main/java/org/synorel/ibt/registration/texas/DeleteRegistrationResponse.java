package org.synorel.ibt.registration.texas;

/**
 * DeleteRegistrationResponse.
 */
public class DeleteRegistrationResponse {
}

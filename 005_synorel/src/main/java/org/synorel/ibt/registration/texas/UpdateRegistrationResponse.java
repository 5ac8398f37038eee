package org.synorel.ibt.registration.texas;

/**
 * UpdateRegistrationResponse.
 */
public class UpdateRegistrationResponse {
}

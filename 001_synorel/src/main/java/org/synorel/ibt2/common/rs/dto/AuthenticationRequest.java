package org.synorel.ibt2.common.rs.dto;

/**
 * AuthenticationRequest.
 */
public class AuthenticationRequest {
}

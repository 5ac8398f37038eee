package org.synorel.ibt2.common.rs.dto;

/**
 * PrometricAuthRequest.
 */
public class PrometricAuthRequest {
}

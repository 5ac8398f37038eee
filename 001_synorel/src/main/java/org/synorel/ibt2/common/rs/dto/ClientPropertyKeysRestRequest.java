package org.synorel.ibt2.common.rs.dto;

/**
 * ClientPropertyKeysRestRequest.
 */
public class ClientPropertyKeysRestRequest {
}

package org.synorel.ibt2.common.rs.dto;

/**
 * GetPinForSiteUserRequest.
 */
public class GetPinForSiteUserRequest {
}

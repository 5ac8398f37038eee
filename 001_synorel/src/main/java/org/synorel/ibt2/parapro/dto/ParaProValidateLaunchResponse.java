package org.synorel.ibt2.parapro.dto;

/**
 * ParaProValidateLaunchResponse.
 */
public class ParaProValidateLaunchResponse {
}

package org.synorel.ibt2.parapro.dto;

/**
 * ParaProValidateLaunchRequest.
 */
public class ParaProValidateLaunchRequest {
}

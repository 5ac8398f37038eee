package org.synorel.ibt2.tcm.dto;

/**
 * TCMverifyRequest.
 */
public class TCMverifyRequest {
}

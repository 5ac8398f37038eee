package org.synorel.ibt.external.clients.crds;

/**
 * CRDSMTOMResponse.
 */
public class CRDSMTOMResponse {
}

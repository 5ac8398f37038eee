package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * ApntmtPK.
 */
public class ApntmtPK {
}

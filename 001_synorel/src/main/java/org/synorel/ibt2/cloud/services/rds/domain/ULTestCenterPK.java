package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * ULTestCenterPK.
 */
public class ULTestCenterPK {
}

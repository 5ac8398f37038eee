package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * CloudApntmt.
 */
public class CloudApntmt {
}

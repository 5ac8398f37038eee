package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * GPOERaterRequestEntity.
 */
public class GPOERaterRequestEntity {
}

package org.synorel.ibt2.cloud.services.rds.domain;

/**
 * CchePrxy.
 */
public class CchePrxy {
}

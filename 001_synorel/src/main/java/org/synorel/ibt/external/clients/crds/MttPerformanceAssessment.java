package org.synorel.ibt.external.clients.crds;

/**
 * MttPerformanceAssessment.
 */
public class MttPerformanceAssessment {
}

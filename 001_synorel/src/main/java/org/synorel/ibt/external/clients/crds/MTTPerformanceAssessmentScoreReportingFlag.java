package org.synorel.ibt.external.clients.crds;

/**
 * MTTPerformanceAssessmentScoreReportingFlag.
 */
public class MTTPerformanceAssessmentScoreReportingFlag {
}

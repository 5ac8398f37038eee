package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * Whether the score of an MTT performance assessment is reported: Yes, No or NotReached.
 */
public class MTTPerformanceAssessmentScoreReportingFlag implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	public MTTPerformanceAssessmentScoreReportingFlag(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static MTTPerformanceAssessmentScoreReportingFlag fromString(String value) {
		return new MTTPerformanceAssessmentScoreReportingFlag(value);
	}

	@Override
	public String toString() {
		return value;
	}
}

package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.Map;

/**
 * The summary of one section type (e.g. writing) of a GPO score report: its score and its sections.
 */
public class GPOSectionTypeSummary implements Serializable {

	private static final long serialVersionUID = 1L;
	private String score;
	private Map<String, GPOSectionSummary> gpoSectionSummaryMap;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public Map<String, GPOSectionSummary> getGpoSectionSummaryMap() {
		return gpoSectionSummaryMap;
	}

	public void setGpoSectionSummaryMap(Map<String, GPOSectionSummary> gpoSectionSummaryMap) {
		this.gpoSectionSummaryMap = gpoSectionSummaryMap;
	}
}

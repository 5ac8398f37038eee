package org.synorel.ibt2.gpo.dto;

import java.io.Serializable;
import java.util.Map;

import org.synorel.ibt.plugin.client.GPOSectionTypeSummary;

/**
 * The GPO score report of an appointment: the summary of each section type and the component id of
 * the writing section.
 */
public class ScoreReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private Map<String, GPOSectionTypeSummary> gpoSectionTypeSummaryMap;
	private String writingSectionCompId;

	public Map<String, GPOSectionTypeSummary> getGpoSectionTypeSummaryMap() {
		return gpoSectionTypeSummaryMap;
	}

	public void setGpoSectionTypeSummaryMap(Map<String, GPOSectionTypeSummary> gpoSectionTypeSummaryMap) {
		this.gpoSectionTypeSummaryMap = gpoSectionTypeSummaryMap;
	}

	public String getWritingSectionCompId() {
		return writingSectionCompId;
	}

	public void setWritingSectionCompId(String writingSectionCompId) {
		this.writingSectionCompId = writingSectionCompId;
	}
}

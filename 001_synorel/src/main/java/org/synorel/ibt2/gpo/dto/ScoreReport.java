package org.synorel.ibt2.gpo.dto;

import java.io.Serializable;

/**
 * ScoreReport.
 */
public class ScoreReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private String gpoSectionTypeSummaryMap;
	private String writingSectionCompId;

	public String getGpoSectionTypeSummaryMap() {
		return gpoSectionTypeSummaryMap;
	}

	public void setGpoSectionTypeSummaryMap(String gpoSectionTypeSummaryMap) {
		this.gpoSectionTypeSummaryMap = gpoSectionTypeSummaryMap;
	}

	public String getWritingSectionCompId() {
		return writingSectionCompId;
	}

	public void setWritingSectionCompId(String writingSectionCompId) {
		this.writingSectionCompId = writingSectionCompId;
	}
}

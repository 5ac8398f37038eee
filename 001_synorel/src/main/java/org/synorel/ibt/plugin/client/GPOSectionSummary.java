package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The summary of one section of a GPO score report: its score and the e-rater scores of its essays.
 */
public class GPOSectionSummary implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sectionScore;
	private List<GPOeRaterScores> gpoeRaterScoresList;

	public String getSectionScore() {
		return sectionScore;
	}

	public void setSectionScore(String sectionScore) {
		this.sectionScore = sectionScore;
	}

	public List<GPOeRaterScores> getGpoeRaterScoresList() {
		if (gpoeRaterScoresList == null) {
			gpoeRaterScoresList = new ArrayList<>();
		}
		return gpoeRaterScoresList;
	}

	public void setGpoeRaterScoresList(List<GPOeRaterScores> gpoeRaterScoresList) {
		this.gpoeRaterScoresList = gpoeRaterScoresList;
	}
}

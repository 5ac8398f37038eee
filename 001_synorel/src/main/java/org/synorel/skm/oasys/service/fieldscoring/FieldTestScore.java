package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;

/**
 * One test level score: its name, id and value.
 */
public class FieldTestScore implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String scoreName;
	private final String scoreId;
	private final String scoreValue;

	public FieldTestScore(String scoreName, String scoreId, String scoreValue) {
		this.scoreName = scoreName;
		this.scoreId = scoreId;
		this.scoreValue = scoreValue;
	}

	public String getScoreName() {
		return scoreName;
	}

	public String getScoreId() {
		return scoreId;
	}

	public String getScoreValue() {
		return scoreValue;
	}

	@Override
	public String toString() {
		return scoreName + "(" + scoreId + ")=" + scoreValue;
	}
}

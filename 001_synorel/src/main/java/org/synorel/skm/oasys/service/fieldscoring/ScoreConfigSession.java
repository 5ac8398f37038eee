package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;

/**
 * A loaded score configuration from which the score sessions of candidates are started.
 */
public abstract class ScoreConfigSession implements Serializable {

	private static final long serialVersionUID = 1L;
	protected final ScoreConfig scoreConfig;

	protected ScoreConfigSession(ScoreConfig scoreConfig) {
		this.scoreConfig = scoreConfig;
	}

	public ScoreConfig getScoreConfig() {
		return scoreConfig;
	}

	public FieldScoringTestInfo getTestInfo() {
		return scoreConfig.getTestInfo();
	}
}

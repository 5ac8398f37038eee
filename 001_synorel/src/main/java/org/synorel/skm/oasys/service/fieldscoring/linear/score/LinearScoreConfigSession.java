package org.synorel.skm.oasys.service.fieldscoring.linear.score;

import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * The score config session of a linear test.
 */
public class LinearScoreConfigSession extends ScoreConfigSession {

	private static final long serialVersionUID = 1L;

	public LinearScoreConfigSession(ScoreConfig scoreConfig) {
		super(scoreConfig);
	}

	public LinearScoreSession startSession(String formCode, String candidateId) {
		return new LinearScoreSession(scoreConfig, formCode, candidateId);
	}
}

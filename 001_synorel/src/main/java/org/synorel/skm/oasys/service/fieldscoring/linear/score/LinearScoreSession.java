package org.synorel.skm.oasys.service.fieldscoring.linear.score;

import org.synorel.skm.oasys.service.fieldscoring.AbstractScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.SessionState;

/**
 * The score session of one candidate on a linear test form.
 */
public class LinearScoreSession extends AbstractScoreSession {

	private static final long serialVersionUID = 1L;
	private final String formCode;

	public LinearScoreSession(ScoreConfig scoreConfig, String formCode, String candidateId) {
		super(scoreConfig, candidateId);
		this.formCode = formCode;
	}

	public String getFormCode() {
		return formCode;
	}

	@Override
	public <T extends SessionState> T getSessionState() {
		return null;
	}
}

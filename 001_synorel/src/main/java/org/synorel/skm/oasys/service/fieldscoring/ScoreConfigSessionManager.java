package org.synorel.skm.oasys.service.fieldscoring;

import org.synorel.skm.oasys.service.fieldscoring.linear.score.LinearScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreConfigSession;

/**
 * Gives the score config session that fits the delivery type of a score configuration.
 */
public class ScoreConfigSessionManager {

	public static ScoreConfigSession getScoreConfigSession(ScoreConfig scoreConfig) {
		if (scoreConfig.isMST()) {
			return new MSTScoreConfigSession(scoreConfig);
		}
		return new LinearScoreConfigSession(scoreConfig);
	}
}

package org.synorel.skm.oasys.service.fieldscoring.mst.score;

import java.util.List;

import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.FieldTestScore;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;

/**
 * The score session of a multistage test: items are scored step by step, and the routing score
 * of a step chooses the next one.
 */
public interface MSTScoreSession extends ScoreSession {

	void startDeliveringTestStep(int stepNum, List<AuParam> auParams) throws FieldScoringException;

	void finishDeliveringTestStep() throws FieldScoringException;

	String calculateRoutingScore(int stepNum) throws FieldScoringException;

	FieldTestScore getRoutingScore(int stepNum) throws FieldScoringException;

	List<String> retrievePossibleRoutingScoreValues(int stepNum);
}

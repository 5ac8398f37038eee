package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Scores one candidate's test: items as they are answered, then the test scores at the end.
 * A null edit code lets the session derive the edit code from the responses.
 */
public interface ScoreSession extends Serializable {

	/** The response of an item that was not answered. */
	List<String> EMPTY_RESPONSE = Collections.emptyList();

	FieldItemScore calculateItemScore(String itemId, List<String> responses, FieldScoringEditCode editCode)
			throws FieldScoringException;

	FieldItemScore calculateItemScore(String itemId, Map<String, List<String>> responses,
			FieldScoringEditCode editCode) throws FieldScoringException;

	void finishDeliveringTest() throws FieldScoringException;

	List<FieldTestScore> calculateTestScores() throws FieldScoringException;

	void refreshScoreConfig(ScoreConfig scoreConfig) throws FieldScoringException;

	<T extends SessionState> T getSessionState();

	FieldScoringTestInfo getTestInfo();
}

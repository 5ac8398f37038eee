package org.synorel.skm.oasys.service.fieldscoring;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Item scoring against the keys of the score configuration, and the raw test score, shared by
 * the linear and MST score sessions. An item with no response is omitted, one without a key is
 * unscorable in the field, and a keyed item scores 1 when its responses equal the key.
 */
public abstract class AbstractScoreSession implements ScoreSession {

	private static final long serialVersionUID = 1L;
	protected ScoreConfig scoreConfig;
	protected final String candidateId;
	protected final Map<String, FieldItemScore> itemScores = new LinkedHashMap<String, FieldItemScore>();
	protected boolean finished;

	protected AbstractScoreSession(ScoreConfig scoreConfig, String candidateId) {
		this.scoreConfig = scoreConfig;
		this.candidateId = candidateId;
	}

	@Override
	public FieldItemScore calculateItemScore(String itemId, List<String> responses, FieldScoringEditCode editCode)
			throws FieldScoringException {
		FieldItemScore score;
		List<String> key = scoreConfig.getItemKeys().get(itemId);
		if (editCode == null) {
			editCode = (responses == null || responses.isEmpty()) ? FieldScoringEditCode.OMIT
					: key == null ? FieldScoringEditCode.UNSCORABLE_IN_FIELD : FieldScoringEditCode.SCORED;
		}
		if (editCode == FieldScoringEditCode.SCORED) {
			score = new FieldItemScore(editCode.getEditCode().value(), key.equals(responses) ? BigDecimal.ONE : BigDecimal.ZERO);
		} else {
			score = new FieldItemScore(editCode.getEditCode().value(), BigDecimal.ZERO);
		}
		itemScores.put(itemId, score);
		return score;
	}

	@Override
	public FieldItemScore calculateItemScore(String itemId, Map<String, List<String>> responses,
			FieldScoringEditCode editCode) throws FieldScoringException {
		List<String> all = new ArrayList<String>();
		if (responses != null) {
			for (List<String> part : responses.values()) {
				all.addAll(part);
			}
		}
		return calculateItemScore(itemId, all, editCode);
	}

	@Override
	public void finishDeliveringTest() throws FieldScoringException {
		finished = true;
	}

	@Override
	public List<FieldTestScore> calculateTestScores() throws FieldScoringException {
		List<FieldTestScore> scores = new ArrayList<FieldTestScore>();
		scores.add(new FieldTestScore("RAW", "0", rawScore(itemScores.keySet()).toPlainString()));
		return scores;
	}

	protected BigDecimal rawScore(Iterable<String> itemIds) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String itemId : itemIds) {
			FieldItemScore s = itemScores.get(itemId);
			if (s != null) {
				sum = sum.add(s.getScore());
			}
		}
		return sum;
	}

	@Override
	public void refreshScoreConfig(ScoreConfig scoreConfig) throws FieldScoringException {
		this.scoreConfig = scoreConfig;
	}

	@Override
	public FieldScoringTestInfo getTestInfo() {
		return scoreConfig.getTestInfo();
	}
}

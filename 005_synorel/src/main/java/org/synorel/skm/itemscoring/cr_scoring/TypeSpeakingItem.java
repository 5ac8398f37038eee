package org.synorel.skm.itemscoring.cr_scoring;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Score a speaking item
 */
public class TypeSpeakingItem extends TypeConstructedResponseBase {

	/**
	 * Score an speaking item
	 *
	 * @param keys the scoring keys
	 * @param raterIds the rater identifiers
	 * @param raterScores the rater scores
	 * @return ItemScore
	 */
	@SuppressWarnings("deprecation")
	@Override
	public ItemScore scoreItem(ScoringKeys keys, String[] raterIds,
			String[] raterScores) throws ItemScoringException {
		loadRaterScores(keys, raterIds, raterScores);

		// An adjudicated rating takes precedence.
		if (Adjudicated_Rater_Score != null)
			return getItemScore(keys, Adjudicated_Rater_Score);

		// Two ratings: the scores must be adjacent, or edit code -105 is returned.
		else if (Rater_1_Score != null && Rater_2_Score != null) {
			// Unlike the essay scoring, a technical difficulty rating here gives -105 rather than
			// 93.
			if (isTechnicalDifficulty(Rater_1_Score) || isTechnicalDifficulty(Rater_2_Score))
				return new ItemScoreImpl(0.0, -105);
			if (isScore0(Rater_1_Score) || isScore0(Rater_2_Score))
				return new ItemScoreImpl(0.0, -105);
			else if ( areScoresAdjacent(Rater_1_Score, Rater_2_Score) )
				return getItemScore(keys, Rater_1_Score);
			else
				return new ItemScoreImpl(0.0, -105);
		}
		else if (Rater_1_Score != null) {
			// A single speaking rating is enough for a score, unless it is a technical difficulty
			// code or zero.
			if (isTechnicalDifficulty(Rater_1_Score))
				return new ItemScoreImpl(0.0, -105);
			if (isScore0(Rater_1_Score))
				return new ItemScoreImpl(0.0, -105);
			else
				return getItemScore(keys, Rater_1_Score);
		}
		else {
			return new ItemScoreImpl(0.0, -71);
		}
	}
}

package org.synorel.skm.itemscoring.cr_scoring;

import java.math.BigDecimal;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Score an essay item
 */
public class TypeEssayItem extends TypeConstructedResponseBase {

	/**
	 * Override the base scoreItem method.
	 */
	@Override
	public ItemScore scoreItem(ScoringKeys keys, String[] raterIds,
			String[] raterScores) throws ItemScoringException {
		loadRaterScores(keys, raterIds, raterScores);

		// A final rating takes precedence.
		if (Final_Score != null) {
			// getItemScore checks for technical difficulty, so a final or adjudicated technical
			// difficulty code yields 93.
			return getItemScore(keys, Final_Score);
		}
		// Then an adjudicated rating.
		if (Adjudicated_Rater_Score != null) {
			return getItemScore(keys, Adjudicated_Rater_Score);
		}
		// Three ratings: if every rating is adjacent to another one, use rater 3;
		// otherwise average the first adjacent pair found.  If no pair is
		// adjacent, or any rating is a zero score, return edit code -105.
		else if (Rater_1_Score != null && Rater_2_Score != null && Rater_3_Score != null) {
			// The zero check runs before the adjacency tests, so a zero from any of the three
			// raters gives -105 even when the other two agree.
			if ( isScore0(Rater_1_Score) || isScore0(Rater_2_Score) || isScore0(Rater_3_Score) ) {
				return new ItemScoreImpl(0.0, -105);
			}
			else if ( (areScoresAdjacent(Rater_1_Score, Rater_2_Score) || areScoresAdjacent(Rater_1_Score, Rater_3_Score)) &&
					(areScoresAdjacent(Rater_2_Score, Rater_1_Score) || areScoresAdjacent(Rater_2_Score, Rater_3_Score)) &&
					 (areScoresAdjacent(Rater_3_Score, Rater_1_Score) || areScoresAdjacent(Rater_3_Score, Rater_2_Score)) ) {
				// This holds whenever each score is within 1 of at least one other, for example 3,
				// 4, 5.
				return getItemScore(keys, Rater_3_Score);
			}
			else if ( areScoresAdjacent(Rater_1_Score, Rater_2_Score) ) {
				return averageScore(keys, Rater_1_Score, Rater_2_Score);
			}
			else if ( areScoresAdjacent(Rater_1_Score, Rater_3_Score) ) {
				return averageScore(keys, Rater_1_Score, Rater_3_Score);
			}
			else if ( areScoresAdjacent(Rater_2_Score, Rater_3_Score) ) {
				// Rater 3 is passed first, so the result takes its edit code from rater 3.
				return averageScore(keys, Rater_3_Score, Rater_2_Score);
			}
			else {
				return new ItemScoreImpl(0.0, -105);
			}
		}
		else if (Rater_1_Score != null && Rater_2_Score != null) {
			if ( !isScore0(Rater_1_Score) && !isScore0(Rater_2_Score) ) {
				if ( areScoresAdjacent(Rater_1_Score, Rater_2_Score) ) {
					return averageScore(keys, Rater_1_Score, Rater_2_Score);
				} else {
					return new ItemScoreImpl(0.0, -105);
				}
			} else {
				return new ItemScoreImpl(0.0, -105);
			}
		}
		else if (Rater_1_Score != null) {
			// A single essay rating is never enough to produce a score.
			return new ItemScoreImpl(0.0, -105);
		}
		else {
			return new ItemScoreImpl(0.0, -71);
		}
	}

	/**
	 * Private method to average two scores and round the result.
	 *
	 * @param keys the scoring keys
	 * @param rater1ScoreValue value for Rater 1 - the value
	 * @param rater2ScoreValue value for Rater 2
	 * @return  ItemScore of averaged scores
	 */
	private ItemScore averageScore(ScoringKeys keys, String rater1ScoreValue, String rater2ScoreValue) {
		ItemScore itemScore;

		ItemScore rater1Score = getItemScore(keys, rater1ScoreValue);
		ItemScore rater2Score = getItemScore(keys, rater2ScoreValue);
		// With scores 3 and 4 the average is 3.5; rounding to five places only trims binary noise
		// from the division.
		double averageValue = (rater1Score.getScore()+rater2Score.getScore())/2;
		double roundedAvgValue = new BigDecimal(averageValue).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Only the first score's edit code is kept, so a 96 or 95 from the second score is lost.
		itemScore = new ItemScoreImpl(roundedAvgValue, rater1Score.getEditCode());
		return itemScore;
	}
}

package org.synorel.skm.itemscoring.cr_scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.TCAConstants;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

/**
 * Score a item
 *
 * This base class has code for constructed response scoring used for essay and speaking items.
 *
 * Adjacent scores must have an absolute difference of at most 1.
 */
public class TypeConstructedResponseBase implements Serializable {
	protected String Rater_1_Score;
	protected String Rater_2_Score;
	protected String Rater_3_Score;

	protected String Adjudicated_Rater_Score;

	protected String Confirm_Rater_1_Score;
	protected String Confirm_Rater_2_Score;
	protected String Confirm_Rater_3_Score;

	protected String Override_Rater_1_Score;
	protected String Override_Rater_2_Score;
	protected String Override_Rater_3_Score;

	protected String Erater_1_Score;
	protected String Erater_2_Score;

	protected String Final_Score;

	public TypeConstructedResponseBase() {
		super();
		clearScores();
	}

	private void clearScores() {
		Rater_1_Score = null;
		Rater_2_Score = null;
		Rater_3_Score = null;

		Adjudicated_Rater_Score = null;

		Confirm_Rater_1_Score = null;
		Confirm_Rater_2_Score = null;
		Confirm_Rater_3_Score = null;

		Override_Rater_1_Score = null;
		Override_Rater_2_Score = null;
		Override_Rater_3_Score = null;

		Erater_1_Score = null;
		Erater_2_Score = null;

		Final_Score = null;
	}

	/**
	 * Extract scoreable values from array of rater scores
	 *
	 * @param keys - The scoring keys object
	 * @param raterIds - String array of rater identifiers, 1 per score value
	 * @param raterScores - String array of rater scores
	 * @throws ItemScoringException if the arrays differ in length, or a score having a null
	 *         or unknown rater identifier is passed in.
	 */
	@SuppressWarnings("deprecation")
	protected void loadRaterScores(ScoringKeys keys, String[] raterIds,
			String[] raterScores) throws ItemScoringException {
		// Every field is reset first, so a rater identifier absent from this call leaves its score
		// null rather than carrying over a value from an earlier item.
		clearScores();
		// Identifiers and scores are paired by position, so the arrays must be the same length;
		// empty arrays pass and leave every score null.
		if (raterIds.length != raterScores.length)
			throw new ItemScoringException("Item " + keys.getItemAccessionId8() +
				" has mismatched OSN Rater and Rater Score Array");
		for (int i = 0; i < raterIds.length; i++) {
			if (raterIds[i] == null) {
				throw new ItemScoringException(keys.getItemAccessionId8() +
					" has null Rater Identifier");
			}

			// Identifiers match without regard to case, and a repeated identifier keeps the score
			// from its last position in the array.
			if (raterIds[i].equalsIgnoreCase(TCAConstants.RATER_ID1)) {
				Rater_1_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.RATER_ID2)) {
				Rater_2_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.RATER_ID3)) {
				Rater_3_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.ADJUDICATED_RATER_ID)) {
				Adjudicated_Rater_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID1)) {
				Confirm_Rater_1_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID2)) {
				Confirm_Rater_2_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID3)) {
				Confirm_Rater_3_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID1)) {
				Override_Rater_1_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID2)) {
				Override_Rater_2_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID3)) {
				Override_Rater_3_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.ERATER_ID1)) {
				Erater_1_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.ERATER_ID2)) {
				Erater_2_Score = raterScores[i];
			} else if (raterIds[i].equalsIgnoreCase(TCAConstants.FINAL_RATING)) {
				Final_Score = raterScores[i];
			} else {
				throw new ItemScoringException(keys.getItemAccessionId8() +
					" has unknown Rater Identifier " + raterIds[i]);
			}
		}
	}

	/**
	 * Return true if two strings represent integer values that are equal.
	 * In this context intsEqual means two score values exactly match.
	 *
	 * @param s1 value for score 1
	 * @param s2 value for score 2
	 * @return true if the two arguments are integers or integer format and equal.
	 * @throws NumberFormatException if either value is not an integer
	 */
	private boolean intsEqual(String s1, String s2) throws NumberFormatException {
		// Surrounding spaces make the parse fail with NumberFormatException, and a null argument
		// throws as well; callers that catch that exception rely on it.
		Integer i1 = new Integer(s1);
		Integer i2 = new Integer(s2);

		if (i1.intValue() == i2.intValue())
			return true;
		return false;
	}

	/**
	 * Convert the String score to an ItemScore or handle Technical Difficulty.
	 *
	 * @param keys - scoring keys
	 * @param score the score to convert to an ItemScore
	 * @return ItemScore of the matching key, or an ItemScore carrying edit code 93
	 *         (technical difficulty), 96 (no matching key) or 95 (not an integer)
	 */
	protected ItemScore getItemScore(ScoringKeys keys, String score) {
		// The technical difficulty check runs before any integer parsing, so a technical
		// difficulty code yields 93 rather than 95.
		if (isTechnicalDifficulty(score)) {
			return new ItemScoreImpl(0.0, 93);
		} else {
			try {
				ItemScore score1 = findMatchingScore(keys, score);
				if (score1 != null) {
					return score1;
				} else {
					return new ItemScoreImpl(0.0, 96);
				}
			} catch (NumberFormatException e) {
				return new ItemScoreImpl(0.0, 95);
			}
		}
	}

	/**
	 * Find scoring key matching a score.
	 *
	 * @param keys -  the scoring keys
	 * @param score the value to find a scoring key for
	 * @return ItemScore of scoring key, or null if no key matches
	 */
	private ItemScore findMatchingScore(ScoringKeys keys, String score)
			throws NumberFormatException {
		// Only keysets holding exactly one key value are compared, and the first one whose value
		// equals the trimmed score wins.
		for (int i=0; i < keys.getKeysetCount(); i++) {
			if (keys.getKeyset(i).getKeyCount() == 1 &&
					intsEqual(keys.getKeyset(i).getKeyValue(0),score.trim())) {
				double wgt = keys.getKeyset(i).getRightWeight();
				// A weight above zero gives edit code 1 and a weight of zero or less gives 0, so
				// the edit code tells credit from no credit.
				if (wgt > 0) {
					return new ItemScoreImpl(wgt, 1);
				} else {
					return new ItemScoreImpl(wgt, 0);
				}
			}
		}
		// Callers map this null to edit code 96.
		return null;
	}

	/**
	 * Return true if the two scores are integers and their difference is within 1.
	 *
	 * @param score1 - the score value as a string of a digit
	 * @param score2 - the score value as a string of a digit
	 * @return true if the two are within 1 of each other or
	 *		false if outside or conversion exception thrown
	 */
	protected boolean areScoresAdjacent(String score1, String score2) {
		try {
			Integer i1 = new Integer(score1);
			Integer i2 = new Integer(score2);
			// The score text is not trimmed here, so " 3" is not adjacent to anything; 2 and 3 are
			// adjacent, 2 and 4 are not.
			if (Math.abs(i1.intValue() - i2.intValue()) <= 1)
				return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	/**
	 * Check of score is 0 score value
	 *
	 * @param score - the value to check
	 * @return true if equal to OSN_NO_CREDIT, else false
	 */
	protected boolean isScore0(String score) {
		// A null score throws NullPointerException here, so callers check for null before calling.
		if (score.trim().equalsIgnoreCase(TCAConstants.OSN_NO_CREDIT))
			return true;

		return false;
	}

	/**
	 * Return true if scorable value is technical difficulty value
	 *
	 * @param score - the value to check
	 * @return true if value is technical difficulty value else false
	 */
	@SuppressWarnings("deprecation")
	protected boolean isTechnicalDifficulty(String score) {
		if (score.trim().equalsIgnoreCase(TCAConstants.OSN_TD) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_TOO_LOUD) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_TOO_SOFT) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_MISSING_SAMPLES) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_NOISE_CONSTANT) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_NOISE_PULSE) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_FEEDBACK) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_NO_RESPONSE) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_OTHER) ||
			score.trim().equalsIgnoreCase(TCAConstants.OSN_TD_CANDIDATE_COMPLAINT))
			return true;

		return false;
	}

	/**
	 * Score the item and return the scoring result.
	 * This code scores the item from the rater 1 score only.
	 *
	 * @param keys first argument - ScoringKeys object
	 * @param raterIds second argument the rater identifiers
	 * @param raterScores third argument - the rater scores
	 */
	@SuppressWarnings("deprecation")
	public ItemScore scoreItem(ScoringKeys keys, String[] raterIds,
			String[] raterScores) throws ItemScoringException {
		loadRaterScores(keys, raterIds, raterScores);

		// Edit code -71 means there is no rater 1 score; any other rater's score is ignored in
		// this base scoring.
		if (Rater_1_Score == null)
			return new ItemScoreImpl(0.0, -71);

		if (isTechnicalDifficulty(Rater_1_Score))
			return new ItemScoreImpl(0.0, 93);

		try {
			ItemScore score1 = findMatchingScore(keys, Rater_1_Score);
			if (score1 != null) {
				return score1;
			} else {
				return new ItemScoreImpl(0.0, 96);
			}
		} catch (NumberFormatException e) {
			return new ItemScoreImpl(0.0, 95);
		}
	}
}

/*
 * Placeholder ItemScoring that ignores every argument: each not-scored, not-seen, omitted and
 * scoreItem call returns a new ItemScoreLocalImpl, so callers always see score 0 and edit code -1.
 * No item is reported blocked, and validation and scoring dimensions come back null. None of the
 * methods throws the declared ItemScoringException.
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoring;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * Stub implementation of ItemScoring that returns default item scores.
 */
public class ItemScoringLocalImpl implements Serializable, ItemScoring {

	/**
	 * serial version UID for Serializable class
	 * 
	 */
	private static final long serialVersionUID = 5886932537316239031L;

	/**
	 * A fresh instance per call, so callers never share a score object.
	 */
	public ItemScore getNotScoredItemScore(ScoringKeys scoringKeys) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	public ItemScore getNotSeenItemScore(ScoringKeys scoringKeys) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	public ItemScore getOmittedItemScore(ScoringKeys scoringKeys) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	public boolean isItemBlockedForAdmin(String itemId) throws ItemScoringException {
		return false;
	}

	/**
	 * Response content is not read; every response scores 0.
	 */
	public ItemScore scoreItem(ScoringResponse scoringResponse, ScoringKeys scoringKeys) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	public ItemScore scoreItem(ScoringKeys scoringKeys, double value, String[] values, String[] otherValues) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	public ItemScore scoreItem(ScoringKeys scoringKeys, double value, String[] values, String[] otherValues, String[] moreValues) throws ItemScoringException {
		return new ItemScoreLocalImpl();
	}

	/**
	 * Returns null rather than diagnostics, so callers must handle a null result.
	 */
	public ItemKeyDiagnostics validateItem(ScoringKeys scoringKeys) throws ItemScoringException {
		return null;
	}

	/**
	 * Null rather than an empty array, so callers must check before iterating.
	 */
	public String[] getScoringDimension() {
		return null;
	}
}

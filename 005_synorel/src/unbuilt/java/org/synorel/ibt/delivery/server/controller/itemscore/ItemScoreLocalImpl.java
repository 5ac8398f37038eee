/*
 * Implements ItemScoreIF without any scoring engine. Every method ignores its arguments and
 * returns a new ItemScoreDataLocalImpl, whose edit code is -1 and whose score is 0.0. No state is
 * kept and nothing is thrown.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * ItemScoring implementation which is designed for stand alone test delivery mode
 */
public class ItemScoreLocalImpl implements Serializable, ItemScoreIF {
	
	private static final long serialVersionUID = 92393828245396579L;

	/** Constructor */
	public ItemScoreLocalImpl() {}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotScoredItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotScoredItemScore(String itemId, ScoringKeys key) {
		// Unscored items get the same fixed result as scored ones, so callers cannot tell the
		// cases apart by edit code.
		return new ItemScoreDataLocalImpl();
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotSeenItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotSeenItemScore(String itemId, ScoringKeys key) {
		// The not-seen result is the same fixed -1 / 0.0 pair.
		return new ItemScoreDataLocalImpl();
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getOmittedItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getOmittedItemScore(String itemId, ScoringKeys key) {
		// The keys are not checked, unlike the ESKM omitted path.
		return new ItemScoreDataLocalImpl();
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, org.synorel.skm.itemscoring.ScoringResponse, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF scoreItem(String itemId, ScoringResponse response, ScoringKeys key) {
		// The response is never read; a null response still returns normally.
		return new ItemScoreDataLocalImpl();
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, java.util.Map)
	 */
	public ItemScoreDataIF scoreItem(String itemId, Map<String, List<String>> response) throws ItemScoreException {
		// The map overload also returns the fixed result, so composite responses are accepted here
		// while the SKM implementation rejects them.
		return new ItemScoreDataLocalImpl();
	}
}

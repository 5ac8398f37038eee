/*
 * Scores items through an SKM ItemScoring engine and wraps each ItemScore in ItemScoreDataSKMImpl.
 * The not-scored, not-seen and omitted scores are chosen from the scoring keys alone; the item id
 * is never used. scoreItem passes the response and keys to the engine. An ItemScoringException is
 * rethrown as ItemScoreException; except on the omitted path, it also carries the engine's item
 * score from the exception, so callers can still read an edit code and a score on failure. The map
 * overload always throws.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoring;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;

/**
 * ItemScoring implementation based on SKM engine's ItemScoring module.
 */
public class ItemScoreSKMImpl implements Serializable, ItemScoreIF {

	private static final long serialVersionUID = -2974781634815105168L;
	/**
	 * The engine behind every supported method.
	 */
	private ItemScoring itemScoring;
	
	/** Constructor */
	public ItemScoreSKMImpl(ItemScoring pitemScoring) {
		itemScoring = pitemScoring;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotScoredItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotScoredItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		try {
			// Only the keys are passed; itemId is ignored on all SKM paths.
			ItemScore noscore = itemScoring.getNotScoredItemScore(key);
			return new ItemScoreDataSKMImpl(noscore);
		}
		catch(ItemScoringException ise) {
			// The exception's item score is wrapped without a null check; if it is null, reading
			// the wrapper later throws NullPointerException.
			throw new ItemScoreException(ise, new ItemScoreDataSKMImpl(ise.getItemScore()));
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotSeenItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotSeenItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		try {
			ItemScore noscore = itemScoring.getNotSeenItemScore(key);
			return new ItemScoreDataSKMImpl(noscore);
		}
		catch(ItemScoringException ise) {
			throw new ItemScoreException(ise, new ItemScoreDataSKMImpl(ise.getItemScore()));
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getOmittedItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getOmittedItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		try {
			ItemScore noscore = itemScoring.getOmittedItemScore(key);
			return new ItemScoreDataSKMImpl(noscore);
		}
		catch(ItemScoringException ise) {
			// Unlike the other three engine paths, this exception carries no score data.
			throw new ItemScoreException(ise);
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, org.synorel.skm.itemscoring.ScoringResponse, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF scoreItem(String itemId, ScoringResponse response, ScoringKeys key) throws ItemScoreException {
		try {
			// The engine scores the response against the keys directly; no copying is needed here,
			// unlike the ESKM path.
			ItemScore score = itemScoring.scoreItem(response, key);
			return new ItemScoreDataSKMImpl(score);
		}
		catch(ItemScoringException ise) {
			throw new ItemScoreException(ise, new ItemScoreDataSKMImpl(ise.getItemScore()));
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, java.util.Map)
	 */
	public ItemScoreDataIF scoreItem(String itemId, Map<String, List<String>> response) throws ItemScoreException {
		// Always throws, so only the ESKM implementation scores map (composite) responses.
		throw new ItemScoreException("Composite item scoring is not supported!");
	}
}

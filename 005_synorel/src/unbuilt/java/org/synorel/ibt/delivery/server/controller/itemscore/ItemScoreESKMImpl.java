/*
 * Scores items by delegating to an ESKM ScoreSession kept for the object's lifetime. Each scoring
 * path calls calculateItemScore with the item id, a response list or map, and an edit code or
 * null. The result is wrapped in ItemScoreDataESKMImpl, and any FieldScoringException is rethrown
 * as ItemScoreException. Not-seen items, and omitted items without keys, skip the session and
 * return a NotScoreDataImpl holding only an edit code with score 0.0. The ScoringKeys argument is
 * otherwise unused; only getOmittedItemScore tests it for null.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.ScoreSession;

/**
 * ItemScoring implementation based on ESKM ScoreSession module 
 */
public class ItemScoreESKMImpl implements Serializable, ItemScoreIF {

	private static final long serialVersionUID = -2669796984981679118L;
	/**
	 * The session used by every engine-backed path.
	 */
	private ScoreSession scoreSession;
	
	/** Constructor */
	public ItemScoreESKMImpl(ScoreSession pscoreSession) {
		scoreSession = pscoreSession;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotScoredItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotScoredItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		try {
			// An unscorable item is scored against an empty response with the UNSCORABLE_IN_FIELD
			// edit code, so the keys play no part.
			FieldItemScore itemScore = scoreSession.calculateItemScore(itemId, 
					ScoreSession.EMPTY_RESPONSE, FieldScoringEditCode.UNSCORABLE_IN_FIELD);
			return new ItemScoreDataESKMImpl(itemScore);
		}
		catch(FieldScoringException fse) {
			throw new ItemScoreException(fse);
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getNotSeenItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getNotSeenItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		// No session call is made: the result carries NOT_SEEN's numeric edit code and a score of
		// 0.0.
		return new NotScoreDataImpl(FieldScoringEditCode.NOT_SEEN.getEditCode().value());	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#getOmittedItemScore(java.lang.String, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF getOmittedItemScore(String itemId, ScoringKeys key) throws ItemScoreException {
		// Without keys the omit edit code is returned directly, without an ESKM call
		if(key==null)
			return new NotScoreDataImpl(FieldScoringEditCode.OMIT.getEditCode().value());
		
		// When keys are present, the omitted score comes from the session, using an empty response
		// and the OMIT edit code.
		try {
			FieldItemScore itemScore = scoreSession.calculateItemScore(itemId, 
					ScoreSession.EMPTY_RESPONSE, FieldScoringEditCode.OMIT);
			return new ItemScoreDataESKMImpl(itemScore);
		}
		catch(FieldScoringException fse) {
			throw new ItemScoreException(fse);
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, org.synorel.skm.itemscoring.ScoringResponse, org.synorel.skm.itemscoring.ScoringKeys)
	 */
	public ItemScoreDataIF scoreItem(String itemId, ScoringResponse response, ScoringKeys key) throws ItemScoreException {
		try {
			// Responses are copied by index from 0 to getResponseCount()-1. A zero count gives an
			// empty list, and a null response throws NullPointerException.
			ArrayList<String> resp = new ArrayList<String>();
			for(int ii=0; ii<response.getResponseCount(); ii++) {
				resp.add(response.getResponse(ii));
			}
			
			// Null is passed as the edit code, unlike the unscorable and omitted paths, which pass
			// an explicit one.
			FieldItemScore itemScore = scoreSession.calculateItemScore(itemId, resp, null);
			return new ItemScoreDataESKMImpl(itemScore);
		}
		catch(FieldScoringException fse) {
			throw new ItemScoreException(fse);
		}
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreIF#scoreItem(java.lang.String, java.util.Map)
	 */
	public ItemScoreDataIF scoreItem(String itemId, Map<String, List<String>> response) throws ItemScoreException {
		try {
			// The response map is passed to the session unchanged; the SKM implementation rejects
			// this overload as composite scoring.
			FieldItemScore itemScore = scoreSession.calculateItemScore(itemId, response, null);
			return new ItemScoreDataESKMImpl(itemScore);
		}
		catch(FieldScoringException fse) {
			throw new ItemScoreException(fse);
		}
	}

}

package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;

/**
 * ItemSocreData implementation based on ItemScore object acquired from SKM
 */
public class ItemScoreDataSKMImpl implements Serializable, ItemScoreDataIF {
	
	private static final long serialVersionUID = -5419346698650714611L;
	private ItemScore itemScore;
	
	/** Constructor */
	public ItemScoreDataSKMImpl(ItemScore pitemScore) {
		// The wrapped SKM score is kept as given and read on each call; a null score fails only in
		// the getters.
		itemScore = pitemScore;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getEditCode()
	 */
	public int getEditCode() {
		return itemScore.getEditCode();
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getScore()
	 */
	public double getScore() {
		// Unlike the ESKM wrapper, the SKM score is already a primitive double, so no conversion
		// is needed.
		return itemScore.getScore();
	}
	
}

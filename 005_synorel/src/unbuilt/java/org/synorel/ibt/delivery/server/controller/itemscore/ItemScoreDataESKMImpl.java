/*
 * Adapts an ESKM FieldItemScore to ItemScoreDataIF by forwarding its edit code and converting its
 * score to a double.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;

import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;

/**
 * ItemSocreData implementation based on ItemScore object acquired from ESKM
 */
public class ItemScoreDataESKMImpl implements Serializable, ItemScoreDataIF {
	
	private static final long serialVersionUID = 3546646311452475734L;
	/**
	 * The wrapped score; a null value makes both getters throw NullPointerException.
	 */
	private FieldItemScore itemScore;
	
	/** Constructor */
	public ItemScoreDataESKMImpl(FieldItemScore pitemScore) {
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
		// doubleValue() is called on the returned score object, so a null score throws
		// NullPointerException.
		return itemScore.getScore().doubleValue();
	}
}

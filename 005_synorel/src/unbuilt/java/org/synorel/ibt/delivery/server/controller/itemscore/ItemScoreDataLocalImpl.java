package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;

/**
 * ItemSocreData implementation which represents the standalone itemscoring behavior.
 */
public class ItemScoreDataLocalImpl implements Serializable, ItemScoreDataIF {
	
	private static final long serialVersionUID = 2210574429266571570L;

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getEditCode()
	 */
	public int getEditCode() {
		// The standalone mode has no scoring engine, so it always reports edit code -1 and a score
		// of 0.0.
		return -1;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getScore()
	 */
	public double getScore() {
	
		return 0.0;
	}
}

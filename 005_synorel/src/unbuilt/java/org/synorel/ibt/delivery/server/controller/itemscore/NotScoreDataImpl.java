package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;

/**
 * ItemSocreData implementation which represents not scored behavior.
 */
public class NotScoreDataImpl implements Serializable, ItemScoreDataIF {
	
	private static final long serialVersionUID = 3400784298092877865L;
	private int editCode;

	/** Constructor */
	public NotScoreDataImpl(int editCode) {
		// The edit code is stored as given; the score is always 0.0, whatever the code.
		this.editCode = editCode;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getEditCode()
	 */
	public int getEditCode() {
		return editCode;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF#getScore()
	 */
	public double getScore() {
		return 0.0;
	}
}

package org.synorel.ibt.delivery.server.controller.itemscore;

/**
 * ItemScore interface which provides score and edit code.
 */
public interface ItemScoreDataIF {

	/**
	 *  Returns the Item editCode.
	 * @return The editCode value
	 */
	public int getEditCode();
	
	/**
	 * Gets the score value as double.
	 * @return The score value
	 */
	public double getScore();
}

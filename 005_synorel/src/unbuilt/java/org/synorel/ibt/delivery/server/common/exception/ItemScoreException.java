package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF;

/**
 * This exception is thrown by an item score plugin when scoring an item fails
 * <p>
 * This exception is not a runtime exception so be sure to catch it if calling a method that could throw it. 
 *
 */
public class ItemScoreException extends Exception {

	/**
	 * Checked, so item score plugin callers must handle a scoring failure explicitly.
	 */
	private static final long serialVersionUID = 4758321911260495229L;

	/**
	 * These three constructors are alternatives to the constructors allowing ItemScoreDataIF.
	 * They leave the item score null.
	 */
	
	/**
	 * 
	 * @param message
	 */
	public ItemScoreException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public ItemScoreException(Exception cause) {
		super(cause);
	}

	/**
	 * 
	 * @param message
	 * @param cause
	 */
	public ItemScoreException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * This constructor allows an ItemScoreDataIF
	 * @param message
	 * @param itemScore
	 */
	public ItemScoreException(String message, ItemScoreDataIF itemScore) {
		this(message);
		// The partial score is kept so a caller can still use whatever the plugin produced before
		// failing.
		this.itemScore = itemScore;
	}

	/**
	 * This constructor allows an ItemScoreDataIF
	 * @param cause
	 * @param itemScore
	 */
	public ItemScoreException(Exception cause, ItemScoreDataIF itemScore) {
		this(cause);
		this.itemScore = itemScore;
	}

	/**
	 * This constructor allows an ItemScoreDataIF.
	 * @param message
	 * @param cause
	 * @param itemScore
	 */
	public ItemScoreException(String message, Exception cause, ItemScoreDataIF itemScore) {
		this(message, cause);
		this.itemScore = itemScore;
	}

	/**
	 * This is the field that contains the ItemScoreDataIF
	 */
	private ItemScoreDataIF itemScore;
	
	/**
	 * 
	 * @return ItemScoreDataIF
	 */
	public ItemScoreDataIF getItemScore() {
		// Returns null if no ItemScoreDataIF was supplied at construction.
		return this.itemScore;
	}
	
}

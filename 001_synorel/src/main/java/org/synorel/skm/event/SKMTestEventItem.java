package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * An item event: the item's edit code, score and the choice the candidate made.
 */
public class SKMTestEventItem extends SKMTestEvent {

	private static final long serialVersionUID = 1L;
	private final Integer editCode;
	private final double score;
	private final Integer choice;

	public SKMTestEventItem(String eventId23, Integer editCode, double score, Integer choice) throws SKM90Exception {
		super(eventId23);
		this.editCode = editCode;
		this.score = score;
		this.choice = choice;
	}

	public Integer getEditCode() {
		return editCode;
	}

	public double getScore() {
		return score;
	}

	public Integer getChoice() {
		return choice;
	}
}

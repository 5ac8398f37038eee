package org.synorel.iset.isetdisplayer;

/**
 * An inline stem choice (task 1094): a run of text inside a stem paragraph that the test taker
 * selects by clicking it. It behaves as a passage selection; when the stem belongs to one part
 * of a composite item, the item draw factory gives it the part id so the selection goes to that
 * part's response handler, and its text children get the same part id.
 */
public class CompositePassageDraw extends PassageSelectDraw {

	public CompositePassageDraw() {
		super();
	}
}

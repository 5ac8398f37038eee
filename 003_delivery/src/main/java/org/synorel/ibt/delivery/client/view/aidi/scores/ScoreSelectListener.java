/*
 * Callback through which the score selection panel reports the radio option the user picked.
 */
package org.synorel.ibt.delivery.client.view.aidi.scores;

public interface ScoreSelectListener {
	public void scoresSelectionMade( boolean sendGeneral, boolean sendSubject);
	public void scoresSelectionMade2( boolean sendRecentGeneral, boolean sendAllGeneral);
}

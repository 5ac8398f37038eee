/*
 * Defines a one-method callback that implementers use to receive a long record count.
 */
package org.synorel.ibt.resultscollector.client;

public interface ResultsActivityNotifier {
	public void updateActivityTime(long numOfRecords);
}

package org.synorel.ibt.delivery.common.execute;

/**
 * Collects the messages of an execution.
 */
public interface IFeedback {

	public void addFeedback(String message);
}

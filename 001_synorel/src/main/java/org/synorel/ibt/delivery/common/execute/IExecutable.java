package org.synorel.ibt.delivery.common.execute;

/**
 * Code that can be executed on request, reporting what it did through the feedback.
 */
public interface IExecutable {

	/**
	 * @param feedback collects the messages of the execution
	 * @return the feedback
	 */
	public IFeedback execute(IFeedback feedback);
}

/*
 * Appends two fixed lines to the given feedback, its runtime class name and a marker, and returns
 * that same feedback object.
 */
package org.synorel.ibt.delivery.common.execute;

public class Snippet implements IExecutable {

	public Snippet() {
		super();
	}
	
	public IFeedback execute(IFeedback feedback) {
		
		feedback.addFeedback("Class name : " + this.getClass().getName());
		
		feedback.addFeedback("INSIDE THE SNIPPET ...");
		
		return feedback;
	}
}

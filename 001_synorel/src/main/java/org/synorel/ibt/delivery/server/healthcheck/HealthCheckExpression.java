/*
 * Holds one health-check condition as three fields that are set independently: the raw expression,
 * the same text with actual values filled in, and the boolean outcome. HealthChecker joins the raw
 * and evaluated texts as "input--->evaluated" in alert emails.
 */
package org.synorel.ibt.delivery.server.healthcheck;

/**
 * Bean to hold HealthCheck expression details
 */
public class HealthCheckExpression {

	// not yet evaluated expression
	private String inputExpression = null;

	// evaluated expression with actual values
	private String evaluatedExpression = null;

	// expression Evaluation Result
	private boolean evaluationResult = false;

	public String getInputExpression() {
		return inputExpression;
	}

	public void setInputExpression(String inputExpression) {
		this.inputExpression = inputExpression;
	}

	public String getEvaluatedExpression() {
		return evaluatedExpression;
	}

	public void setEvaluatedExpression(String evaluatedExpression) {
		this.evaluatedExpression = evaluatedExpression;
	}

	/**
	 * Reads false until setEvaluationResult is called.
	 */
	public boolean isEvaluationResult() {
		return evaluationResult;
	}

	public void setEvaluationResult(boolean evaluationResult) {
		this.evaluationResult = evaluationResult;
	}

	@Override
	public String toString() {
		// Null fields print as the text null here.
		return "HealthCheckExpression [inputExpression=" + inputExpression + ", evaluatedExpression=" + evaluatedExpression + ", evaluationResult=" + evaluationResult + "]";
	}
}

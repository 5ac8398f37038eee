package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class ResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private AssessmentResultType assessmentResult;
	private ContextType context;

	public AssessmentResultType getAssessmentResult() {
		return assessmentResult;
	}

	public void setAssessmentResult(AssessmentResultType assessmentResult) {
		this.assessmentResult = assessmentResult;
	}

	public ContextType getContext() {
		return context;
	}

	public void setContext(ContextType context) {
		this.context = context;
	}
}

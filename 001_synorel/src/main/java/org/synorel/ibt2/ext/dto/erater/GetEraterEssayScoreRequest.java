package org.synorel.ibt2.ext.dto.erater;

import java.io.Serializable;

import org.synorel.ibt2.ext.dto.erater.getscorerequest.Request;

/**
 * An e-rater essay score request as it is saved for scoring: the request and its text form.
 */
public class GetEraterEssayScoreRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private Request request;
	private String requestString;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public String getRequestString() {
		return requestString;
	}

	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}
}

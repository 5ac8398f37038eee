package org.synorel.ibt2.ext.dto.erater;

import org.synorel.ibt2.ext.dto.erater.getscorerequest.Request;

import java.io.Serializable;

/**
 * Request of the e-rater essay scoring service.
 */
public class GetEraterEssayScoreRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private Request request;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}

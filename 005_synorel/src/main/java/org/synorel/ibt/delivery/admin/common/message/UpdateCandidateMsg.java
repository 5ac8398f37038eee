/*
 * Carries one STNCandidate as a Serializable asynchronous admin message.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNCandidate;

public class UpdateCandidateMsg extends AsynchMessageBase implements
		Serializable {

	/**
	 * No constructor sets it, so it stays null until setSTNCandidate is called, and myToString
	 * then prints null.
	 */
	private STNCandidate candidate;

	public STNCandidate getSTNCandidate() {
		return candidate;
	}

	public void setSTNCandidate(STNCandidate inCandidate) {
		this.candidate = inCandidate;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tSTNCandidate = ").append(candidate);
		return sb.toString();
	}

}

package org.synorel.ibt.resultscollector.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.CandidateKey;

/**
 * What a results collector reports to the server: the candidates whose results it has uploaded,
 * and its state as text.
 */
public class ApointmentUploadStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private final CandidateKey[] allCandidates;
	private final String statusString;

	public ApointmentUploadStatus(CandidateKey[] allCandidates, String statusString) {
		this.allCandidates = allCandidates;
		this.statusString = statusString;
	}

	public CandidateKey[] getAllCandidates() {
		return allCandidates;
	}

	public String getStatusString() {
		return statusString;
	}
}

package org.synorel.ibt2.ext.eskm.client.response.dto;

import java.io.Serializable;

/**
 * Part of the response of the eSKM essay combined score service.
 */
public class EskmEssayCombinedScoreServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String eskmScore;
	private String result;

	public String getEskmScore() {
		return eskmScore;
	}

	public void setEskmScore(String eskmScore) {
		this.eskmScore = eskmScore;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

package org.synorel.ibt2.ext.eskm.client.response.dto;

import java.io.Serializable;

/**
 * Part of the response of the eSKM essay combined score service.
 */
public class ScoreType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String scoreValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(String scoreValue) {
		this.scoreValue = scoreValue;
	}
}

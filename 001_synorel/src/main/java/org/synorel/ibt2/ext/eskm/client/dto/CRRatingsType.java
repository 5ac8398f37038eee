package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class CRRatingsType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String crScoreInfo;

	public String getCrScoreInfo() {
		return crScoreInfo;
	}

	public void setCrScoreInfo(String crScoreInfo) {
		this.crScoreInfo = crScoreInfo;
	}
}

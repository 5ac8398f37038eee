package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report):
 * the constructed-response score infos of one item.
 */
public class CRRatingsType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CRScoreInfoType> crScoreInfo;

	/** The live list (never null), as in JAXB-generated classes. */
	public List<CRScoreInfoType> getCrScoreInfo() {
		if (crScoreInfo == null) {
			crScoreInfo = new ArrayList<CRScoreInfoType>();
		}
		return crScoreInfo;
	}
}

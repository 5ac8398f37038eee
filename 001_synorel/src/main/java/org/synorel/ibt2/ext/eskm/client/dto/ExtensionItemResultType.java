package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class ExtensionItemResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CRRatingsType> crRatings;

	public List<CRRatingsType> getCrRatings() {
		if (crRatings == null) {
			crRatings = new ArrayList<>();
		}
		return crRatings;
	}

	public void setCrRatings(List<CRRatingsType> crRatings) {
		this.crRatings = crRatings;
	}
}

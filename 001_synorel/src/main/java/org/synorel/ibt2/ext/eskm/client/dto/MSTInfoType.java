package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class MSTInfoType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<AUType> aUs;

	public List<AUType> getAUs() {
		if (aUs == null) {
			aUs = new ArrayList<>();
		}
		return aUs;
	}

	public void setAUs(List<AUType> aUs) {
		this.aUs = aUs;
	}
}

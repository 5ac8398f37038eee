package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class AUType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<AUType.AU> aU;

	public List<AUType.AU> getAU() {
		if (aU == null) {
			aU = new ArrayList<>();
		}
		return aU;
	}

	public void setAU(List<AUType.AU> aU) {
		this.aU = aU;
	}
}

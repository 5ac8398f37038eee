package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class ExtensionSectionResultType implements Serializable {

	private static final long serialVersionUID = 1L;
	private MSTInfoType mstInfo;

	public MSTInfoType getMstInfo() {
		return mstInfo;
	}

	public void setMstInfo(MSTInfoType mstInfo) {
		this.mstInfo = mstInfo;
	}
}

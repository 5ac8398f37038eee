package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * The zipped results file posted to CRDS as an MTOM attachment.
 */
public class CRDSMTOMResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public CRDSMTOMResponse() {
	}

	public CRDSMTOMResponse(byte[] data) {
		this.data = data;
	}

}

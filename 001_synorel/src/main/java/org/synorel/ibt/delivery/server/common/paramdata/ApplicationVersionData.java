package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * One version of the client application: its code, name and the application binary.
 */
public class ApplicationVersionData implements Serializable {
	private static final long serialVersionUID = 511105944449574116L;

	private int versionCode;
	private String versionName;
	private byte[] data;

	public ApplicationVersionData(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}

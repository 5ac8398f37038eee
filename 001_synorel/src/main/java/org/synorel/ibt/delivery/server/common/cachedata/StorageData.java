package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;

/**
 * An object stored in a package file or bucket: its id, type and (possibly compressed) bytes.
 */
public class StorageData implements Serializable {
	private static final long serialVersionUID = 157373478269451862L;

	private String dataId;
	private String type;
	private byte[] byteData;
	private int size;
	private int compressedSize;

	public StorageData(String dataId, String type) {
		this.dataId = dataId;
		this.type = type;
	}

	public String getDataId() {
		return dataId;
	}

	public String getType() {
		return type;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(int compressedSize) {
		this.compressedSize = compressedSize;
	}
}

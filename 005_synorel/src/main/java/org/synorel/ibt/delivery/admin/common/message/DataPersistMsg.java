/*
 * Carries a byte array described as compressed, tagged as PRIMARY_DATA or STATIC_DATA.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

public class DataPersistMsg extends AsynchMessageBase implements Serializable {
	private byte[] compressedData;
	private DATA_TYPE dataType;

	public static enum DATA_TYPE {
		PRIMARY_DATA, STATIC_DATA
	}

	/**
	 * @param data
	 *            compressed payload
	 * @param dType
	 *            type of data
	 */
	public DataPersistMsg(byte[] data, DATA_TYPE dType) {
		compressedData = data;
		dataType = dType;
	}

	public byte[] getCompressedData() {
		return compressedData;
	}

	public DATA_TYPE getDataType() {
		return dataType;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		// Only the array length is printed, not the bytes or the data type. A null array makes
		// this throw NullPointerException. Because equality uses this text, two same-length
		// payloads between the same stations compare equal.
		sb.append("\tcompressed data size is ").append(compressedData.length)
				.append(" bytes");
		return sb.toString();
	}
}

package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;

/**
 * Bytes of a stored object, compressed when compressedSize is above zero; size is the uncompressed size.
 */
public class ByteData implements Serializable {
	private static final long serialVersionUID = 802198644426632729L;

	private byte[] byteData;
	private int size;
	private int compressedSize;

	public ByteData(byte[] byteData, int size, int compressedSize) {
		this.byteData = byteData;
		this.size = size;
		this.compressedSize = compressedSize;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public int getSize() {
		return size;
	}

	public int getCompressedSize() {
		return compressedSize;
	}
}

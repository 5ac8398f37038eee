package org.synorel.ibt2.model;

import java.io.Serializable;

/**
 * A resource an item depends on (image, audio, style sheet): its component id and data.
 */
public class ItemDependencyData implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String compId;
	private final byte[] data;

	public ItemDependencyData(String compId, byte[] data) {
		this.compId = compId;
		this.data = data;
	}

	public String getCompId() {
		return compId;
	}

	public byte[] getData() {
		return data;
	}
}

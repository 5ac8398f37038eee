package org.synorel.ibt2.model;

import java.io.Serializable;

/**
 * A media file (e.g. a spoken response): its format and contents.
 */
public class MediaData implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] mediaContents;
	private String mediaFormat;

	public byte[] getMediaContents() {
		return mediaContents;
	}

	public void setMediaContents(byte[] mediaContents) {
		this.mediaContents = mediaContents;
	}

	public String getMediaFormat() {
		return mediaFormat;
	}

	public void setMediaFormat(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}
}

package org.synorel.ibt.mediaserver.common;

/**
 * The audio formats of uploaded media files, with the file name extension of each.
 */
public enum MediaDataType {
	AUDIO_SPEEX("spx"), AUDIO_VORBIS("ogg"), AUDIO_OPUS("opus"), AUDIO_WEBM("webm");

	private final String extension;

	MediaDataType(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}

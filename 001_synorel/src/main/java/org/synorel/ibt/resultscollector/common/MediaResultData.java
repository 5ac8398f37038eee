package org.synorel.ibt.resultscollector.common;

import org.synorel.ibt.mediaserver.common.MediaDataType;

/**
 * A media file of a test session (e.g. a spoken response) and where it is stored.
 */
public class MediaResultData extends ResultData {

	private static final long serialVersionUID = 1L;
	private final String mediaLocator;
	private final MediaDataType mediaDataType;

	public MediaResultData(String candidateID, String regSysId, String packageCode, String mediaLocator,
			MediaDataType mediaDataType, byte[] content) {
		super(0, candidateID, regSysId, packageCode, content);
		this.mediaLocator = mediaLocator;
		this.mediaDataType = mediaDataType;
	}

	public String getMediaLocator() {
		return mediaLocator;
	}

	public MediaDataType getMediaDataType() {
		return mediaDataType;
	}
}

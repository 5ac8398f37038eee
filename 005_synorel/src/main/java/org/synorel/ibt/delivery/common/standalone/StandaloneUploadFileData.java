package org.synorel.ibt.delivery.common.standalone;

import java.io.Serializable;

/**
 * A file to upload: its name and its content.
 */
public class StandaloneUploadFileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private byte[] content;

	public StandaloneUploadFileData(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getContent() {
		return content;
	}
}

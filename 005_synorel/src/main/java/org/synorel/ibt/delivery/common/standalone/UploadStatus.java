package org.synorel.ibt.delivery.common.standalone;

import java.io.Serializable;

/**
 * The state of the upload of a standalone test's results, as the uploading station writes it
 * to upload_status.xml: the files it has still to upload.
 */
public class UploadStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] pendingFiles = new String[0];

	public String[] getPendingFiles() {
		return pendingFiles;
	}

	public void setPendingFiles(String[] pendingFiles) {
		this.pendingFiles = pendingFiles;
	}
}

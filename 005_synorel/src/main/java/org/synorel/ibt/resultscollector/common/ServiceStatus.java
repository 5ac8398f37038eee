package org.synorel.ibt.resultscollector.common;

import java.io.Serializable;

/**
 * The state of a results collector: whether it may upload and how much it still holds.
 */
public class ServiceStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private final boolean uploadAllowed;
	private final int pendingCount;

	public ServiceStatus(boolean uploadAllowed, int pendingCount) {
		this.uploadAllowed = uploadAllowed;
		this.pendingCount = pendingCount;
	}

	public boolean isUploadAllowed() {
		return uploadAllowed;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	@Override
	public String toString() {
		return "uploadAllowed=" + uploadAllowed + ", pending=" + pendingCount;
	}
}

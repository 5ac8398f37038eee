package org.synorel.ibt.mediaserver.common;

import org.synorel.ibt.cf.common.CFAppException;

/**
 * The media upload service refused or failed a request; it reaches the client as the
 * application exception of the CF request.
 */
public class MediaUploadException extends CFAppException {

	private static final long serialVersionUID = 1L;

	public MediaUploadException(String message) {
		super(message);
	}

	public MediaUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}

package org.synorel.ibt.delivery.localserver.model;

import java.io.Serializable;

/**
 * A time-limited (presigned) URL of a package content file in S3 or the cloud.
 */
public class S3PresignedUrlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public S3PresignedUrlInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

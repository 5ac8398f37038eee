package org.synorel.ibt.mediaserver.common;

import java.io.IOException;

/**
 * The media upload service: a session is set up for one media file, then its data is uploaded
 * in fragments (see CFDataUploadClient).
 */
public interface MediaUploadService {

	/**
	 * Sets up the upload of one media file.
	 *
	 * @param locator where the media file is stored
	 * @param mediaType its format
	 * @return the locator
	 */
	Object setup(String locator, MediaDataType mediaType) throws MediaUploadException, IOException;
}

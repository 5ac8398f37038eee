package org.synorel.ibt.mediaserver.client;

import java.io.IOException;
import java.io.OutputStream;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadEventListener;
import org.synorel.ibt.cf.client.service.upload.CFDataUploadStatus;

public interface MediaUploadClient {
	/**
	 * This method is called by the MediaUploadService providing a "key" to be used to lookup the
	 * upload at a later time.
	 * @return uploadLocator object - something that can be used to locate (on a FileProvider object)
	 * @throws IOException if an exception occurs getting the locator
	 */
	public Object getMediaLocator() throws IOException;

	/**
	 * This method returns the stream that data will be written to and sent.
	 * The stream is buffered by the MediaUploadService. 
	 * 
	 * @return output stream that can be used to send data to the upload service
	 * @throws IOException Throws an IOException if an error occurs retrieving the stream
	 */
	public OutputStream getUploadStream() throws IOException;

	/**
	 * This method returns the status of the upload client
	 */
	public abstract CFDataUploadStatus getStatus();

	public void addUploadEventListener(CFDataUploadEventListener cfDataUploadEventListener);
}

package org.synorel.ibt.cf.server.service.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.common.service.upload.CFDataUploadService;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;

/**
 * iBT CF to process upload.
 * 
 */
public class CFDataUploadServer extends CFServiceServerBase implements CFDataUploadService {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Set by the first appendData or uploadClose call; from then on setBufferingData throws.
	 */
	private boolean started;

	private boolean uploadClosed;
	
	private boolean bufferingData = true;

	/**
	 * Append a fragment of data to existing data.
	 * 
	 * @param ba
	 *                   data to be appended.
	 */
	public void appendData(byte[] ba) throws CFDataUploadException{
		// Set even when the call then fails because the upload is already closed.
		started = true;
		if (uploadClosed)
			throw new CFDataUploadException("Upload instance already closed");
		try {
			// The fragment is buffered before processFragment runs, so it stays in the buffer even
			// if processFragment throws.
			if (isBufferingData()) {
				buffer.write(ba);
			}
			processFragment(ba);
		} catch (IOException e) {
			throw new CFDataUploadException("Failed to append data" + e, e);
		}
	}

	public void uploadClose() throws CFDataUploadException {
		started = true;
		// Repeated closes return here, so processCompleted runs at most once, even if it threw the
		// first time.
		if (uploadClosed)
			return;
		byte[] result = null;
		try {
			if (isBufferingData()) {
				// Closing a ByteArrayOutputStream has no effect; toByteArray still works
				// afterwards.
				buffer.close();
			}
			uploadClosed = true;
		} catch (IOException e) {
			throw new CFDataUploadException("Failed to get complete data" + e, e);
		}
		// With buffering off, processCompleted receives null.
		if (isBufferingData()) {
			 result =  buffer.toByteArray();
		}

		processCompleted(result);
	}

	/**
	 * Called when every data fragment is received.
	 * 
	 * @param ba
	 *                   data is just received.
	 * @exception CFDataUploadException
	 *                       failed to process data.
	 */
	protected void processFragment(byte[] ba) throws CFDataUploadException {
	}

	/**
	 * Called when all data is received provided there is no exception. This call
	 * is only made once the upload is closed.
	 * 
	 * @param ba
	 *                   all data segment received, or null if data is not buffered.
	 * @exception CFDataUploadException
	 *                       failed to process all data.
	 */
	protected void processCompleted(byte[] ba) throws CFDataUploadException {
	}

	/**
	 * Indicate whether the raw data is stored in a buffer.
	 * 
	 * @return whether raw data is buffered. By default it is true.
	 */
	protected boolean isBufferingData() {
		return bufferingData;
	}	
	
	/**
	 * Indicate whether the raw data will be stored in a buffer.
	 * This must be set before any data is sent
	 * @param bufferingData whether raw data is buffered. By default it is true.
	 * @throws RuntimeException indicating data already sent.
	 */
	protected void setBufferingData(boolean bufferingData) {
		// The buffer mode cannot change after any data or close call.
		if (started) {
			throw new RuntimeException("This server flag must be set before data was sent");
		}
		this.bufferingData = bufferingData;
		if (this.bufferingData) {
			if (buffer == null) {
				buffer = new ByteArrayOutputStream();		
			}
		} else {
			// Drops the buffer so nothing is kept. Turning buffering back on before start creates
			// a fresh one.
			buffer = null;
		}
	}
}

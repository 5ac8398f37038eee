package org.synorel.ibt.mediaserver.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadEventListener;
import org.synorel.ibt.cf.client.service.upload.CFDataUploadStatus;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One media upload managed by a {@link MediaUploadManager}. The writer writes to a buffered
 * stream at its own pace; when the manager initializes the session, it connects to the media
 * server at the given URL, sets the upload up under the media locator, and the buffered data is
 * sent on. Listeners follow the status of the upload; the manager watches it and ends the other
 * uploads when one fails.
 */
class MediaUploadSession implements MediaUploadClient, CFDataUploadEventListener {

	private static final Logger logger = LoggerFactory.getLogger(MediaUploadSession.class);

	private final String url;
	private final long timestamp;
	private final String projectId;
	private final String keyName;
	private final String phase;
	private final MediaDataType dataType;

	private final MediaUploadBufferedOutputStream buffer = new MediaUploadBufferedOutputStream();
	private final Vector<CFDataUploadEventListener> listeners = new Vector<CFDataUploadEventListener>();
	private MediaUploadServiceClient serviceClient;
	private volatile CFDataUploadStatus status = CFDataUploadStatus.INITALIZING;

	MediaUploadSession(String url, long timestamp, String projectId, String keyName, String phase,
			MediaDataType dataType, MediaUploadManager manager) {
		this.url = url;
		this.timestamp = timestamp;
		this.projectId = projectId;
		this.keyName = keyName;
		this.phase = phase;
		this.dataType = dataType;
	}

	public Object getMediaLocator() throws IOException {
		return MediaUploadManager.genereateMediaLocator(timestamp, projectId, keyName, phase, dataType);
	}

	public OutputStream getUploadStream() throws IOException {
		return buffer;
	}

	public CFDataUploadStatus getStatus() {
		return status;
	}

	CFDataUploadStatus getUploadStatus() {
		return status;
	}

	public void addUploadEventListener(CFDataUploadEventListener listener) {
		listeners.add(listener);
		listener.statusUpdated(status, null);
	}

	/**
	 * Connects to the media server and starts sending the buffered data.
	 */
	synchronized void initialize() {
		if (!CFDataUploadStatus.INITALIZING.equals(status)) {
			return;
		}
		try {
			logger.info("Initializing media upload {} to {}", getMediaLocator(), url);
			serviceClient = new MediaUploadServiceClient(url);
			serviceClient.setup((String) getMediaLocator(), dataType);
			setStatus(CFDataUploadStatus.READY);
			serviceClient.addUploadEventListener(this);
			serviceClient.startSending();
			buffer.setTargetStream(serviceClient.getUploadStream());
		} catch (Exception e) {
			logger.error("Failed to initialize media upload to " + url, e);
			fail(new IOException("Failed to initialize media upload: " + e, e));
		}
	}

	/**
	 * Stops the upload because the manager shuts down.
	 */
	void terminate() {
		logger.info("Terminating media upload {}", this);
		buffer.shutdown();
		if (serviceClient != null) {
			serviceClient.shutdown();
		}
		if (!CFDataUploadStatus.DATA_SEND_COMPLETE.equals(status)) {
			setStatus(CFDataUploadStatus.DATA_SEND_INTERUPTED);
		}
	}

	/**
	 * Ends the upload with the given failure.
	 */
	void fail(IOException failure) {
		logger.warn("Media upload {} failed: {}", this, failure.getMessage());
		buffer.setSendFailed(failure);
		buffer.shutdown();
		if (serviceClient != null) {
			serviceClient.shutdown();
		}
		setStatus(CFDataUploadStatus.DATA_SEND_ERROR);
	}

	/**
	 * Status of the connection to the media server; its initial status is not passed on.
	 */
	public void statusUpdated(CFDataUploadStatus newStatus, Throwable e) {
		if (!CFDataUploadStatus.INITALIZING.equals(newStatus)) {
			setStatus(newStatus);
		}
	}

	public void dataSent(int sentBytes, int unsentBytes) {
		synchronized (listeners) {
			for (CFDataUploadEventListener listener : listeners) {
				listener.dataSent(sentBytes, unsentBytes);
			}
		}
	}

	private void setStatus(CFDataUploadStatus newStatus) {
		status = newStatus;
		synchronized (listeners) {
			for (CFDataUploadEventListener listener : listeners) {
				listener.statusUpdated(newStatus, null);
			}
		}
	}

	@Override
	public String toString() {
		return "MediaUploadSession[" + phase + "-" + projectId + "-" + keyName + ", status=" + status + "]";
	}
}

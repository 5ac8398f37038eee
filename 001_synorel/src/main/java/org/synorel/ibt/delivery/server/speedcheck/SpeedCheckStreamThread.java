/*
 * Counts bytes read one at a time from a stream on its own thread until end of stream, an abort or
 * an IOException. completed becomes true only when end of stream is reached without an abort.
 * Callers start the thread, join it with a timeout, call abort if it is not completed, and then
 * read the count.
 */
package org.synorel.ibt.delivery.server.speedcheck;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedCheckStreamThread extends Thread {
	private static final Logger LOG = LoggerFactory
			.getLogger(SpeedCheckStreamThread.class);

	private boolean abort = false;

	private int bytesReceived = 0;

	private InputStream is;

	private boolean completed = false;

	public SpeedCheckStreamThread(InputStream is) {
		this.is = is;
	}

	@Override
	public void run() {
		try {
			while (!isAbort() && is.read() != -1) {
				bytesReceived++;
			}
			if (!isAbort()) {
				completed = true;
			}
		} catch (IOException e) {
			LOG.info("error happens while receiving bytes for speed check", e);
		}
	}

	public boolean isAbort() {
		return abort;
	}

	public void abort() {
		abort = true;
		LOG.info("speed check is is aborted because internet is slow.");
	}

	public int getBytesReceived() {
		return bytesReceived;
	}

	public boolean isCompleted() {
		return completed;
	}
}

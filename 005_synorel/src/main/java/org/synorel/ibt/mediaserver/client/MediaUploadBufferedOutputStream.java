package org.synorel.ibt.mediaserver.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.synorel.util.classutil.StackTraceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This OutputStream implementation allows a client to write to the MediaUploadStream at
 * it's own pace, while this class sends the data at a pace that the stream is
 * able to handle.
 */
public class MediaUploadBufferedOutputStream extends OutputStream {
	private static final Logger logger = LoggerFactory.getLogger(MediaUploadBufferedOutputStream.class);
	/**
	 * Full buffers are queued whole, so each chunk handed to the target stream is exactly this
	 * size; only the last chunk from finishStream may be shorter.
	 */
	private static int BUFFER_SIZE = 4000;

	private byte[] buffer;
	private int count;
	/**
	 * Shared with the sender thread; every add, remove, wait and notify on it happens while
	 * holding its monitor.
	 */
	private final ArrayList<byte[]> pendingBuffers = new ArrayList<byte[]>();
	private IOException sendFailure ;
	private boolean closed ;
	private boolean dataTransferComplete;
	private Thread senderThread;
	private boolean closeSynchronously = true;
	private OutputStream targetStream;
	private static int instanceCounter;
	private int instanceId;

	// for debugging purposes. To make sure we are not dropping data
	private long bytesReceived; 
	
	long getBytesReceived() {
		return bytesReceived;
	}

	long getBytesSent() {
		return bytesSent;
	}

	private long bytesSent;
	
	/**
	 * Creates a buffered output stream to accumulate bytes.
	 */
	protected MediaUploadBufferedOutputStream() {
		init();
		buffer = new byte[BUFFER_SIZE];
		count = 0;
		// The id only labels thread names; the static counter is incremented without a lock.
		instanceId = instanceCounter++;
	}

	/**
	 * @param closeSynchronously if true, the close method will wait until the stream has
	 *                        been closed. Otherwise the stream will be close asynchronously 
	 *                        in a different thread.
	 */
	protected void setCloseSynchronously(boolean closeSynchronously) {
		this.closeSynchronously = closeSynchronously;
		
	}

	private void init(){
		
	}
	
	/**
	 * This should be called if the MediaUploadService is no longer available to process the upload.
	 * This will terminate this stream.
	 */
	public void shutdown(){
		// Set before notifying so a sender woken from wait sees the failure and leaves its loop.
		sendFailure = new IOException("The data upload stream was shutdown!");
		synchronized (pendingBuffers) {
			pendingBuffers.notifyAll();
		} 
	}

	/**
	 * Starts the sender thread if it is not already running
	 * @return true if started because it was not already running
	 */
	protected boolean startSenderThread() {
		// Returns early while a sender is alive, so at most one sender drains the queue at a time.
		if ((senderThread !=null) &&  senderThread.isAlive()) {
			return false;
		}
		synchronized (this) {
			senderThread = new Thread(new SenderRunnable());
			senderThread.start();
			// Wakes waitForSenderThread, which polls on this object's monitor until senderThread
			// is set.
			this.notifyAll();
		}
		return true;
	}

	/**
	 * Writes the specified byte to this buffered output stream.
	 * 
	 * @param b  the byte to be written.
	 * @exception IOException  if an I/O error occurs. In particular,
	 *             an <code>IOException</code> may be thrown if the 
	 *             output stream has been closed.
	 */
	@Override
	public synchronized void write(int b) throws IOException {
		if (closed) {
			throw new IOException("Stream is already closed.");
		}
		if (sendFailure != null) {
			throw sendFailure;
		}
		bytesReceived++ ;
		// Safe because queueFullBuffer runs after every byte, so count is always below BUFFER_SIZE
		// on entry.
		buffer[count] = (byte) b;
		count++;
		queueFullBuffer();
	}
	
 
	/**
	 * Flushes this buffered output stream and closes it. 
	 */
	@Override
	public synchronized void close() throws IOException {
		// A recorded send failure is reported on close even when the stream is already closed.
		if (sendFailure != null) {
			throw sendFailure;
		}
		if (closed) {
			return;
		}
		if (closeSynchronously) {
			finishStream();
		}
	 	else {
			// This will close the stream asynchronously
			new Thread(){
				public void run() {
					Thread.currentThread().setName("MediaUploadBufferCloseThread-"+instanceId);
					try {
						finishStream();
					} catch (IOException e) {
						logger.error("Failed to close buffer stream:\n",e);
						if (sendFailure==null) {
							sendFailure = e;
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Order matters: the partial buffer is queued and closed is set under the same lock the sender
	 * waits on, so the sender drains every queued chunk before it exits on an empty queue.
	 */
	void finishStream() throws IOException {
		// flush the remaining bytes...
		synchronized (pendingBuffers) {
			if (count > 0) {
				// Only the first count bytes are copied, so the final chunk never carries stale
				// bytes, e.g. count 1500 sends a 1500-byte array.
				byte[] lastBuffer = new byte[count];
				System.arraycopy(buffer, 0, lastBuffer, 0, count);
				pendingBuffers.add(lastBuffer);
			}
			closed = true;
			pendingBuffers.notifyAll();
		}
		try {
			// Blocks until setTargetStream has started the sender; without a target stream close
			// waits here indefinitely.
			waitForSenderThread();
			senderThread.join();
			targetStream.close();

			dataTransferComplete = true;
			// Counts differ when the sender stopped early on a failure or shutdown with chunks
			// still queued.
			if (bytesReceived != bytesSent){
				logger.error("MediaUpload appears to have dropped data. Received: {}. Sent: {}.",
						bytesReceived,bytesSent);
			}
		} catch (InterruptedException e) {
			throw new IOException("InterruptedException attempting to close the stream.");
		}
	}

	private void waitForSenderThread() {
		while (senderThread == null){
			synchronized (this) {
				try {
					// The one-second timeout rechecks senderThread even if a notify came before
					// this wait began.
					wait(1000);
				} catch (InterruptedException e) {
					logger.warn("Wait interrupted. Ignoring:\n",e);
				}
			}
		}
	}
	
	/**
	 * This runs and sends the buffered bytes to the target Stream
	 *
	 */
	class SenderRunnable  implements Runnable{
		@Override
		public void run() {
			String originalName = Thread.currentThread().getName();
			Thread.currentThread().setName("MediaUploadBufferedSenderThread-"+instanceId);
			try {
				while ((sendFailure==null)) {
				
					// The size is read without the lock; the wait after it is released by the
					// notify from queueFullBuffer, finishStream or shutdown.
					if (pendingBuffers.size() == 0) {
						if (closed) {
							logger.debug("No more data and stream closed.");
							return;
						}
						try {
							synchronized (pendingBuffers) {
								logger.debug("Waiting for more data in send buffer...");
								if (pendingBuffers.size() == 0 && !closed && sendFailure == null) {
									pendingBuffers.wait();
								}
								logger.debug("Waiting done.");
								// Loops back to recheck the failure, the queue and the closed flag
								// after every wakeup.
								continue;
							}
						} catch (InterruptedException e) {
							logger.warn("Ignoring InterruptedException:\n",e);
						}
					}
			
					if (pendingBuffers.size() > 0) {
						byte[] buf;
						synchronized (pendingBuffers) {
							buf = pendingBuffers.remove(0);
						}
						try {
							// Counted before the write, so a chunk whose write throws is still
							// counted as sent.
							bytesSent += buf.length;
							logger.debug("writing "+buf.length +" bytes to target stream...");
							targetStream.write(buf);
							logger.debug("writing done.");
						} catch (IOException e) {
							logger.error("Failed to send data:\n",e);
							if (sendFailure == null){
								// The first failure is kept; later ones do not overwrite it.
								sendFailure = new IOException("Failed to send data:"+StackTraceUtil.getStackTrace(e));
							}
							return;
						}
					}
				}
			}
			finally {
				Thread.currentThread().setName(originalName);
				logger.debug("sender exit.");
			}
		}
	}

	protected void setSendFailed(IOException iOException) {
		logger.error("setSendFailed:\n"+iOException);
		this.sendFailure= iOException;
	}

	public boolean isDataTransferComplete() {
		return dataTransferComplete;
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if  (closed) {
			throw new IOException("Stream is already closed.");
		}
	
		if  (sendFailure != null) {
			throw sendFailure;
		}
		// The whole length is counted up front, before any bytes are copied.
		bytesReceived += len;
		int avail , tocopy ;
		int remaining = len ;
		int offset = off ;
		while (remaining>0) {
			// Each pass fills at most what remains of the current buffer, e.g. count 3500 and len
			// 1200 copies 500, queues the full buffer, then copies 700 into a new one.
			avail = BUFFER_SIZE - count ;
			tocopy = Math.min(remaining, avail);
			System.arraycopy(b, offset, buffer, count, tocopy);
			count+=tocopy;
			offset+=tocopy;
			remaining-=tocopy;
			queueFullBuffer();
		}
	}

	private void queueFullBuffer() {
		if (count == BUFFER_SIZE) {
			synchronized(pendingBuffers){
				// The array itself is queued, so a new buffer must be allocated below before any
				// further write touches it.
				pendingBuffers.add(buffer);
				pendingBuffers.notifyAll();
			}
			buffer = new byte[BUFFER_SIZE];
			count = 0;
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void setTargetStream(OutputStream target) {
		logger.debug("setTargetStream:start");
		this.targetStream = target;
		// A target stream must be set before data can leave the queue; the sender is started here.
		startSenderThread();
		logger.debug("setTargetStream:end");
	}
}

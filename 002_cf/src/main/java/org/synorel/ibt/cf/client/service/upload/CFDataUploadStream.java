/*
 * Buffers written bytes into fixed-size packets and hands full packets to a background sender
 * thread that uploads each through the client. Writers fill the buffer; when it reaches packetSize
 * it is queued on pending and the sender is woken, which removes chunks in order, calls
 * appendDataImpl and updates counts. The first failure is kept in sendError and rethrown by later
 * writes and close. Closing queues the partial buffer, waits for the sender to drain, then makes
 * the remote close and reports DATA_SEND_COMPLETE.
 */
package org.synorel.ibt.cf.client.service.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.util.classutil.StackTraceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFDataUploadStream extends OutputStream {
	private static Logger LOG = LoggerFactory.getLogger(CFDataUploadStream.class);
	/**
	 * Static, so one value read from a system property serves every stream.
	 */
	private static int packetSize;

	private CFDataUploadClient client;
	
	private byte[]buffer;
	
	private int bufferPos;
	
	/**
	 * Counts bytes written but not yet uploaded, including the partly filled buffer.
	 */
	private int unsentBytes;

	private int sentBytes;
	
	/**
	 * Full packets waiting for the sender, oldest first; also the monitor the sender waits on.
	 */
	private ArrayList<byte[]> pending = new ArrayList<byte[]>();
	
	/**
	 * Once set, the sender loop stops and writes and close throw it.
	 */
	private IOException sendError;
	
	private boolean closed;
	
	private boolean transferComplete;
	
	private Thread senderThread;
	
	private boolean waitOnClose = true;
	
	private static int instanceCounter;
	private static int streamId;
	
	protected CFDataUploadStream(CFDataUploadClient client){
		readPacketSize();
		buffer = new byte[packetSize];
		bufferPos = 0;
		this.client = client;
		streamId = instanceCounter++;
	}
	
	protected void setWaitOnClose(boolean waitOnClose){
		this.waitOnClose = waitOnClose;
	}
	
	private void readPacketSize(){
		
		// Only the first stream reads the property; a non-numeric value falls back to 8000, and
		// "4096" would give 4096-byte packets to every stream.
		if(packetSize == 0){
			try{
				packetSize = Integer.parseInt(System.getProperty("ibt.mediaserver.client.packet.size", "8000"));
			}
			catch(NumberFormatException e){
				packetSize = 8000;//use 8000 bytes by default
			}
			LOG.debug("media upload packet size = "+packetSize);
		}
	}
	
	public void shutdown(){
		
		if(!closed){
			
			// Recorded without a DATA_SEND_ERROR notice so listeners see DATA_SEND_INTERUPTED; the
			// notify wakes the sender to see the error and exit.
			setSendFailed(new IOException("The data upload stream was shutdown!"), false);
			synchronized (pending) {
				pending.notifyAll();
			}
			client.statusUpdated(CFDataUploadStatus.DATA_SEND_INTERUPTED, sendError);
		}
	}
	
	protected boolean startSending(){
		
		// A finished thread can be replaced by a new one.
		if(senderThread != null && senderThread.isAlive()){
			return false;
		}
		
		synchronized (this) {
			LOG.info("CFDataUploadStream:starting sender thread...");
			senderThread = new Thread(new SenderTask());
			senderThread.start();
			client.statusUpdated(CFDataUploadStatus.SENDING_DATA, null);
			// Wakes a close already blocked in waitForSenderThread.
			notifyAll();
		}

		return true;
	}

	@Override
	public synchronized void write(int value) throws IOException {
		if(closed){
			throw new IOException("Stream is already closed.");
		}
		checkSendFailed();
		
		buffer[bufferPos] = (byte) value;
		bufferPos++;
		unsentBytes++;
		
		if(bufferPos == packetSize){
			
			synchronized (pending) {
				pending.add(buffer);
				pending.notifyAll();
			}
			
			// A fresh array is needed because the queued one now belongs to the sender thread.
			buffer = new byte[packetSize];
			bufferPos = 0;
		}
		notifyCountsWritten();
	}
	
	/**
	 * 
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] data) throws IOException{
		write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException {
		if(closed){
			throw new IOException("Stream is already closed.");
		}
		checkSendFailed();

		int remaining = length;
		int pos = offset;
		while(remaining > 0){
			// Copies in pieces that never overflow the buffer: with packetSize 8000, bufferPos
			// 7000 and length 2500, 1000 bytes fill and queue the buffer, then 1500 start the next
			// one.
			int min = Math.min(remaining, packetSize - bufferPos);
			System.arraycopy(data, pos, buffer, bufferPos, min);
			bufferPos += min;
			unsentBytes += min;
			
			pos += min;
			remaining -= min;
			
			if(bufferPos == packetSize){
				
				synchronized (pending) {
					pending.add(buffer);
					pending.notifyAll();
				}
				
				buffer = new byte[packetSize];
				bufferPos = 0;
			}
			notifyCountsWritten();
		}
	}
	
	@Override
	public synchronized void close() throws IOException {
		// A recorded failure is thrown even on a repeated close.
		checkSendFailed();
		if(closed) return;
		if(waitOnClose){
			performClose();
		}
		else{
			
			// Failures here are only recorded and logged, surfacing on later checkSendFailed
			// calls.
			new Thread(){
				
				@Override
				public void run() {
					try{
						performClose();
					}
					catch(IOException e){
						setSendFailed(e);
						LOG.warn("Error closing upload data stream:"+sendError);
					}
				}
				
			}.start();
		}
	}

	void performClose() throws IOException{
		
		synchronized (pending) {
			//add any left over data
			if(bufferPos > 0){
				// Trimmed to the filled length, so 3 leftover bytes become a 3-byte final chunk.
				byte[] chunk = new byte[bufferPos];
				System.arraycopy(buffer, 0, chunk, 0, bufferPos);
				pending.add(chunk);
			}
			// Set inside the pending lock so the sender, finding pending empty and closed, exits.
			closed = true;
			pending.notifyAll();
		}
		
		//wait for the sender thread to finish 
		try{
			// A close before startSending blocks here until a sender thread exists.
			waitForSenderThread();
			while (senderThread.isAlive()){
				synchronized (pending) {
					pending.notifyAll();
				}
				// Repeated notify and timed join wake a sender parked in wait so it rechecks
				// closed.
				senderThread.join(1000); //check every 1 second for termination condition
			}
		}
		catch(Exception e){
			LOG.error("MediaUploadStream.performClose failed:"+StackTraceUtil.getStackTrace(e));
			IOException e1 = new IOException("MediaUploadStream.performClose failed:"+StackTraceUtil.getStackTrace(e));
			setSendFailed(e1);
			throw e1;
		}
		
		// Errors recorded while draining stop the close before the remote uploadClose.
		checkSendFailed();
		
		//finalize the upload process
		try{
			//notify CF via remote invocation.
			client.uploadCloseImpl();
			
			//Update the state of the data transfer completion.
			transferComplete = true;
			client.statusUpdated(CFDataUploadStatus.DATA_SEND_COMPLETE, null);
		}
		catch(Exception e){
			LOG.error("MediaUploadStream.performClose failed:"+StackTraceUtil.getStackTrace(e));
			IOException e1 = new IOException("MediaUploadStream.performClose failed:"+StackTraceUtil.getStackTrace(e));
			setSendFailed(e1);
			throw e1;
		}
	}
	
	private void waitForSenderThread(){
		
		//wait for the sender thread to be created!
		while (senderThread == null){
			synchronized (this) {
				try {
					// Polls every second; startSending's notifyAll wakes it sooner.
					wait(1000);
				} catch (InterruptedException e) {
					LOG.warn("Wait interrupted. Ignoring.", e);
				}
			}
		}
	}
	
	class SenderTask implements Runnable{

		@Override
		public void run() {

			Thread.currentThread().setName("CFDataUploadSenderThread"+streamId);
			// Ends on the first error, or when pending is empty and the stream is closed.
			while(sendError == null){

				//wait for incoming pending chunks:
				if(pending.size() == 0){
					if(closed){
						break;
					}
					try{
						synchronized(pending){
							// shutdown may have recorded its error and notified before this lock.
							if(sendError == null){
								pending.wait();
							}
							// Rechecks both sendError and pending after waking.
							continue;
						}
					}
					catch (InterruptedException e) {
					}
				}

				byte[] chunk;
				synchronized (pending) {
					// Oldest chunk first, so bytes arrive in write order.
					chunk = pending.remove(0);
				}
				try{
					client.appendDataImpl(chunk);
					// Counts move only after a successful append.
					sentBytes+= chunk.length;
					unsentBytes -= chunk.length;
					notifyCountsSent();
				}
				catch (CFDataUploadException e) {
					LOG.error("Send data failed:"+e, e);
					setSendFailed(new IOException("Failed to send data:"+StackTraceUtil.getStackTrace(e)));
					break;
				}
				catch(Exception e){

					LOG.error("Send data failed:"+e, e);
					// Converted so sendError stays an IOException.
					if(!(e instanceof IOException)){
						e = new IOException("Exception while sending "+e.toString());
					}

					setSendFailed((IOException) e);
					break;
				}
			}
		}

	}

	/**
	 * changes the error state and, if requested, notifies listeners.
	 * @param error
	 */
	protected void setSendFailed(IOException error, boolean notify){
	
		// Only the first error is kept, so DATA_SEND_ERROR is reported at most once.
		if(sendError == null){
			sendError = error;
			if(notify){
				client.statusUpdated(CFDataUploadStatus.DATA_SEND_ERROR, sendError);
			}
		}
	}
	
	protected void setSendFailed(IOException e){
		setSendFailed(e, true);
	}

	/**
	 * check for, and throw any errors underlying this stream
	 * @throws IOException
	 */
	protected void checkSendFailed() throws IOException{
		if(sendError != null){
			// The same IOException instance is thrown on every check.
			throw sendError;
		}
	}
	
	public boolean isDataTransferComplete(){
		return transferComplete;
	}

	private void notifyCountsSent(){
		
		// Called after each uploaded chunk.
		client.bytesCountUpdated(sentBytes, unsentBytes);
		
	}

	private void notifyCountsWritten(){
		
		// Called after each buffered write step.
		client.bytesCountUpdated(sentBytes, unsentBytes);
		
	}

}

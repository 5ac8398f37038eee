/*
 * Uploads a byte stream to a remote service through a lazily created CFDataUploadStream: callers
 * write to getUploadStream, and the stream's sender thread passes each chunk to appendDataImpl,
 * which sends a remote "appendData" request through makeRequest. The stream reports status and
 * byte counts back through statusUpdated and bytesCountUpdated, which fan them out to registered
 * listeners. Nothing leaves until startSending runs, and uploadClose closes the stream before the
 * single remote "uploadClose" request.
 */
package org.synorel.ibt.cf.client.service.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.common.service.upload.CFDataUploadService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client to upload data to the CFDataUploadService.
 * Data is buffered in an upload stream and sent to the service by remote requests.
 */

public class CFDataUploadClient extends CFServiceClientBase implements CFDataUploadService{
	
	private static Logger LOG = LoggerFactory.getLogger(CFDataUploadClient.class);

	
    private CFDataUploadStream uploadStream;
    private Vector<CFDataUploadEventListener> listeners = new Vector<CFDataUploadEventListener>();
    private CFDataUploadStatus status = CFDataUploadStatus.INITALIZING;
    
    
    private boolean closed;
    
    protected CFDataUploadClient(String url) throws IOException{
    	super(url);
    }
    
	/* (non-Javadoc)
	 * @see org.synorel.ibt.cf.common.service.upload.CFDataUploadService#appendData(byte[])
	 */
	public void appendData(byte[] data) throws CFDataUploadException,IOException{
		// Callers cannot append directly; chunks reach the remote side through appendDataImpl,
		// called from the stream's sender thread.
		throw new CFDataUploadException("Internal method and should not be invoked");
	}
	
	protected void appendDataImpl(byte [] data) throws CFDataUploadException, IOException{
    	callRemote("appendData", new Object[]{data});
	}
    
    /**
     * A CFDataUploadException thrown directly or as the immediate cause is rethrown as itself,
     * checked before IOException, so an IOException wrapping one surfaces as the upload exception;
     * anything else is wrapped.
     */
    private void callRemote(String method, Object[]args) throws CFDataUploadException,IOException{
		try{
			makeRequest(method, args);
		}
		catch(Exception e){
			if(e instanceof CFDataUploadException)
				throw (CFDataUploadException) e;
			if(e.getCause() != null && e.getCause() instanceof CFDataUploadException)
				throw (CFDataUploadException) e.getCause();
			if(e instanceof IOException)
				throw (IOException) e;
			throw new CFDataUploadException("Failed to make remote request:"+e, e);
		}
    }
    
	/* (non-Javadoc)
	 * @see org.synorel.ibt.cf.common.service.upload.CFDataUploadService#uploadClose()
	 */
	public void uploadClose() throws CFDataUploadException,IOException{
		
		//flush and close the stream first; without waitOnClose the stream ends the remote upload
		//itself once its queued data is sent
		
		getUploadStream().close();
		// With waitOnClose true, performClose has already called uploadCloseImpl and the closed
		// flag stops a second request; with it false, close returns at once and the background
		// close does the remote call.
		if(((CFDataUploadStream) getUploadStream()).isDataTransferComplete())
			uploadCloseImpl();
	}
	

	protected void uploadCloseImpl() throws CFDataUploadException, IOException{
		
		if(!closed){
			// Set before the request, so a failing uploadClose is not attempted again.
			closed = true;
	    	callRemote("uploadClose", new Object[]{});
		}
	}
	
	public OutputStream getUploadStream(){
		// setWaitOnClose, startSending and shutdown all go through here, so any of them creates
		// the stream.
		if(uploadStream == null){
			uploadStream = new CFDataUploadStream(this);
		}
		return uploadStream;
	}

	public void addUploadEventListener(CFDataUploadEventListener listener){
		synchronized (listeners) {
			listeners.add(listener);
			// A newly added listener immediately receives the current status, with a null cause.
			listener.statusUpdated(status, null);
		}
	}

	protected void bytesCountUpdated(int sent, int unsent){
		synchronized (listeners) {
			for(CFDataUploadEventListener listener: listeners){
				listener.dataSent(sent, unsent);
			}
		}
	}
	
	/**
	 * Listeners receive a null cause here; the cause is only logged.
	 */
	protected void statusUpdated(CFDataUploadStatus newStatus, Throwable e){
		LOG.debug("CFDataUploadClient.statusUpdated:status="+newStatus+",cause="+e);
		status = newStatus;
		synchronized (listeners) {
			for(CFDataUploadEventListener listener: listeners){
				listener.statusUpdated(newStatus, null);
			}
		}
	}

	/**
	 * Takes effect only if set before close.
	 */
	public void setWaitOnClose(boolean waitOnClose){
		((CFDataUploadStream)getUploadStream()).setWaitOnClose(waitOnClose);
	}

	public CFDataUploadStatus getStatus() {
		return status;
	}

	public boolean startSending(){
		// False when a sender thread is already alive.
		return ((CFDataUploadStream) getUploadStream()).startSending();
	}

	public void shutdown(){
		((CFDataUploadStream) getUploadStream()).shutdown();
	}
	
	@Override
	public String getServiceName() {
		return "CFDataUploadService";
	}

}

/*
 * Keeps a list of upload sessions and runs a background monitor thread that polls them.
 * getMediaUploadClient registers each new session and starts the monitor whenever none is alive.
 * The monitor wakes on a timeout or a notify on uploadClients. It removes sessions that report
 * DATA_SEND_COMPLETE and initializes the head session while it is INITALIZING. On an error or
 * interrupted status it calls setUploadFailed, which fails and removes every remaining session.
 * uploadClients is both the lock and the wait/notify object shared by callers, the monitor and
 * shutdown.
 */
package org.synorel.ibt.mediaserver.client;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadStatus;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.plugin.client.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to manage the list of Media upload clients. The clients themselves are
 * responsible for initiating and handling data upload to the MediaServer. This class merely
 * monitors the clients to handle any cleanup required after the upload itself is complete. 
 */
public class MediaUploadManager implements Service {

	private static final Logger logger = LoggerFactory.getLogger(MediaUploadManager.class);
	/**
	 * Each manager made by createManager is appended here.
	 */
	private static Vector<MediaUploadManager> instances = new  Vector<MediaUploadManager>();
	
	private List<MediaUploadSession> uploadClients = new Vector<MediaUploadSession>();
	private Thread monitorThread;
	private boolean shuttingDown;
	/**
	 * Set only through setUploadFailed, which ignores calls once shutdown has started.
	 */
	private boolean uploadFailed;
	
	private MediaUploadManager() {
	}
	
	public static MediaUploadManager createManager() {
		logger.info("Begin creating media upload manager");
		MediaUploadManager mediaUploadManager = new MediaUploadManager();
		instances.add(mediaUploadManager);
		logger.info("Finish creating media upload manager");
		return mediaUploadManager;
	}
	
	public int getUploadClientCount(){
		return uploadClients.size();
	}
	
	public MediaUploadClient getMediaUploadClient(String type, long timestamp, String projectId, String keyName,
			String phase, MediaDataType dataType) {
		logger.info("Begin creating Media Upload Client");
		MediaUploadSession mediaUploadSession = new MediaUploadSession(type, timestamp, projectId, keyName, phase, dataType,this);
		logger.info("Media Upload Client created:{}",mediaUploadSession);
		synchronized (uploadClients) {
			addUploadClient(mediaUploadSession);
			// The monitor ends itself after ten idle minutes and nulls monitorThread, so the next
			// new session starts a fresh thread.
			if ((monitorThread == null) || (!monitorThread.isAlive())) {
				logger.info("Begin starting MediaUploadMonitor thread");
				shuttingDown = false;
				monitorThread = new MonitorThread();
				monitorThread.setName("MediaUploadMonitorThread");
				monitorThread.start();
				logger.info("Finish starting MediaUploadMonitor thread");
			}
		}
		return mediaUploadSession;
	}

	/**
	 * This thread handles cleanup and monitoring of upload clients
	 *
	 */
	private class MonitorThread extends Thread {
		/**
		 * Zero means not idle; it is stamped on the first empty poll and reset to zero whenever a
		 * session is present.
		 */
		private long idleSince;
		@Override
		public void run() {
			logger.info("Start monitoring media uploads...");
			while (!isShuttingDown()) {
				try {
				  synchronized (uploadClients) {
					  // Sessions are polled every 15 seconds; an empty list is rechecked every 60
					  // seconds.
					  long waitTime = 15*1000 ;
					  // if no pending uploads, wait for max time...
					  if ( uploadClients.size() == 0 ){
						  if (idleSince == 0){
							  idleSince = System.currentTimeMillis();
						  }
						  // For example, if the list has been empty for 11 minutes, idleTimeMil is
						  // 660000, which exceeds 600000, so the monitor stops.
						  long idleTimeMil = System.currentTimeMillis() - idleSince;
						  // stop waiting after 10 minutes
						  if (idleTimeMil > 10*60*1000){
							// no uploads in a long time. This thread can stop running.
							// a new upload request can start it up again.
							  monitorThread = null;
							  break ;
						  }
						  waitTime = 60*1000 ;
					  }
					  // wait releases the lock, so addUploadClient and shutdown can take it, and
					  // their notifyAll wakes the monitor before the timeout.
					  uploadClients.wait(waitTime);
				  }
				  
				  logger.info("Number of uploading clients={}",uploadClients.size());
				  // This loop runs outside the waiting block; each removal takes the list lock
				  // only for that element.
				  for (Iterator<MediaUploadSession> itr = uploadClients.iterator() ; itr.hasNext(); ) {
					  MediaUploadSession mediaUpload = itr.next();
					  logger.info("MediaUploadMonitor:{}",mediaUpload);
					  CFDataUploadStatus dataUploadClientStatus = mediaUpload.getUploadStatus();
					  if (CFDataUploadStatus.DATA_SEND_COMPLETE.equals(dataUploadClientStatus)){
						  // we are done with this one
						  synchronized (uploadClients) {
							  logger.info("Removing upload client:{} because it has finished sending data", mediaUpload);
							  itr.remove();
						  }
					  }
					  else if (CFDataUploadStatus.DATA_SEND_ERROR.equals(dataUploadClientStatus) || CFDataUploadStatus.DATA_SEND_INTERUPTED.equals(dataUploadClientStatus)) { // error occurred
						  // setUploadFailed empties the list, so the scan stops here.
						  setUploadFailed(true);
						  break;
					  }
					 
				  }
				  // Only the first session is checked, so sessions are initialized one at a time
				  // in insertion order, each after the one before it completes and is removed.
				  if (uploadClients.size()>0 ) {
					MediaUploadSession session = uploadClients.get(0);
					if ( session.getUploadStatus().equals(CFDataUploadStatus.INITALIZING)){
					  session.initialize();
					}
					idleSince = 0;
				  }
				} catch (Throwable e) {
					logger.error("Error monitoring media uploads", e);
				} 

			}
			// shutdown is starting... cleanup uploads
			while (isShuttingDown() && uploadClients.size()>0){
				// Terminates whatever remains once shutdown is flagged.
				uploadClients.remove(0).terminate();
			}
			logger.info("UploadsMonitor thread shutting down: completed");
		}
	}

	/**
	 * Terminates every session and wakes the monitor, then waits at most 3000 ms for the monitor
	 * to finish.
	 */
	public void shutdown() {
		shuttingDown  = true;
		logger.info("Shutting down all upload clients.");
		synchronized (uploadClients) {
			for (int i = 0 ; i < uploadClients.size() ; i++){
				uploadClients.get(i).terminate();
			}
			uploadClients.notifyAll();
			try { 
				if (monitorThread != null) {
					monitorThread.join(3000);
				}
			} catch (InterruptedException e) {
				logger.info("InterruptedException waiting for shutdown to finish.");
			}
		}
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	protected void addUploadClient(MediaUploadSession mediaUpload) {
		// No session can be added once shutdown has been requested.
		if (shuttingDown){
			throw new RuntimeException("This media upload session is shutdown!");
		}
		synchronized (uploadClients) {
			uploadClients.add(mediaUpload);
			uploadClients.notifyAll();
		}
		
	}
	private static SimpleDateFormat dateFormat;
	/**
	 * Builds a path of the form "yyyyMMdd/A-P1/A-P1-k.<ext>" for phase "A", projectId "P1" and
	 * keyName "k". The date is taken in US/Eastern time.
	 */
	public static String genereateMediaLocator(long timestamp, String projectId, String phase, String keyName, MediaDataType dataType) {
		// The formatter is created lazily and shared under the class lock.
		String datePart;
		// SimpleDateFormat is not thread-safe, so both creation and formatting happen under the
		// class lock.
		synchronized (MediaUploadManager.class) {
			if (dateFormat == null){
				dateFormat = new SimpleDateFormat("yyyyMMdd");
				dateFormat.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
			}
			datePart = dateFormat.format(new Date(timestamp));
		}
		return datePart+ "/" + phase + "-" + projectId +"/" + phase + "-" + projectId + "-" + keyName + "." + dataType.getExtension();	 
	}
	

	public boolean isUploadFailed() {
		return uploadFailed;
	}

	public void setUploadFailed(boolean uploadFailed) {
		// During shutdown, sessions are terminated, not failed.
		if (shuttingDown) {
			return;
		}
		
		logger.warn("Upload failed={}",uploadFailed);
		this.uploadFailed = uploadFailed;
		
		// if this failed... stop all clients.
		if (uploadFailed){
			synchronized (uploadClients) {
				logger.info("Cleaning up all upload clients:size={}",uploadClients.size());
				// Each session is removed before fail is called on it, so the list ends up empty.
				while (uploadClients.size()>0){
					uploadClients.remove(0).fail(new IOException("Upload Failed. Some other upload has failed."));
				}
				logger.info("All upload clients clean up done");
			}
		}
	}
	
}

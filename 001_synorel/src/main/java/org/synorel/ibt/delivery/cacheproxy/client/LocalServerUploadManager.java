/*
 * Scans the candidate result directories under the test-launch data root and uploads their pending
 * files to the local server service in size-bounded batches. Once a directory is old enough, it
 * zips the directory into an archive folder and removes it. The single instance is published
 * through setInstance. Its constructor purges expired archives and stale uploaded.dat entries,
 * loads the uploaded-candidate table, and starts a Timer task that reschedules itself after every
 * pass. Per-directory progress lives in upload_history.xml through FileUploadContext, while fully
 * uploaded, scored candidates are recorded in the encrypted uploaded.dat table that the timer pass
 * and the public status queries both read.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSProcessCandEvent;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.ibt.delivery.localserver.common.LSUpdateCandDirEvent;
import org.synorel.ibt.delivery.localserver.common.LSUploadStatusEvent;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.registration.RegData;
import org.synorel.util.io.FileUtil;
import org.synorel.util.xml.XMLSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalServerUploadManager {
	private static Logger Log = LoggerFactory.getLogger (LocalServerUploadManager.class); 
	private static final transient String LOG_HDR = "LocalServerUploadManager.";
	
	public final static String HISTORY_FILENAME = "upload_history.xml"; 
	protected final static String STATUS_FILENAME = "status.txt";
	protected final static String VERSION_FILENAME = "version.ignore";
	
	protected final static String[] IGNORE_PENDING_FILES = { HISTORY_FILENAME }; 
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	private static final long ONE_HOUR = 60 * 60 * 1000;
	
	/**
	 * Defaults are in milliseconds; configured values are in hours and are multiplied by ONE_HOUR,
	 * so 48 hours becomes 172,800,000 ms.
	 */
	private static final long DEFAULT_ARCHIVE_COMPLETED_AFTER =   2 * 24 * 60 * 60 * 1000;  //2 days
	private static final long DEFAULT_ARCHIVE_INCOMPLETED_AFTER = 5 * 24 * 60 * 60 * 1000;  //5 days
	private static final long DEFAULT_DELETE_ARCHIVE_AFTER = 20 * 24 * 60 * 60 * 1000;  //20 days

	private static final String PROP_ARCHIVE_COMPLETED_AFTER_HOURS = "ibt.localserver.archive.completed.after.hours";
	private static final String PROP_ARCHIVE_INCOMPLETED_AFTER_HOURS = "ibt.localserver.archive.incompleted.after.hours";
	private static final String PROP_DELETE_ARCHIVE_AFTER_HOURS = "ibt.localserver.delete.archive.after.hours";
	
	/**
	 * -1 means not yet read; the value is loaded from configuration on first use and then shared
	 * by every instance for the life of the JVM.
	 */
	private static int uploadCutoffSize = -1;
	private static final int DEFAULT_UPLOAD_CUTOFF_SIZE = 200000;
	private static final String PROP_UPLOAD_CUTOFF_SIZE = "ibt.localserver.upload.cutoff.size";

	private static final String PROP_UPLOAD_CHECK_DELAY = "ibt.localserver.upload.check.delay";
	private static final long DEFAULT_UPLOAD_CHECK_DELAY = 15*1000;

	/**
	 * Same -1 sentinel as uploadCutoffSize; each threshold is filled lazily by its getter.
	 */
	private static long archiveCompletedAfter    = -1 ;
	private static long archiveIncompletedAfter  = -1 ;
	private static long deleteArchiveAfter  = -1 ;
	
	/**
	 * Starts true so that the restartUpload call in the constructor passes its guard and schedules
	 * the first pass.
	 */
	private boolean stopped = true;
	private long uploadCheckDelay = -1;
	/**
	 * Cached split session, created on demand by getUploadServiceClient and dropped at the end of
	 * every timer pass.
	 */
	private LSServiceClient uploadServiceClient;
	private Timer uploadTimer;
	private LocalServerManager lsMgr;
	/**
	 * Maps a candidate directory name such as regSysId-apptId to the millis when it was recorded;
	 * a key here makes the timer skip uploading that directory and makes pendingCount return 0.
	 */
	private Hashtable<String, Long> uploadedCandidates;
	private static LocalServerUploadManager localServerUploadManager;
	
	/**
	 * Callers get an exception until setInstance has stored an instance.
	 */
	public static LocalServerUploadManager getInstance() throws Exception {
		if (localServerUploadManager == null) {
			throw new Exception("localserverUploadManager not initialized ! ");			
		}
		return localServerUploadManager;
	}
	
		/**
		 * Only the first non-null registration sticks; later calls are ignored while an instance
		 * is stored.
		 */
		public static void setInstance(LocalServerUploadManager lsUploadManager)
	{
		if (localServerUploadManager == null)
		{
			localServerUploadManager = lsUploadManager;
		}
	}
	/**
	 * Pruning runs before the table is logged and the timer starts, so the first pass already sees
	 * the pruned uploaded.dat table.
	 */
	protected LocalServerUploadManager(LocalServerManager lsMgr){
		this.lsMgr = lsMgr;
		deleteExpiredArchives();
		cleaupOldUploadedEntries();
		try {
			uploadedCandidates = getUploadedCandidates();
			Iterator it = uploadedCandidates.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        Log.info("uploaded.dat entry:(" + pairs.getKey() + "," + pairs.getValue() + ")");
		    }
		} catch (Exception e) {
			Log.warn("could not get CacheProxy instance");
		} 
		restartUpload();
	}
	
	/**
	 * Creates a fresh Timer because stopUpload cancels the old one, and a cancelled Timer accepts
	 * no further tasks. The task is scheduled once, and each run schedules the next one in its
	 * finally block.
	 */
	public void restartUpload() {
		if (stopped) {	
			stopped=false;
			uploadTimer = new Timer();
			long delay = getUploadCheckDelay();
			uploadTimer.schedule(new UploaderTimerTask(), delay);
			Log.info(LOG_HDR+"restartUpload(): task scheduled every " + delay + "mS.");
		}
	}
	
	/**
	 * Setting stopped before cancelling keeps a pass that is already running from rescheduling
	 * itself and makes the batch loop in uploadCandidateFiles exit early.
	 */
	public void stopUpload(){
		if(stopped){
			return;
		}
		Log.info(LOG_HDR+"stopUpload():");
		stopped=true;
		if(uploadTimer!=null)uploadTimer.cancel();
		try {
			if (uploadServiceClient != null) {
				uploadServiceClient.getSession().cancel();
				uploadServiceClient = null;
			}
		} catch (Exception ex) {
			Log.error(LOG_HDR+"stopUpload():Error...\n",ex);
		}
	}
	
	/**
	 * Splits a separate session off the state communication's LSService on first use and reuses it
	 * until the pass's finally block or stopUpload clears it.
	 */
	public LSServiceClient getUploadServiceClient() throws CacheCommunicationException, CacheServiceException, IOException {
		if (uploadServiceClient == null) {
			uploadServiceClient = ((LSServiceClient) lsMgr.getCpCommunicationCentral().getStateCommunication().getLSService()).splitSession();
		}
		return uploadServiceClient;
	}
	
	/**
	 * One pass over all candidate directories; a new instance is scheduled after each run while
	 * upload is not stopped.
	 */
	private class UploaderTimerTask extends TimerTask {
		@Override
		public void run(){
			String origThreadName = Thread.currentThread().getName();
			try {
				// The thread is renamed for log output and restored in the finally block.
				Thread.currentThread().setName("UploaderTimer");
				// isConnected throws a RuntimeException when the cache proxy cannot be obtained;
				// the outer Throwable catch absorbs it and the pass still reschedules.
				if(isConnected() && !stopped){
					Log.trace(LOG_HDR+"UploaderTimerTask():Searching for candidate directories");
					File[] candDirs = findCandDirs();
					if(candDirs!=null){
						Log.trace(LOG_HDR+"UploaderTimerTask():"+candDirs.length+" directories found.");
						for(File candDir : candDirs) {
							try {
								// RegData.xml must be present before a directory's files are
								// uploaded; without it, or once the directory is in
								// uploadedCandidates, only the archive check runs.
								File regFile = new File (candDir,"RegData.xml");
								if (!uploadedCandidates.containsKey(candDir.getName())
										&& regFile.exists())
								{	//upload the candidate only if its RegData for the candidate is delivered. 
									uploadCandidateFiles(candDir);
								} else {
									archiveIfReady (candDir);
								}								
							}catch (Throwable ex){
								Log.warn(LOG_HDR+"UploaderTimerTask(): Exception\n",ex);
							}
						}
					}
				}
			} catch (Throwable ex) {
				Log.warn("LocalServerUploadManager:Exception while upload", ex);
			} finally {
				// make sure the file upload client or failover cache 
				// proxy client not cached to avoid keeping reference to
				// instances after failover.
				uploadServiceClient = null;
				
				// Reschedule the next check unless upload was stopped.
				if(!stopped){
					long retryTime = getUploadCheckDelay();
					uploadTimer.schedule(new UploaderTimerTask(), retryTime);
					Log.trace(LOG_HDR+"UploaderTimerTask():Scheduled to retry upload in "+(retryTime/1000)+" seconds");
				}
				Thread.currentThread().setName(origThreadName);
			}
		}
	}
	
	public long getUploadCheckDelay(){
		// Read once per instance; a missing or non-numeric property makes parseLong throw, so the
		// default of 15,000 ms is used.
		if (uploadCheckDelay == -1){
			try {
				uploadCheckDelay = Long.parseLong(CacheProxyConfiguration.getProperty(PROP_UPLOAD_CHECK_DELAY));
			} catch (Exception ex) {
				uploadCheckDelay = DEFAULT_UPLOAD_CHECK_DELAY;
			}
		}
		return uploadCheckDelay;
	}
	
	//**************************************
	//Find all directories in Result folder for uploading
	//**************************************
	private static File[] findCandDirs() throws Exception {
		File dataDir = new File(ServerProperties.getTestLaunchDataRootDirectory());
		// Keeps only directories whose names split into exactly two parts on "-": "12-345" is
		// accepted, while "12-345-6" and "archive" are not. Because split drops trailing empty
		// strings, "12-" gives one part and is rejected. listFiles returns null when the root is
		// not a readable directory, and callers check for that.
		File[] candDirs = dataDir.listFiles(new FileFilter(){
			public boolean accept(File pathname){
				if(pathname.isDirectory()){
					String dirname = pathname.getName();
					String[] parts = dirname.split("-");
					return parts.length==2;
				} else {
					return false;
				}
			}
		});
		return candDirs;
	}

	private void uploadCandidateFiles(File candDir) throws Exception {
		String log = "LocalServerUploadManager.uploadCandidateFiles():";
		Log.trace(log+"Checking "+candDir.getAbsolutePath()+" for files to upload...");
		// The appointment file marks a directory whose files are meant for upload.
		File appointmentFile = new File(candDir, "appointment.bin");
		
		//***************************
		//Without an appointment file there is nothing to upload;
		//only check whether the folder can be archived.
		//***************************
		
		if (!appointmentFile.exists())
		{
			archiveIfReady(candDir);
			return;
		}
		
		// Loads or creates the upload history; a context without a server directory is registered
		// first, and a failed registration throws IOException, which ends work on this directory
		// for this pass.
		FileUploadContext uploadContext = getUploadHistory(candDir);	 		

		if (uploadContext.getServerCandDir() ==null || uploadContext.getServerCandDir().equals("")){
			registerCandDir(uploadContext);
		}
		
		String regSysId = uploadContext.getRegSysId();
		String apptId = uploadContext.getApptId();
		// we need this next value for all the receipts we will be posting down the line.  So, read it only once,
		// since it is a file on the hard drive!
		int clientVersion = readVersionFile(uploadContext.getCandDir());
		
		// Pending files come back oldest first, so batches follow modification order.
		LocalFileInfo[] pending = getPendingList(candDir, uploadContext);
		if(pending.length>0){
			Log.info(log + pending.length + " files from " + candDir.getAbsolutePath() + " pending to be uploaded");
			// Batching example with the default cutoff of 200000 and pending sizes 120000, 90000
			// and 50000: the first file is added, and adding the second would reach 210000, so
			// [120000] is sent. The second and third files are then added (140000), and the end of
			// the list sends [90000, 50000]. A single file larger than the cutoff goes alone.
			// status.txt is stepped over here so that it is sent last.
			int currentPos=0;
			int sendListSize = 0;
			try {
				ArrayList<LocalFileInfo> sendList = new ArrayList<LocalFileInfo>();
				while((currentPos < pending.length || sendList.size()>0) && !stopped){
					if(sendList.size()>0 && (currentPos >= pending.length || (sendListSize+pending[currentPos].getSize()>getUploadCutoffSize()))){
						Log.info(log+"Send the files...");
						// Files are marked uploaded only when the send succeeds, so a batch that
						// fails through an IOException stays pending for the next pass.
						sendAndUpdateHistory(sendList.toArray(new LocalFileInfo[0]),uploadContext);
						sendList = new ArrayList<LocalFileInfo>();
						sendListSize = 0;
					}
					if(currentPos < pending.length){
						if(!pending[currentPos].getFileName().equals(STATUS_FILENAME)){
							//Can't handle concurrently writing STATUS_FILENAME
							sendList.add(pending[currentPos]);
							sendListSize+=pending[currentPos].getSize();
						}
						currentPos++;
					}					
				}
				// status.txt is uploaded only when it is the sole pending file, which means every
				// other file has already reached the server. The history file goes first so that
				// the server holds the record matching that status.
				pending=getPendingList(candDir, uploadContext);

				if(pending.length==1 && pending[0].getFileName().equals(STATUS_FILENAME)){
					uploadFile(HISTORY_FILENAME,uploadContext);	
					uploadFile(STATUS_FILENAME,uploadContext);
					
					// read status after uploading status file.
					int testStatus = ServerUtility.readStatusFromCandDir(regSysId,apptId);
					Log.info(log+"Status of " + apptId+ " is " + testStatus);
					
					// For each listed status code, an upload-status event with code "2" and a
					// process event are posted, and process.ignore is stamped with the current
					// time.
					if(testStatus==500 || testStatus==31 || testStatus==32 || testStatus==33 || testStatus==51 || testStatus==52){
						Log.info(log+"Posting LSUploadStatusEvent event");
						LSMessageQueue.getInstance().postMessage(new LSUploadStatusEvent(
							apptId, regSysId, uploadContext.getServerCandDir(), clientVersion, "2", "", new Timestamp(System.currentTimeMillis()).getTime()));
						Log.info(log+"Posting LSProcessCandEvent event");
						LSMessageQueue.getInstance().postMessage(new LSProcessCandEvent(
							apptId, regSysId, uploadContext.getServerCandDir(), clientVersion));
						writeProcessFile(candDir);

						// Only status 500 with nothing left pending after a short pause records
						// regSysId-apptId in uploaded.dat; later passes then skip uploading and
						// only test the directory for archival.
						if (testStatus==500) {
							//dir upload complete and properly scored. Check if after upload it is valid for archival.
							try {
								Thread.sleep(20);
							}
							catch (Exception xx){}
							LocalFileInfo[] pendingList = getPendingList(candDir, uploadContext);
							if(pendingList.length==0){
								addUploadedCandidate(regSysId+"-"+apptId);								
							}
						}							
					}
			}
		}catch (Throwable ex) {
			Log.info(log+"Exception\n",ex);
		}
		}
		
		//Status still #20 more than 2 hours after the last change: post the process event again.
		if (20 == ServerUtility.readStatusFromCandDir(regSysId, apptId))
		{
			long testAge = getDirAge(candDir);
			// getDirAge ignores .ignore files, so stamping process.ignore does not change the age.
			// The last condition reposts at most once per newer file change. Example: files last
			// changed at T and process.ignore was written later, so no repost happens until a file
			// changes again and that change is over two hours old.
			if(testAge!=0
					&& (System.currentTimeMillis()-testAge)>(2*ONE_HOUR) //scored + two hours & > processTS
					&& testAge > readProcessFile(candDir))
			{
				LSMessageQueue.getInstance().postMessage(
						new LSProcessCandEvent(apptId, regSysId, uploadContext.getServerCandDir(), clientVersion));
				writeProcessFile(candDir);
			}			
		} // check #20
		
		// Every upload pass ends with an archive check, whether or not anything was sent.
		archiveIfReady(candDir);	
	} //end of uploadCandidateFiles 	

	private void writeProcessFile(File candDir) throws IOException{
		File processFile = new File(candDir,"process.ignore");
		// Stores the current millis as decimal text; readProcessFile parses it back.
		FileUtil.writeFile(processFile,(""+System.currentTimeMillis()).getBytes());		
	}
	private long readProcessFile(File candDir) throws IOException{
		File processFile = new File(candDir,"process.ignore");
		// A missing file yields 0, so the first status-20 comparison always passes that condition;
		// non-numeric content makes parseLong throw.
		if(processFile.exists()){
			String text = FileUtil.readAllToString(processFile);
			return Long.parseLong(text);
		} else {
			return 0;
		}		
	}

	private int readVersionFile(File candDir) throws IOException{
		File versionFile = new File(candDir,VERSION_FILENAME);
		// The file must hold only an integer, since parseInt rejects surrounding whitespace; a
		// missing file gives version 0.
		if(versionFile.exists()){
			String text = FileUtil.readAllToString(versionFile);
			return Integer.parseInt(text);
		} else {
			Log.info(LOG_HDR+"readVersionFile(): Version file does not exist");
			return 0;
			
		}		
	}
	
	private static long getDirAge(File candDir){
		// Returns the newest modification time among files other than .ignore, .lock and .lck, or
		// 0 for a missing or empty directory; the status-20 check treats 0 as no age.
		long newest = 0;
		if(candDir.exists()){
			File[] files = LocalFileInfo.listFilesRecursive(candDir);
			for(File file : files){
				if(!file.getName().endsWith(".ignore") && !file.getName().endsWith(".lock") && !file.getName().endsWith(".lck")){
					newest = Math.max(newest,file.lastModified());
				}
			}
		} 
		return newest;
	}
	
	private void archiveIfReady(File candDir) throws Exception {
		Log.trace(LOG_HDR+"archiveIfReady(): " + candDir.getAbsolutePath() + " for files to upload...");
		// The name has exactly two parts because findCandDirs only returns such directories.
		String[] parts = candDir.getName().split("-");
		String regSysId = parts[0];
		String candId = parts[1];
		// Archiving is considered only when no active candidate process exists for this candidate
		// and pendingCount reports nothing left to upload.
		if(ActiveCandidateProcess.getActiveCandidateData(candId,regSysId)==null && pendingCount(candDir)==0){
			int testStatus = ServerUtility.readStatusFromCandDir(regSysId,candId);  
			long statusTS = Result1AccessRegistrationLocalServer.getStatusFileTimestamp(regSysId,candId);
			if (statusTS <= 0)
			{
				//No status file timestamp: fall back to the candidate directory's modification time.
				statusTS = LocalServerManager.getCandDir(regSysId,candId).lastModified();
			}
				
			// Age is measured from the status file's timestamp, or from the directory's
			// modification time when none is available.
			long dirAge = System.currentTimeMillis()-statusTS;			
			
			boolean isMultiDay = false;
			boolean prevVersion = false;
			try
			{
				int version = readVersionFile(candDir);
				// A version that differs from the system version, including 0 for a missing
				// version file, forces the longer multi-day retention; if reading fails,
				// prevVersion stays false and RegData decides.
				if (ServerUtility.getSystemVersionId() != version)
				{
					prevVersion = true;
				}				
			}
			catch (Exception xx)
			{
				Log.error("Could not determine the version from vresion file.");
			}
			
			if (prevVersion)
			{
				Log.info("Candidate folder belogs to old version, defaulting to multiversion for archival.");
				isMultiDay = true;
			}
			else
			{				
				isMultiDay = isMultiDay(regSysId,candId);	
			}
			int multiplier = 1;
			if (isMultiDay)
			{
				multiplier = 5;
			}
			
			// With default thresholds, a directory is archived after 5 days, or after 2 days if
			// its status is 500. A multi-day test multiplies both by 5, giving 25 and 10 days.
			if(    dirAge > getArchiveIncompletedAfter() * multiplier
				|| (testStatus==500 && dirAge > getArchiveCompletedAfter() * multiplier) ) {
				archiveCandDir(candDir);  
				// The directory is gone after archiving, so its uploaded.dat entry is dropped as
				// well.
				cleaupUploadedEntry(candDir.getName());
			}
		}
	}
	
	/**
	 * An unreadable RegData counts as multi-day, which picks the longer retention.
	 */
	private boolean isMultiDay(String regSysId, String candId) {
		try
		{
			RegData regData = Result1AccessRegistrationLocalServer.readRegDataFromCandDir(regSysId, candId);
			return ServerUtility.isMultiDayTest(regData);
		}
		catch (Exception xx)
		{
			Log.error ("Could not read regdata:", xx);
		}
		return true;
	}
	
	private static long getArchiveCompletedAfter(){
		if(archiveCompletedAfter==-1){
			try {
				// Any failure, including a missing property or a non-numeric value, falls back to
				// the default; the result is cached statically for all instances.
				archiveCompletedAfter = Long.parseLong(CacheProxyConfiguration.getProperty(PROP_ARCHIVE_COMPLETED_AFTER_HOURS)) * ONE_HOUR;
			} catch (Throwable ex) {
				archiveCompletedAfter = DEFAULT_ARCHIVE_COMPLETED_AFTER;
			}
			Log.info(LOG_HDR+"getArchiveCompletedAfter():"+archiveCompletedAfter);
		}
		return archiveCompletedAfter;
	}
	private static long getArchiveIncompletedAfter(){
		if(archiveIncompletedAfter==-1){
			try {
				archiveIncompletedAfter = Long.parseLong(CacheProxyConfiguration.getProperty(PROP_ARCHIVE_INCOMPLETED_AFTER_HOURS)) * ONE_HOUR;
			} catch (Throwable ex) {
				archiveIncompletedAfter = DEFAULT_ARCHIVE_INCOMPLETED_AFTER;
			}
			Log.info(LOG_HDR+"getArchiveIncompletedAfter():"+archiveIncompletedAfter);
		}
		return archiveIncompletedAfter;
	}
	private static long getDeleteArchiveAfter(){
		if(deleteArchiveAfter==-1){
			try {
				deleteArchiveAfter = Long.parseLong(CacheProxyConfiguration.getProperty(PROP_DELETE_ARCHIVE_AFTER_HOURS)) * ONE_HOUR;
			} catch (Throwable ex) {
				deleteArchiveAfter = DEFAULT_DELETE_ARCHIVE_AFTER;
			}
			Log.info(LOG_HDR+"getDeleteArchiveAfter():"+deleteArchiveAfter);
		}
		return deleteArchiveAfter;
	}
	
	private void deleteExpiredArchives() {
		//Delete Archive Files older than X days
		File archiveDir = new File(CacheProxyConfiguration.getResultsDirectory(),"archive");
		if(archiveDir.exists()){
			File[] archiveFiles = archiveDir.listFiles();
			for(File archiveFile : archiveFiles){
				if(archiveFile.getName().endsWith(".zip")){ //for safty's sake.
					long age = System.currentTimeMillis()-archiveFile.lastModified();
					if(age>getDeleteArchiveAfter())
					{
						archiveFile.delete();
						Log.info(LOG_HDR+"deleteExpiredArchives():Expired archive " + archiveFile.getName());
					}
				}
			}
		}		
	}
	
	private void archiveCandDir(File candDir) {
		File archiveDir = new File(CacheProxyConfiguration.getResultsDirectory(),"archive");		
		if(!archiveDir.exists()){
			archiveDir.mkdirs();
		}
		// Picks the first free name: 12-345.zip, then 12-345.1.zip, 12-345.2.zip and so on, so
		// earlier archives of the same directory are kept.
		int tryCount=0;
		File candArchiveFile;
		do {
			String tryPart = tryCount==0 ? "." : "." + tryCount + ".";
			candArchiveFile = new File(archiveDir,candDir.getName()+tryPart+"zip");
			tryCount ++;
		} while(candArchiveFile.exists());
		
		try {
			Log.info(LOG_HDR+"archiveCandDir():"+candDir.getAbsolutePath()+" to "+candArchiveFile+"...");
			// The directory is removed only after the zip is written without an IOException; on
			// failure it stays in place and is archived on a later pass.
			createZipFile(candDir,candArchiveFile);
			FileUtil.rmdirs(candDir);
		} catch (IOException ex) {
			Log.warn(LOG_HDR+"archiveCandDir():Exception\n",ex);
		}
		
	}
	
	public static void createZipFile(File dir, File zipFile) throws IOException {
		// Entries are rooted at the directory's own name, for example 12-345/media/a.bin.
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));
		appendToZipStream(dir, "", zout);
		zout.close();
	}

	private static void appendToZipStream(File file, String prefix, ZipOutputStream zout) throws IOException{
		// The top call passes an empty prefix, so the root entry name carries no leading slash.
		String relativeName = prefix + "/" + file.getName();
		if(prefix.length()==0){
			relativeName = file.getName();
		}
		
		// Directories add no entries of their own, only their files, so empty subdirectories are
		// absent from the archive.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(File child : files){
				appendToZipStream(child,relativeName,zout);
			}
		} else if(file.isFile()){		
			InputStream in = new FileInputStream(file);
			try{
				Log.trace(LOG_HDR+"appendToZipStream():" + file.getAbsolutePath());
				ZipEntry e = new ZipEntry(relativeName);
				// Each entry keeps the file's modification time.
				e.setTime(file.lastModified());
				zout.putNextEntry(e);
				byte[] b = new byte[4096];
				int len;
				while ((len = in.read(b)) != -1) {
					zout.write(b, 0, len);
				}
				zout.closeEntry();
			}finally{
				in.close();
			}
			zout.flush();
		}
	}   	

	private void uploadFile(String filename, FileUploadContext context) throws Exception {
		// Builds a one-file batch from the file's current size and modification time. A missing
		// file throws, which skips the rest of the status block in uploadCandidateFiles.
		File file = new File(context.getCandDir(),filename);
		if(file.exists()){
			LocalFileInfo localFileInfo = new LocalFileInfo(file.lastModified(),file.length(), context.getCandDir(), filename);
			sendAndUpdateHistory(new LocalFileInfo[]{localFileInfo},context);
		} else {
			Log.error(LOG_HDR+"uploadFile():Cannot find file "+file.getAbsolutePath());
			throw new Exception(LOG_HDR+"uploadFile():Cannot find file "+file.getAbsolutePath());
		}
	}
	
	protected static LocalFileInfo[] getPendingList(File candDir, FileUploadContext uploadContext) throws Exception {
		// Uses the history context to filter the directory's files down to those still needing
		// upload, then sorts them oldest first.
		LocalFileInfo[] files = LocalFileInfo.getFilesInfo(candDir);
		LocalFileInfo[] pending = uploadContext.findPending(files);
		sortFileByDate(pending);
		Log.trace(LOG_HDR+"getPendingList():"+pending.length+" files in "+candDir.getAbsolutePath());
		return pending;
	}
	
	private void sendAndUpdateHistory(LocalFileInfo[] files, FileUploadContext history) throws Exception {
		if(uploadFile(files,history)){
			history.markUploaded(files);
		}
	}

    private static int getUploadCutoffSize() {
		if (uploadCutoffSize == -1){
			try {
				// The cutoff is compared against the summed getSize values of a batch; a failed or
				// missing setting gives 200000.
				uploadCutoffSize = Integer.parseInt(CacheProxyConfiguration.getProperty(PROP_UPLOAD_CUTOFF_SIZE));
			} catch (Throwable ex) {
				uploadCutoffSize = DEFAULT_UPLOAD_CUTOFF_SIZE;
			}
			Log.info(LOG_HDR+"getUploadCutoffSize = "+uploadCutoffSize);
		}
		return uploadCutoffSize;
	}
   
    private static HashMap<String,Object> createUploadItem(LocalFileInfo file, FileUploadContext history) throws Exception {
    	// Each item is a map keyed by the file's relative name as DataID. For file items, FileName
    	// is the server candidate directory plus "/" plus that relative name, and the whole file
    	// is read into memory as Data.
    	HashMap<String, Object> item = new HashMap<String, Object>();
    	item.put("DataID", file.getFileName());
		File dataFile = new File(history.getCandDir(),file.getFileName());
		
		String filename = file.getFileName();
		Log.info(LOG_HDR+"createUploadItem():File = "+filename);
		if((Boolean.FALSE)
				&& filename.startsWith("media/") 
				&& !history.isProcessingFailed()){
			FileInputStream fin = new FileInputStream(dataFile);
			ObjectInputStream oin = new ObjectInputStream(fin);
			String locator = (String) oin.readObject();
			MediaDataType mediaType = (MediaDataType) oin.readObject();
			byte[]  mediaData = (byte[]) oin.readObject();
			oin.close();
			fin.close();
			
			item.put("DataType", "Media");
			item.put("MediaLocator", locator);
			item.put("MediaType", mediaType);
			item.put("Data", mediaData);
		} else {
			item.put("DataType", "File");
			item.put("FileCandidatePath", history.getServerCandDir());
			item.put("FileName", history.getServerCandDir()+"/"+file.getFileName());
			byte[] data = FileUtil.readAll(dataFile);
			item.put("Data", data);
		}
		return item;
    }

	private boolean uploadFile(LocalFileInfo[] files, FileUploadContext history) throws Exception {
		Log.info(LOG_HDR+"uploadFile(): "+files.length+" files.");
		
		
		// All items are built before the connection check, so file contents are read even when the
		// send is then skipped.
		HashMap<String,Object>[] items = new HashMap[files.length];
		for(int i=0;i<items.length;i++){
			items[i] = createUploadItem(files[i], history);
		}
		
		if(isConnected()){
			try{
				// On success an upload-status event with code "1" is posted and the caller marks
				// the batch uploaded.
				getUploadServiceClient().uploadData(items);
				LSMessageQueue.getInstance().postMessage(new LSUploadStatusEvent(
						history.getApptId(), history.getRegSysId(), history.getServerCandDir(), 
						readVersionFile(history.getCandDir()), "1", "", new Timestamp(System.currentTimeMillis()).getTime()));
				
				Log.info(LOG_HDR+"uploadFile():Upload completed.");
				return true;
			} catch (CacheServiceException cace) {
				Log.error(LOG_HDR+"uploadFile():Error from server...\n",cace);
				// Server errors not caused by an IOException post status "6" with the error text;
				// all server errors are rethrown, which ends the current directory's batch loop.
				if(!(cace.getCause() instanceof IOException)) {
					LSMessageQueue.getInstance().postMessage(new LSUploadStatusEvent(
							history.getApptId(), history.getRegSysId(), history.getServerCandDir(), 
							readVersionFile(history.getCandDir()), "6", cace.toString(), new Timestamp(System.currentTimeMillis()).getTime()));
				}
				throw cace;
			} catch (IOException ioe){
				//Check is this is the request for  status.txt file upload.
				if (files.length==1 && files[0].getFileName().contains("status.txt"))
				{
					//Do not allow status file upload if not connected. 
					throw new Exception ("status.txt file loading while disconnceted");
				}
				Log.info(LOG_HDR+"uploadFile():Unable to upload items due to IOException, retry later",ioe);
				return false;	
			}
		} else {
			// When disconnected, the same rule applies: a lone status.txt throws, anything else
			// returns false.
			if (files.length==1 && files[0].getFileName().contains("status.txt"))
			{
				//Do not allow status file upload if not connected. 
				throw new Exception ("status.txt file loading while disconnceted");
			}
			return false;
		}		
	}
	
	protected static void sortFileByDate(LocalFileInfo[] list){
		// Ascending by modification time; Arrays.sort on objects is stable, so equal times keep
		// their listing order.
		Arrays.sort(list, new Comparator<LocalFileInfo>() {
			public int compare(LocalFileInfo obj1, LocalFileInfo obj2){
				return Long.compare(obj1.getLastModified(), obj2.getLastModified());
		}});
	}
	
    public static boolean isConnected() {
    	try{
    		// Failure to obtain the cache proxy is rethrown unchecked, so callers without their
    		// own catch fail outright.
    		return CacheProxy.getInstance().isConnected();
    	} catch (Exception ex){
    		Log.warn("Unexpected failure getting cache proxy instance.",ex);
    		throw new RuntimeException("Unexpected failure getting cache proxy instance.",ex);
    	}
    }

	public FileUploadContext getUploadHistory(File candDir) throws IOException, CacheCommunicationException, CacheServiceException {
		File historyFile = new File(candDir,HISTORY_FILENAME);
		if(historyFile.exists()){
			// An unreadable or empty history is logged, deleted and replaced by a new context
			// stamped with the server's current timestamp.
			try{
				String xml = FileUtil.readAllToString(historyFile);
				FileUploadContext history = (FileUploadContext) XMLSerializer.fromXML(xml);
				if(history==null){
					throw new Exception(LOG_HDR+"getUploadHistory():History file exists but has no content in it.");				
				}
				return history;
			}catch(Exception ex){
				Log.error(LOG_HDR+"getUploadHistory(): Failed to read upload history file "+historyFile+ex.getMessage());
			}
			Log.error(LOG_HDR+"getUploadHistory():Removing history file "+historyFile);
			historyFile.delete();
		}
        
		long serverTimestamp = lsMgr.getServerTimeStamp();
		FileUploadContext context = new FileUploadContext(candDir, serverTimestamp);
		// The new history is written before registration, so it exists on disk even if
		// registration fails or the proxy is offline.
		context.writeUploadHistory(); 
	
		// When offline, the context is left unregistered and uploadCandidateFiles registers it on
		// a later pass.
		if(isConnected()){
			registerCandDir(context);
		}
		
		return context;
	}

	private void registerCandDir(FileUploadContext context) throws IOException {
		String serverCandDir = context.getServerCandDir();
		// Registration happens only while the server directory is still empty; afterwards the
		// stored value is reused.
		if(serverCandDir.equals("")){
			try {
				Log.info(LOG_HDR+"registerCandDir():"+serverCandDir);
				LSService lssvc = getUploadServiceClient();
				// The server assigns the candidate directory from the client version, appointment
				// id, registration system id and the context's upload timestamp.
				serverCandDir = lssvc.registerContext(new Integer(readVersionFile(context.getCandDir())),context.getApptId(),context.getRegSysId(),new Long(context.getUploadTimestamp()));

				context.setServerCandDir(serverCandDir);
				String[] parts = context.getCandDir().getName().split("-");
				String regSysId = parts[0];
				String candId = parts[1];
				int clientVersion = readVersionFile(context.getCandDir());
				// The new server directory is announced through the message queue along with the
				// client version.
				LSUpdateCandDirEvent event = new LSUpdateCandDirEvent(regSysId, candId, serverCandDir, clientVersion);
				LSMessageQueue.getInstance().postMessage(event);					
			} catch (Exception ex) {
				Log.error(LOG_HDR+"registerCandDir(): Failed to register candidate directory with server.",ex);
				// Any failure becomes an IOException, and the history is not rewritten, so the
				// next attempt registers again.
				throw new IOException("Unable to register candidate directory with server.",ex);
			}
			// Saving the history after setServerCandDir keeps the assigned server directory across
			// restarts.
			context.writeUploadHistory(); 
		}
	}

	public boolean isStopped() {
		return stopped;
	}
	
	public int totalPendingCount(){
		try {	
			File[] candDirs = findCandDirs();
			if(candDirs==null){
				return 0;
			}
			int totalcount = 0;
			for (File candDir : candDirs) {
				try {
					// A directory that fails is logged and left out of the sum instead of failing
					// the total.
					totalcount += pendingCount(candDir);
				} catch (Exception ex) {
					Log.warn(LOG_HDR+"totalPendingCount():Error\n", ex);
				}		
			}	
			return totalcount;
		}catch(Exception ex){
			Log.error(LOG_HDR+"totalPendingCount():Error\n", ex);
			throw new RuntimeException("Unable to read candidate directories:"+ex, ex);
		}
	}
	
	public int totalPendingCandidateCount(){
		try {							
			File[] candDirs = findCandDirs();
			if(candDirs==null){
				return 0;
			}
			
			int totalcount = 0;
			for (File candDir : candDirs) {
				// Unlike totalPendingCount, an error from any directory aborts the count with a
				// RuntimeException.
				if(pendingCount(candDir)>0){
					totalcount++;
				}
			}	
			
			return totalcount;
		}catch(Exception ex){
			Log.error(LOG_HDR+"totalPendingCandidateCount():Error...\n", ex);
			throw new RuntimeException("Unable to read candidate directories:"+ex, ex);
		}
	}

    public int pendingCount(File candDir){
		if(candDir.exists()){
			try{
				// Candidates recorded in uploaded.dat always report 0 pending.
				if(getUploadedCandidates().containsKey(candDir.getName())){
					return 0;
				}
				File historyFile = new File(candDir,HISTORY_FILENAME);
				int total = LocalFileInfo.listFilesRecursive(candDir).length;
				if(historyFile.exists()){
					String xml = FileUtil.readAllToString(historyFile);
					FileUploadContext history = (FileUploadContext) XMLSerializer.fromXML(xml);
					// An unparsable history counts every file as pending. Without a history, a
					// directory lacking appointment.bin reports 0, otherwise all its files, for
					// example 10 of 10.
					if(history!=null){
						return getPendingList(candDir, history).length;
					}
					return total;
				}else{
					File appointmentFile = new File(candDir, "appointment.bin"); 
					if(!appointmentFile.exists()){
						return 0;
					}
					return total;
				}	
			}catch(Exception ex){
				throw new RuntimeException("Unable to get pending count",ex);
			}
    	}else{
			// A missing directory is an error here, not 0.
			throw new RuntimeException("Candidate directory does not exist");
		}
    }

	public String uploadStatus(String regSysId, String candId) {
		try{
			File candDir = LocalServerManager.getCandDir(regSysId,candId);
			// The uploaded.dat lookup comes before the existence check, so a recorded candidate
			// reports all uploaded even if its directory is missing.
			if(getUploadedCandidates().containsKey(candDir.getName())){
				return "All items uploaded";
			}

			if(!candDir.exists()){
				return "error";
			}
			
			File historyFile = new File(candDir,HISTORY_FILENAME);
			int total = LocalFileInfo.listFilesRecursive(candDir).length;

			if(historyFile.exists()){
				String xml = FileUtil.readAllToString(historyFile);
				FileUploadContext history = (FileUploadContext) XMLSerializer.fromXML(xml);
				if(history!=null){
					int pending = getPendingList(candDir, history).length;
					if(pending>0){
						return pending + " of " + total + " items pending";
					}else if(total>0){
						return "All " + total + " items uploaded";
					} else {
						return "no item";
					}
				}else{
					// A history that parses to null is shown as awaiting recreation, since
					// getUploadHistory deletes and rebuilds it on the next upload pass.
					return "waiting for upload_history.xml to be recreated.";
				}
			}else{
				// Without a history, nothing has been recorded as sent, so every file counts as
				// pending.
				return total + " items pending";
			}	
		}catch(Exception ex){
			Log.info("Unable to find pending upload count.",ex);
			return "error";
		}
	}
	
	//**********************************************
	//This method writes the uploaded.dat file entry for the Candidate folder name
	//Once the files are uploaded from the candidate folder.
	//**********************************************
	private void writeUploadedCandidateFile() throws Exception {
		// The whole table is encrypted with the manager's secret key and rewrites the file each
		// time.
		File uploadedCandFile = new File(CacheProxyConfiguration.getResultsDirectory(), "uploaded.dat");

		// A table that was never loaded is not written, so an existing file is not overwritten.
		if(uploadedCandidates==null){
			return;
		}
		lsMgr.getSecretKey().encryptToFile(uploadedCandidates,uploadedCandFile);		
	}
	//**********************************************
	//This method adds the Candidate folder name to uploaded.dat
	//Once the files are uploaded from the candidate folder.
	//**********************************************
	public void addUploadedCandidate(String candId){
		Log.info ("added to uploaded.dat: "+candId);
		long now = System.currentTimeMillis();
		try{
			// A failed write is only logged; the in-memory entry still makes the timer skip the
			// candidate until restart.
			getUploadedCandidates().put(candId,now);
			writeUploadedCandidateFile();			
		}catch(Exception ex){
			Log.info("Failed to write uploaded candidate list to file.",ex);
		}						
	}
	//**********************************************
	//We need to read the uploaded.dat file and create the hashtable with the candidate name.
	//**********************************************
	public Hashtable<String, Long> getUploadedCandidates(){
		// A decryption or read failure yields an empty table, so every candidate is treated as not
		// yet uploaded.
		if(uploadedCandidates==null){
			try {
				File uploadedCandFile = new File(CacheProxyConfiguration.getResultsDirectory(), "uploaded.dat");
				
				if(uploadedCandFile.exists()){
					uploadedCandidates = (Hashtable) lsMgr.getSecretKey().decryptFromFile(uploadedCandFile);
				}
			}catch(Exception ex){
				Log.warn("Exception while reading uploaded candidate list",ex);
			}
			if(uploadedCandidates==null){
				uploadedCandidates = new Hashtable<String, Long>();				
			}
		}
		
		return uploadedCandidates;
	}
	
	//**********************************************
	//This method cleanes the old entries in uploadded.dat file
	// in cases of candidate folder dont exist anymore.
	//**********************************************
	private void cleaupOldUploadedEntries() {		
		// Keys are copied before the loop because entries are removed while iterating; the file is
		// rewritten only when something was removed.
		if(getUploadedCandidates()==null){
			return;
		}
		ArrayList<String> candList = new ArrayList<String>(uploadedCandidates.keySet());
		int removedcount = 0;
		for(String candId : candList){
			if(!candDirExist(candId)){
				uploadedCandidates.remove(candId);
				removedcount++;
				Log.info ("removed from uploaded.dat: "+candId);
			}			
		}
		try{
			if(removedcount>0) writeUploadedCandidateFile();
		}catch(Exception ex){
			Log.info("Failed to write uploaded candidate list to file.",ex);
		}		
	}
	//**********************************************
	//This method cleanes entry provided as a parameter in uploadded.dat file
	//**********************************************
	private void cleaupUploadedEntry(String canDir) {
		// Only an existing key triggers removal and a rewrite of uploaded.dat.
		if((uploadedCandidates!=null) && (uploadedCandidates.containsKey(canDir)))
		{
			uploadedCandidates.remove(canDir);
			Log.info ("removed from uploaded.dat: "+canDir);
			try{
				writeUploadedCandidateFile();
			}catch(Exception ex){
				Log.info("Failed to write uploaded candidate list to file.",ex);
			}
		}
	}
	
	private boolean candDirExist(String candId) {
		// The key is a directory name resolved under the same data root that findCandDirs scans.
		File dataDir = new File(ServerProperties.getTestLaunchDataRootDirectory());
		File candDir = new File(dataDir,candId);
		return candDir.exists();
	}	

}

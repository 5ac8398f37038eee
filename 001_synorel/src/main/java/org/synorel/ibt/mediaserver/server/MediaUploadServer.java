package org.synorel.ibt.mediaserver.server;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.mediaserver.common.MediaUploadException;
import org.synorel.util.classutil.ClassUtil;
import org.synorel.util.classutil.StackTraceUtil;
import org.synorel.util.lang.ThreadContext;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upload server that streams media fragments into a timestamped file and renames it to the locator
 * name on completion. When writes are slow, a process-wide flag switches later uploads to the
 * secondary directory, and finished files there are moved to the primary directory in the
 * background.
 */
public class MediaUploadServer extends CFDataUploadServer implements org.synorel.ibt.mediaserver.common.MediaUploadService {
	
	private final static Logger LOG = LoggerFactory.getLogger(MediaUploadServer.class);


	private String locator;
	private boolean setup;
	private MediaDataType mediaType;

	private static final String DEFAULT_MEDIA_DIRECTORY = "media";
	private static final String MEDIA_DIRECTORY_PROP = "ibt.mediaserver.data.dir";
	private static final String MEDIA_FALLBACK_DIRECTORY_PROP = "ibt.mediaserver.fallback.dir";
	private static final String MEDIASERVER_PROPERTY_FILE = "mediaserver.properties";
	private static final String MEDIASERVER_FILE_URL_PREFIX = "ibt.mediaserver.file.access.url.prefix";
	private static final String MEDIASERVER_USE_LOCAL_PROP = "ibt.mediaserver.use.local";
	
	private File writeFile; // the actual file being written
	private File destFile;
	private boolean useLocalFile;
	private static Properties mediaServerProperties;
	
	private boolean closed;
	private boolean isNotSaveMedia;

	// timer that flags slow writes so that later media goes to the local directory
	private static Timer checkTimer = new Timer();
	/**
	 * Write file names are the locator plus '-' and a 17-digit millisecond timestamp.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	public MediaUploadServer() {
		setBufferingData(false);
	}

	/**
	 * The '_QC' check comes before the state check, so a QC locator can be set up repeatedly; it
	 * only marks this instance so that fragments and completion are skipped. Any other second
	 * setup throws.
	 */
	public Object setup(String locator, MediaDataType mediaType) throws MediaUploadException {
		this.locator = locator;

		// locators containing '_QC' belong to item QC; their media is not saved
		if (locator.contains("_QC")) {
			isNotSaveMedia = true;
			LOG.info("Not saving the media for item QC: {}", locator);
			return locator;
		}
		
		if (setup) throw new MediaUploadException("Invalid state:the media service has already been setup.");
		
		this.mediaType = mediaType;
		
		try {
			// The use-local flag is read once per upload, so a later change does not redirect an
			// upload already in progress.
			useLocalFile = useLocalMediaDir();
			setupWriteFile(locator);
		} catch (IOException e) {
			LOG.error("Cannot open media file to write.", e);
			throw new MediaUploadException("Failed to open media file to write:" + StackTraceUtil.getStackTrace(e));
		}
		
		setup = true;
		
		return locator;
	}

	// choose the timestamped file to write to and the final destination file
	private void setupWriteFile(String locator) throws IOException {
		if (useLocalFile) {
			// Data goes to a timestamped name so that a partial file never holds the locator name;
			// the rename in processCompleted publishes it.
			writeFile = new File(getSecondaryMediaDir(), locator + "-" + dateFormat.format(new Date()));
			destFile = new File(getSecondaryMediaDir(), locator);
		} else {
			writeFile = new File(getPrimaryMediaDir(), locator + "-" + dateFormat.format(new Date()));
			destFile = new File(getPrimaryMediaDir(), locator);
		}
		// Ensure that the data directory exists!
		File fileDir = writeFile.getParentFile();

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		LOG.info("Opening media file {}", writeFile.getAbsolutePath());

	}
	
	protected void processCompleted(byte[] whole) throws CFDataUploadException {
		if (isNotSaveMedia) {
			return;
		}
		
		// after finish writting, rename the file to normal file name and do other processes.
		try {
			// closed is set before the rename, so later fragments are rejected even if the rename
			// fails.
			closed = true;
			// An existing file with the locator name is renamed aside to name.0, name.1 and so on,
			// not overwritten.
			checkTargetFile(destFile);
			if (!writeFile.renameTo(destFile)) {
				throw new IOException("Failed to rename " + writeFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
			}
			
			if (useLocalFile) {
				// if it is previously saved in secondary (local) directory, move it to primary directory
				File remoteTargetFile = new File(getPrimaryMediaDir(), locator);
				asyncMoveFile(destFile, remoteTargetFile);
			}
			
			LOG.info("Media file closed:{}.", locator);
		} catch (Exception e) {
			LOG.error("Error when closing Media Upload Server:", e);
			throw new CFDataUploadException(StackTraceUtil.getStackTrace(e));
		}
	}
	
	/**
	 * Resolved once and cached. The object stored under the system property
	 * "ibt.server.properties" takes precedence over mediaserver.properties. Because that same
	 * object is cached, setting the use-local flag changes it there too.
	 */
	private static Properties getMediaServerProperties() throws IOException {
		if (mediaServerProperties == null) {
			mediaServerProperties = (Properties)System.getProperties().get("ibt.server.properties");
			if (mediaServerProperties == null) {
				// load from properties files
				mediaServerProperties = new Properties();
				mediaServerProperties.load(ClassUtil.loadFileFromCallersClassDirectory(MEDIASERVER_PROPERTY_FILE));
			}
		}
		return mediaServerProperties;
	}

	protected void processFragment(byte[] fragment) throws CFDataUploadException {

		if (isNotSaveMedia) {
			LOG.info("Skipping the media fragment for item QC: {}", locator);
			return;
		}
		
		if (!closed) {
			try {
				// A write taking longer than 10 seconds turns on use-local for later uploads; this
				// write still completes.
				appendToRemoteFile(writeFile, fragment, 10000L);
			} catch (IOException e) {
				LOG.error("Failed to write media data to file", e);
				throw new CFDataUploadException("Write failed:" + e, e);
			}
		} else {
			throw new CFDataUploadException("Write failed : stream is already closed.");
		}
	}

	/**
	 * this method is used to save content to S3.
	 * 
	 * @param mediaLocator
	 * @param content
	 * @param metadata
	 * @throws IOException
	 */
	public static void saveMediaFileS3(String mediaLocator, byte[] content, ObjectMetadata metadata) throws Exception {
		S3ResultsAccessLambda s3 = null;
		try {
			s3 = new S3ResultsAccessLambda(ServerProperties
					.isServerlessContainer());
		} catch (Exception e) {
			throw new IOException(e);
		}
		
		s3.writeMediaFile(content, mediaLocator, metadata);
	}
	
	/**
	 * this method is used to save content to a file. if the use-local property is set, it will write to the local dir first, then move to the primary dir
	 *
	 * @param mediaLocator
	 * @param content
	 * @throws IOException
	 */
	public static void saveMediaFile(String mediaLocator, byte[] content) throws IOException {
		// Unlike streamed uploads, this writes straight to the final name, with a 30-second limit
		// for the use-local switch.
		File remoteTargetFile = new File(getPrimaryMediaDir(), mediaLocator);

		if (useLocalMediaDir()) {
			// if the media dir is set local directory.
			File localTargetFile = new File(getSecondaryMediaDir(), mediaLocator);
			checkTargetFile(localTargetFile);
			appendToRemoteFile(localTargetFile, content, 30000L);
			
			// move it to the primary location.
			asyncMoveFile(localTargetFile, remoteTargetFile);
		} else {
			checkTargetFile(remoteTargetFile);
			appendToRemoteFile(remoteTargetFile, content, 30000L);
		}
	}

	/**
	 * get the configured primary media directory
	 *
	 * @return the primary media directory
	 * @throws IOException
	 */
	private static String getPrimaryMediaDir() throws IOException {
		return getMediaServerProperties().getProperty(MEDIA_DIRECTORY_PROP, DEFAULT_MEDIA_DIRECTORY);
	}
	
	private static boolean useLocalMediaDir() throws IOException {
		return getMediaServerProperties().getProperty(MEDIASERVER_USE_LOCAL_PROP, "false")
				.equalsIgnoreCase("true");
	}
	
	public static String getSecondaryMediaDir() throws IOException {
		return getMediaServerProperties().getProperty(MEDIA_FALLBACK_DIRECTORY_PROP, DEFAULT_MEDIA_DIRECTORY);
	}
	
	/**
	 * if the file exists, rename it to the first free name with a numeric suffix.
	 *
	 * @param file
	 */
	private static void backupFile(File file) {
		if (file.exists()) {
			File backupFile = null;
			int i = 0;
			while (true) {
				// For example, if x and x.0 exist, x is renamed to x.1.
				backupFile = new File(file.getAbsolutePath() + "." + i);
				if (!backupFile.exists()) {
					file.renameTo(backupFile);
					break;
				}
				++i;
			}
		}
	}
	
	/**
	 * if the file exists, back it up; otherwise make sure its parent directory exists
	 * @param file
	 * @throws IOException
	 */
	private static void checkTargetFile(File file) throws IOException {
		if (file.exists()) {
			backupFile(file);
		} else {
			// Ensure that it's parent directory exists!
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					throw new IOException("Failed to create directory:" + file.getParent());
				}
			}
		}
	}
	
	/**
	 * rename a file to a new location; if that fails, copy it and delete the original file. 
	 * 
	 * @param source
	 * @param target
	 * @return whether the file was moved
	 * @throws IOException
	 */
	private static boolean moveFile(File source, File target) throws IOException {
		LOG.info("Renaming file {} to {}", source.getAbsolutePath(), target.getAbsolutePath());

		// renameTo can fail, for example across file systems, so the fallback copies the file and
		// then deletes the source.
		if (!source.renameTo(target)) {
			LOG.warn("Cannot Rename ... Moving file {} to {}", source.getAbsolutePath(), target.getAbsolutePath());

			FileInputStream fin = new FileInputStream(source);
			FileOutputStream fout = new FileOutputStream(target);

			StreamPump pump = new StreamPump(fout, fin);

			try {
				pump.waitFor();
			} catch (InterruptedException e) {
				throw new IOException("InterruptedException while waiting for copy to finished:" + e);
			}
			fin.close();
			fout.close();
			LOG.info("Done copying, removing {}", source.getAbsolutePath());
			// Returns false if the source cannot be deleted, which makes the copy thread retry
			// this move after its pause.
			return removeFileAndEmptyDir(source);
		} else {
			LOG.debug("File renamed.");
		}
		return true;
	}
	
	/**
	 * remove the file, and remove its parent directory if it is empty
	 * @param file
	 * @return whether the file can be removed
	 */
	private static boolean removeFileAndEmptyDir(File file) {
		if (file.delete()) {
			LOG.info("Removed {}", file.getAbsolutePath());

			// This only removes the parent when it is empty; a non-empty directory stays.
			file.getParentFile().delete();
			return true;
		}
		LOG.warn("Cannot remove {}", file.getAbsolutePath());

		return false;
	}
	
	// copy thread
	private static Vector<File[]> fileMoveList = new Vector<File[]>();
	private static Thread copyThread;
	
	/**
	 * First put the task on the Queue. Then start the copy thread ONLY if needed!
	 * @param source
	 * @param target
	 */
	private static void asyncMoveFile(File source, File target) {
		// Adding and notifying under the lock wakes a copy thread that is waiting for work; a new
		// thread is created only when none is recorded.
		synchronized (fileMoveList) {
			fileMoveList.add(new File[]{source, target});
			fileMoveList.notifyAll();
			
			if (copyThread == null) {
				// Since a copy thread is needed ... Create and start it!
				copyThread = new Thread() {
					public void run() {
						// clear the log label for this thread
						ThreadContext.remove("log.label");
						
						File[] files = null;
						
						try {
							while (true) {
								// The head entry is removed only after a successful move, so order
								// is kept and a failing entry holds up later ones until it
								// succeeds.
								files = fileMoveList.get(0);
								LOG.info("Moving file {} to {}", files[0], files[1]);

								checkTargetFile(files[1]);
								if (moveFile(files[0], files[1])) {
									fileMoveList.remove(0);
								} else {
									LOG.warn("Failed to move file {} to {}", files[0], files[1]);

									// if the copy failed, then we better wait for 3 minutes and try again
									Thread.sleep(180000L);
								}
								synchronized (fileMoveList) {
									// The thread exits after two idle minutes; the next
									// asyncMoveFile call starts a new one.
									if (fileMoveList.size() == 0) {
										// If the thread sits idle for two minutes ... it's time to quit!
										fileMoveList.wait(120000L); // 2 minutes
										if (fileMoveList.size() == 0) {
											// the list is still empty ... We have tried for a while with no more work to be done ... time to exit!
											copyThread = null;
											return;
										}
									}
								}
							}
						} catch (Exception e) {
							// log the failure once and stop the thread
							Object[] logParms = new Object[] { files[0], files[1] };
							// Any exception ends the thread. Entries still queued stay in the list
							// for the next thread.
							LOG.warn("Failed to move file from {} to {}", logParms, e);
						} finally {
							LOG.debug("Thread exiting");

							copyThread = null;
						}
					}
				};
				copyThread.setName("MediaUploadFileCopyThread");
				copyThread.start();
			}
		}
	}

	/**
	 * store the configuration that tells that all media will go to local dir
	 */
	private static void setUseLocalFile() {
		try {
			LOG.warn("WARNING:setting 'write to local file' flag.");
			getMediaServerProperties().setProperty(MEDIASERVER_USE_LOCAL_PROP, "true");
		} catch (IOException e) {
			LOG.error("Error setting {} flag", MEDIASERVER_USE_LOCAL_PROP, e);
		}
	}
	
	/**
	 * append data to a file. If writing takes longer than the limit, the use-local flag is set so that later media
	 * is written to the local dir first.
	 * 
	 * @param file
	 * @param data
	 * @param limit
	 * @throws IOException
	 */
	private static void appendToRemoteFile(File file, byte[] data, long limit) throws IOException {
		// The task fires only if the write is still running after limit milliseconds. The cancel
		// in finally stops it otherwise, including when the write throws. This class only ever
		// sets the flag to "true".
		TimerTask task = new TimerTask() {
			public void run() {
				setUseLocalFile();
			}
		};
		
		checkTimer.schedule(task, limit);
		
		try {
			 final FileOutputStream out = new FileOutputStream(file, true);
			 out.write(data);
			 out.close();
		} finally {
			task.cancel();
		}
	}	
}

/*
 * Server-side handler for a per-session upload service. A client first asks for an upload ID,
 * which picks or creates a directory under the configured result directory, and then sends files
 * that are written into that directory. Each write restarts a one-shot timer, so an upload-status
 * collector runs over the directory once no upload has arrived for the configured delay; status
 * files also trigger an immediate collection. When status.txt arrives, its first field is compared
 * with the status of the latest ".processed" sibling directory to decide whether to write
 * process.log or duplicate.log. Static helpers decrypt sealed media files from a candidate's media
 * subdirectory into the configured media directory.
 */
package org.synorel.ibt.delivery.server.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.common.standalone.FileInfo;
import org.synorel.ibt.delivery.common.standalone.StandaloneUploadException;
import org.synorel.ibt.delivery.common.standalone.StandaloneUploadFileData;
import org.synorel.ibt.delivery.common.standalone.StandaloneUploadService;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the StandaloneUploadService.
 */
public class StandaloneUploadServer extends CFServiceServerBase implements
		StandaloneUploadService {
	private static final Logger Log = LoggerFactory
			.getLogger(StandaloneUploadServer.class);

	/**
	 * Separator that clients always send; localizeSeparator and normalizeSeparator translate
	 * between it and File.separatorChar.
	 */
	private static final char FILE_SEPARATOR = '/';
	private static final String MEDIA_FILE_PREFIX = "media";
	/**
	 * These three patterns, together with equals(".."), reject "../x", "x/.." and "a/../b". They
	 * are built from File.separator, so every check must run after localizeSeparator has converted
	 * the client's '/'.
	 */
	private static final String PARENT_DIR_PREFIX = "..".concat(File.separator);
	private static final String PARENT_DIR_SUFFIX = File.separator.concat("..");
	private static final String PARENT_DIR_STRING = File.separator.concat("..").concat(File.separator);
	// Delay before the upload status is checked after the last upload
	private long standaloneUploadStatusTimerDelayMs;
	/**
	 * Joins the requested ID and a counter when the plain directory name is taken, e.g. "one~2".
	 */
	public static final String DUP_SEPARATOR = "~";
	// If a user starts a new session, the number associated with the upload
	// directory will
	// go by sequence: one, one~1, one~2, etc.
	private String localizedUploadId;
	/**
	 * Incremented only when a session context is present; used only in log messages.
	 */
	private int requestNum = 0;
	/**
	 * One timer per server instance, created in the constructor; only the scheduled tasks are
	 * cancelled and replaced, never the timer.
	 */
	private Timer timer;
	/**
	 * The pending status task; uploadFile cancels it and schedules a new one on every write.
	 */
	private UpdateUploadStatusTimerTask updateUploadStatusTimerTask;
	/**
	 * Used for the immediate collection when a status file is uploaded; the timer task builds its
	 * own collector instead.
	 */
	private APCJUploadStatusCollector apcjUploadStatusCollector;

	/**
	 * Constructor
	 */
	public StandaloneUploadServer() {
		Log.debug("Start Upload Server for CF Session ID:"
				+ CFSessionContext.getContext().getAttribute(
						"session.id"));
		// Create the upload status timer
		this.timer = new Timer();

		// The delay is read once here, so a later change to the property does not affect an
		// existing instance.
		this.standaloneUploadStatusTimerDelayMs = ServerProperties
				.getStandaloneUploadStatusTimerMs();
		Log.debug("Upload Status Timer Interval is set to:{}",
				this.standaloneUploadStatusTimerDelayMs);

		// Create an APCJUploadStatusCollector instance
		this.apcjUploadStatusCollector = new APCJUploadStatusCollector();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.cf.server.service.CFServiceServerBase#makeRequest(java.lang.
	 * String, java.lang.String, java.lang.Object[])
	 */
	public Object makeRequest(String serviceName, String methodName,
			Object[] args) throws Exception {
		// set log label for the request processing thread
		if (CFSessionContext.getContext() != null) {
			// Set before delegating, so log lines from the dispatched service method carry this
			// label.
			CFSessionContext.getContext().setLogLabel("standalone-upload");
			requestNum++;
			Log.debug("Making upload request # {} for CF Session ID:{}",
					requestNum, CFSessionContext.getContext().getAttribute(
							"session.id"));
		}
		// The base class dispatches to the named method of this service.
		return super.makeRequest(serviceName, methodName, args);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#getUploadId
	 * (java.lang.String)
	 */
	public String getUploadId(String localId)
			throws StandaloneUploadException {
		// Without overwrite, an existing directory makes getUploadId choose a new suffixed name.
		return getUploadId(localId, Boolean.valueOf(false));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#getUploadId
	 * (java.lang.String, java.lang.Boolean)
	 */
	public String getUploadId(String localId, Boolean overwrite)
			throws StandaloneUploadException {
		// On a '\\' platform "a/../b" becomes "a\\..\\b" here, which then matches
		// PARENT_DIR_STRING.
		localId = localizeSeparator(localId);
		if (localId.contains(PARENT_DIR_STRING) || localId.startsWith(PARENT_DIR_PREFIX) || localId.endsWith(PARENT_DIR_SUFFIX)
				|| localId.equals("..")) {
			Log.info("SECURITY_ALERT:unexpected upload Id: {}", localId);
			throw new StandaloneUploadException("Unexpected upload id.");
		}

		String uploadId = localId;
		// The result directory is created on demand; a failed mkdirs aborts with an exception
		// before any upload directory is chosen.
		File baseDir = new File(ServerProperties.getStandaloneResultDirectory());
		if (!baseDir.exists()) {
			if (!baseDir.mkdirs()) {
				Log.info("Failed to create result directory: {}",
						baseDir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Failed to create result directory.");
			}
		}
		File uploadDir = new File(baseDir, uploadId);
		// Unless overwriting, append ~1, ~2, ... to the ID until an unused
		// directory name is found.
		int count = 0;
		// Tries the plain ID first, then the ID plus "~1", "~2", and so on until a name is free.
		// For example, if "one" and "one~1" exist, the result is "one~2". With overwrite the loop
		// is skipped and localId is used even if it exists. A null overwrite fails on unboxing
		// here.
		if (!overwrite) {
			do {
				if (count == 0) {
					uploadDir = new File(baseDir, uploadId);
				} else {
					uploadId = localId + DUP_SEPARATOR + count;
					uploadDir = new File(baseDir, uploadId);
				}
				count++;
			} while (uploadDir.exists());
		}

		// Only a missing directory is created, so with overwrite an existing directory is reused
		// with its files still in place.
		if (!uploadDir.exists()) {
			if (!uploadDir.mkdirs()) {
				Log.info("Failed to create candidate result directory: {}",
						uploadDir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Failed to create candidate result directory.");
			}
		}
		Log.info("getUploadId():upload dir created {}",
				uploadDir.getAbsolutePath());
		Log.info("getUploadId():localId = {},uploadId = {}", localId, uploadId);

		// Remembers the platform-separator form so later calls can compare their localized ID with
		// it; the caller receives the '/' form.
		localizedUploadId = uploadId;
		uploadId = normalizeSeparator(uploadId);
		return uploadId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#getUploadedFileInfo
	 * (java.lang.String)
	 */
	public FileInfo[] getUploadedFileInfo(String uploadId)
			throws StandaloneUploadException {
		// Same parent-directory rejection as getUploadId.
		uploadId = localizeSeparator(uploadId);
		if (uploadId.contains(PARENT_DIR_STRING) || uploadId.startsWith(PARENT_DIR_PREFIX) || uploadId.endsWith(PARENT_DIR_SUFFIX)
				|| uploadId.equals("..")) {
			Log.warn("SECURITY_ALERT:unexpected upload Id: {}", uploadId);
			throw new StandaloneUploadException("Unexpected upload id.");
		}
		Log.info("getUploadedFileInfo():id=" + uploadId);
		// A mismatch is only logged, and the given ID then replaces the remembered one; the call
		// is not refused.
		if (localizedUploadId == null || !localizedUploadId.equals(uploadId)) {
			Log.warn("unexpected mismatch in upload ID: {} <> {}",
					localizedUploadId, uploadId);
			localizedUploadId = uploadId;
		}
		File baseDir = new File(ServerProperties.getStandaloneResultDirectory());
		File uploadDir = new File(baseDir, uploadId);
		// A missing directory is created so the listing comes back empty instead of failing; the
		// result of mkdirs is not checked.
		if (!uploadDir.exists()) {
			uploadDir.mkdirs();
		}
		return FileInfo.getFilesInfo(uploadDir);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#uploadFile
	 * (java.lang.String, java.lang.String, byte[])
	 */
	public Boolean uploadFile(String uploadId, String fileName, byte[] content)
			throws StandaloneUploadException {
		// In addition to the parent-directory patterns, absolute paths are refused for both the
		// upload ID and the file name.
		uploadId = localizeSeparator(uploadId);
		if (uploadId.contains(PARENT_DIR_STRING) || uploadId.startsWith(PARENT_DIR_PREFIX) || uploadId.endsWith(PARENT_DIR_SUFFIX)
				|| uploadId.equals("..") || new File(uploadId).isAbsolute()) {
			Log.info("SECURITY_ALERT:unexpected upload Id: {}", uploadId);
			throw new StandaloneUploadException("Unexpected upload id.");
		}
		Log.info("uploadFile():id = {}, file = {}, size = {}", uploadId,
				fileName, content.length);
		fileName = localizeSeparator(fileName);
		if (fileName.contains(PARENT_DIR_STRING) || fileName.startsWith(PARENT_DIR_PREFIX) || fileName.endsWith(PARENT_DIR_SUFFIX)
				|| fileName.equals("..") || new File(fileName).isAbsolute()) {
			Log.info("SECURITY_ALERT:unexpected file name: {}", fileName);
			throw new StandaloneUploadException("Unexpected file name.");
		}

		if (localizedUploadId == null || !localizedUploadId.equals(uploadId)) {
			Log.warn("unexpected mismatch in upload ID: {} <> {}",
					localizedUploadId, uploadId);
			localizedUploadId = uploadId;
		}

		try {
			File baseDir = new File(
					ServerProperties.getStandaloneResultDirectory());
			// The upload directory is resolved against the canonical base and must already exist,
			// normally from getUploadId; unlike getUploadedFileInfo, it is not created here.
			File uploadDir = new File(baseDir.getCanonicalPath(), uploadId);
			if (!uploadDir.exists()) {
				Log.info("Cannot find candidate result directory: {}",
						uploadDir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Cannot find candidate result directory.");
			}
			File targetFile = new File(uploadDir, fileName);
			// Creates intermediate directories for names that contain subpaths, such as
			// "media/x.spx.enc".
			targetFile.getParentFile().mkdirs();

			// Replaces any existing file of the same name.
			FileOutputStream fout = new FileOutputStream(targetFile);
			fout.write(content);
			fout.close();

			// Bookkeeping files that live inside the upload directory next to the uploaded files.
			File processedLog = new File(uploadDir, "process.log");
			File processedLogBak = new File(uploadDir, "process.bak");
			File duplicateFile = new File(uploadDir, "duplicate.log");

			Log.debug("Uploaded file {} for candidate directory {}", fileName,
					uploadDir);

			// cancel the current timer
			if (this.updateUploadStatusTimerTask != null) {
				// Cancelling the pending task debounces the status check. With a delay of 30000 ms
				// and uploads at 0 s and 10 s, collection runs once, at 40 s.
				this.updateUploadStatusTimerTask.cancel();
			}

			// now reset the timer
			this.updateUploadStatusTimerTask = new UpdateUploadStatusTimerTask(
					uploadDir);
			this.timer.schedule(updateUploadStatusTimerTask,
					this.standaloneUploadStatusTimerDelayMs);

			// These three names trigger a collection right away with flag true, in addition to the
			// delayed one that uses false.
			if (fileName.equals("status.txt")
					|| fileName.equals("upload_status.xml")
					|| fileName.equals("StandaloneRegistration.xml")) {
				Log.info("Updating upload status data because status.txt,upload_status.xml, or StandaloneRegistration.xml is being uploaded");
				apcjUploadStatusCollector.getCandidateUploadStatus(
						uploadDir.getAbsolutePath(), true);
			}

			// Compare the uploaded status with the last processed folder's
			// status and record already processed or duplicate candidates
			if (fileName.equals("status.txt")) {
				// Takes the first '|'-separated field, trimmed, decoding with the platform default
				// charset; for example, "500|done" gives "500".
				String inStatus = new String(content).split("\\|")[0].trim();
				// processedStatus is "" when there is no processed sibling or its status.txt
				// cannot be read.
				File processedFolder = getLastProcessedFolder(uploadDir);
				String processedStatus = getStatus(processedFolder);
				String processedLogStatement = "";
				String duplicateLogStatement = "";

				// Both statements stay "" unless a processed folder was found.
				if (processedFolder != null) {
					processedLogStatement = new Timestamp(
							System.currentTimeMillis())
							+ "\n"
							+ " this candidate was already processed"
							+ "\n"
							+ processedFolder.getAbsolutePath()
							+ "\n"
							+ " status= " + processedStatus;
					duplicateLogStatement = "May need to delete data from all backend systems"
							+ "\n" + processedLogStatement;
				}

				// When the new status is not "500", process.log is written once, and only if a
				// previous status exists. When it is "500", process.log is written only if the
				// previous status was also "500". If process.log already exists and the previous
				// status was not "500", it is moved to process.bak and duplicate.log is written
				// instead.
				if (!inStatus.equals("500")) {
					if (!processedLog.exists() && !processedStatus.equals("")) {
						writeProcessedLog(processedLog, processedLogStatement);
					}
				} else {
					if (!processedLog.exists() || processedStatus.equals("500")) {
						if (processedStatus.equals("500")) {
							writeProcessedLog(processedLog,
									processedLogStatement);
						}

					} else {
						// The result of renameTo is ignored, so a failed rename still leads to
						// duplicate.log being written.
						processedLog.renameTo(processedLogBak);
						FileOutputStream fdup = new FileOutputStream(
								duplicateFile);
						fdup.write(duplicateLogStatement.getBytes());
						fdup.close();

						return Boolean.TRUE;
					}
				}
			}
		} catch (Exception e) {
			// Every failure, including the missing-directory exception thrown above, is wrapped in
			// a new StandaloneUploadException.
			Log.error("Failed to write result file", e);
			throw new StandaloneUploadException("Failed to write result file",
					e);
		}
		return Boolean.TRUE;

	}

	// write log to process.log
	private void writeProcessedLog(File processedLog, String content)
			throws IOException {
		// Overwrites any earlier process.log.
		FileOutputStream fpro = new FileOutputStream(processedLog);
		fpro.write(content.getBytes());
		fpro.close();
	}

	// return status of the folder
	private String getStatus(File folder) {
		// Returns "" for a null or missing folder or on any read error; otherwise it returns the
		// first '|' field of the folder's status.txt as read, without trimming.
		String status = "";
		try {
			if (folder == null) {
				return status;
			}
			if (!folder.exists()) {
				return status;
			}
			status = FileUtil.readAllToString(new File(folder, "status.txt"));
			String[] splits = status.split("\\|");
			return splits[0];
		} catch (Exception e) {
			Log.error("Can not get Processed Folder Status", e);
			return "";
		}
	}

	// return the last processed folder so can check status
	private File getLastProcessedFolder(File folder) {
		File fPrevious = null;
		// For upload directory X, checks "X.processed", then "X~1.processed", "X~2.processed", and
		// so on, and returns the last one that exists in that unbroken run. For example, if
		// "X.processed" and "X~1.processed" exist but "X~2.processed" does not, it returns
		// "X~1.processed". If "X.processed" is missing, it returns null.
		File f = new File(folder.getParent(), folder.getName() + ".processed");
		if (f.exists()) {
			fPrevious = f;
			File fCurrent = f;
			for (int i = 1;; i++) {
				File fi = new File(folder.getParent(), folder.getName() + "~"
						+ i + ".processed");
				if (fi.exists()) {
					fPrevious = fCurrent;
					fCurrent = fi;
				} else {
					break;
				}
			}
			return fCurrent;
		} else {
			return fPrevious;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#uploadFiles
	 * (java.lang.String,
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadFileData[])
	 */
	public Boolean uploadFiles(String uploadId, StandaloneUploadFileData[] items)
			throws StandaloneUploadException {
		// Items are written in order, and each write resets the status timer. The first failure
		// stops the loop, and files already written stay in place.
		for (StandaloneUploadFileData item : items) {
			uploadFile(uploadId, item.getFileName(), item.getContent());
		}
		Log.debug("Done uploading file for request # {} session ID {}",
				new Object[] {
						requestNum,
						CFSessionContext.getContext().getAttribute(
								"session.id") });
		return Boolean.TRUE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.delivery.common.standalone.StandaloneUploadService#closeSession
	 * ()
	 */
	public void closeSession() {
	}

	/**
	 * Switch to the platform specific file separator. Since the Java client
	 * always speaks '/', we need to translate it to whatever the server uses.
	 * 
	 * @param in
	 *            String to be converted
	 * @return String with the local file separator
	 */
	private static String localizeSeparator(String in) {
		// A no-op where the platform separator is already '/'; elsewhere every '/' becomes the
		// platform separator.
		if (File.separatorChar != FILE_SEPARATOR) {
			return in.replace(FILE_SEPARATOR, File.separatorChar);
		}

		return in;
	}

	/**
	 * Return the OS-independent server representation of the given file ID.
	 * Since the Java client always speaks '/', we need to translate it to
	 * whatever the server uses.
	 * 
	 * @param in
	 *            String to be converted
	 * @return OS-independent ID
	 */
	private static String normalizeSeparator(String in) {
		// Inverse of localizeSeparator, so IDs handed back to clients always use '/'.
		if (File.separatorChar != FILE_SEPARATOR) {
			return in.replace(File.separatorChar, FILE_SEPARATOR);
		}
		return in;
	}

	/**
	 * Takes the key directly, accepts both ".spx.enc" and ".ogg.enc" files, and passes regSysId
	 * and newCandId on for the locator rewrite.
	 */
	public static void processMediaFile(File candDir, String regSysId,
			String newCandId, SecretKey secretKey) throws Exception {
		Log.info("processMediaFile: dir = {}", candDir.getAbsolutePath());
		if (!candDir.exists()) {
			throw new Exception("Failed to find candidate directory:"
					+ candDir.getAbsolutePath());
		}

		File candMediaDir = new File(candDir, MEDIA_FILE_PREFIX);
		if (!candMediaDir.exists()) {
			// It is not an error if media dir does not exist.
			Log.info("No media file found in candidate dir: {}", candDir);
			return;
		}

		// Only direct children are handled; subdirectories are skipped, not searched.
		File[] allFiles = candMediaDir.listFiles();
		Log.info("{} files found in {}", allFiles.length,
				candMediaDir.getAbsolutePath());
		// now process each file
		for (File mediaFile : allFiles) {
			Log.info("checking {}", mediaFile.getName());
			if (mediaFile.isDirectory()) {
				Log.info("it is a directory ... skipping");
				continue;
			}
			String mediaFileName = mediaFile.getName();

			if (mediaFileName.endsWith(".ogg.enc")) {
				Log.info("OGG Encoded file " + mediaFileName);
			}

			// Files with other extensions are logged and skipped without failing the call.
			if (!(mediaFileName.endsWith(".spx.enc") || mediaFileName
					.endsWith(".ogg.enc")))
				Log.warn("Unexpected extension, ignoring {}", mediaFileName);

			else {
				decryptMediaFile(mediaFile, regSysId, newCandId, secretKey);
			}
		}
	}

	/**
	 * Derives the key from the password stored for candidateId, accepts only ".spx.enc" files, and
	 * passes serverType and fullFileName in the regSysId and newCandId positions of
	 * decryptMediaFile.
	 */
	public static void processMediaFile(File candidateDir, String serverType,
			String fullFileName, String candidateId) throws Exception {
		File absoluteDir = candidateDir;
		Log.info("processMediaFile:absolute dir = {}", absoluteDir.getAbsolutePath());

		if (!absoluteDir.exists()) {
			throw new Exception("Failed to find candidate directory:"
					+ absoluteDir.getAbsolutePath());
		}

		File mediaDir = new File(absoluteDir, MEDIA_FILE_PREFIX);
		if (!mediaDir.exists()) {
			Log.info("No media file found in cand dir: {}", candidateDir);
			return;
		}

		// The password lookup happens only after the media directory is known to exist, so a
		// candidate without media needs no key.
		String keyPwd = ServerUtility.getCacheAccessCF().getKeyPassword(candidateId);
		Log.info("keypassword retrieved");
		SecretKey key = EncryptionHelper.generateSecretKey(keyPwd);

		File[] mediaFiles = mediaDir.listFiles();

		Log.info("{} files found in {}", Integer.valueOf(mediaFiles.length), mediaDir.getAbsolutePath());
		for (File mediaFile : mediaFiles) {
			Log.info("checking {}", mediaFile.getName());
			if (mediaFile.isDirectory()) {
				Log.info("it is a directory ... skipping");
				continue;
			}
			String mfName = mediaFile.getName();

			if (!mfName.endsWith(".spx.enc")) {
				Log.warn("Unexpected extension, ignoring {}", mfName);
				continue;
			}

			decryptMediaFile(mediaFile, serverType, fullFileName, key);
		}
	}

	/**
	 * Decrypt the given media file and save the content in the media directory
	 * in its destination location.
	 * 
	 * @param encryptedMediaFile
	 *            the encrypted file containing the media content.
	 * @param secretKey
	 *            the decryption key.
	 * @throws Exception
	 */
	protected static void decryptMediaFile(File encryptedMediaFile,
			String regSysId, String newCandId, SecretKey secretKey)
			throws Exception {

		// Each file holds two serialized objects, read in this order: the original locator String,
		// then the SealedObject with the media bytes.
		Log.info("Processing media file: {}", encryptedMediaFile.getName());
		FileInputStream fin = null;
		ObjectInputStream oin = null;
		String originalLocator = null;
		SealedObject sealedObject = null;
		try {
			// get the Sealed object from the file.
			Log.debug("Reading uploaded file...");
			fin = new FileInputStream(encryptedMediaFile);
			// resolveClass refuses any class other than String, SealedObject or byte[] with an
			// InvalidClassException before that object is built.
			oin = new ObjectInputStream(fin) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(String.class.getName())
							&& !name.equals(SealedObject.class.getName())
							&& !name.equals(byte[].class.getName())) {
						throw new InvalidClassException(name,
								"Unexpected class in media file");
					}
					return super.resolveClass(desc);
				}
			};
			originalLocator = (String) oin.readObject();
			sealedObject = (SealedObject) oin.readObject();
			Log.debug("Done reading uploaded file...");
		} finally {
			// Streams are closed even when reading or the class check fails, and the exception
			// then propagates.
			if (oin != null) {
				oin.close();
			}
			if (fin != null) {
				fin.close();
			}
		}

		// The decrypted object is cast to byte[]; any other type raises a ClassCastException.
		byte[] mediaContent = (byte[]) EncryptionHelper.decryptObject(
				sealedObject, secretKey);
		Log.info("Done encrypting media content.");

		// update the locator if the registration system is 'CD'
		String targetLocator = updateLocator(originalLocator, regSysId,
				newCandId);
		Log.info("target media locator = {}", targetLocator);

		// now save the decrypted content in the media directory.
		String mediaDirBase = ServerProperties.getMediaDirectory();
		// Canonicalizing resolves ".." segments, so the following check sees the real target. With
		// media directory /m, locator "x/../../etc" resolves to /etc and is rejected.
		File targetFile = new File(mediaDirBase, targetLocator)
				.getCanonicalFile();
		Log.info("target media file = " + targetFile.getAbsolutePath());
		File mediaDir = new File(mediaDirBase).getCanonicalFile();
		// The target must lie strictly below the media directory: a locator that resolves to /m
		// itself fails because it lacks the trailing separator.
		if (!targetFile.getPath().startsWith(
				mediaDir.getPath() + File.separator)) {
			Log.warn("Unexpected media locator: {}", targetLocator);
			throw new Exception("Unexpected media locator.");
		}

		// A failed mkdirs is only logged; the FileOutputStream below then fails to open.
		targetFile.getParentFile().mkdirs();
		if (!targetFile.getParentFile().exists()) {
			Log.info("Failed to create media file directory {}",
					targetFile.getParentFile());
		}
		// Overwrites any existing media file at the target locator.
		FileOutputStream mfout = new FileOutputStream(targetFile);
		mfout.write(mediaContent);
		mfout.close();
		Log.info("Media file written {}", targetFile.getAbsolutePath());
	}

	/**
	 * Given the regSysId and newCandId, update the given locator
	 * accordingly. If the given regSysId is 'CD' the locator will be updated.
	 * Otherwise it is unchanged and returned as is.
	 * 
	 * @param locator
	 *            the locator of the original media.
	 * @param regSysId
	 *            the registration system ID.
	 * @param newCandId
	 *            the candidate ID of the candidate in the service.
	 * @return the update location. The value is the same as the original
	 *         locator if regSysId is NOT "CD".
	 */
	public static String updateLocator(String locator, String regSysId,
			String newCandId) {
		// Only "CD" rewrites the locator; any other value returns it unchanged.
		if (!regSysId.equals("CD")) {
			Log.info("updateLocator():no change: {}", locator);
			return locator;
		}

		String targetLocator = locator;
		String[] locatorParts;

		try {
			// Example: locator "a/b/c-d-7.spx" with newCandId "123" gives regCandId "CD-123" and
			// suffix "-7.spx", so the result is "a/CD-123/CD-123-7.spx". If there are fewer than
			// three parts, or no '-' in the third part, the exception is logged and the original
			// locator is returned.
			String regCandId = regSysId + "-" + newCandId;

			locatorParts = locator.split("/");
			// keep the third part's suffix starting at its last '-'
			String suffix = locatorParts[2].substring(locatorParts[2]
					.lastIndexOf("-"));
			targetLocator = locatorParts[0] + "/" + regCandId + "/" + regCandId
					+ suffix;
		} catch (Exception e) {
			Log.error("Exception caught updating locator", e);
		}
		Log.info("updateLocator():IN->'{}'  OUT->'{}'", locator, targetLocator);
		return targetLocator;
	}

	/**
	 * A non-static inner class, so run() can read the outer delay for its log message; the task
	 * runs on the Timer's thread.
	 */
	class UpdateUploadStatusTimerTask extends TimerTask {
		File uploadDir;

		public UpdateUploadStatusTimerTask(File uploadDir) {
			this.uploadDir = uploadDir;
		}

		public void run() {
			Log.info(
					"No upload took place in the last {} ms for {}, so checking and updating the upload status now",
					standaloneUploadStatusTimerDelayMs, this.uploadDir);
			// Collects with flag false using a fresh collector, separate from the one uploadFile
			// uses for immediate collection.
			APCJUploadStatusCollector apcjUploadStatusCollector = new APCJUploadStatusCollector();
			apcjUploadStatusCollector.getCandidateUploadStatus(this.uploadDir
					.getAbsolutePath(), false);

		}
	}

}

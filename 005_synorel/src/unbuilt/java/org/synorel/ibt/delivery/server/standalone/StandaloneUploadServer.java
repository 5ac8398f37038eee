/*
 * Handles standalone uploads on the server and decrypts uploaded media files. getUploadId reserves
 * a result directory under the configured result root, and uploadFile or uploadFiles then write
 * files into it. Writing status.txt also records how it relates to earlier ".processed" folders.
 * Every id arrives with '/' separators, is converted to the platform separator, and is rejected if
 * it has a ".." segment. The instance field localizedUploadId holds the id last reserved or used.
 * The static path runs processMediaFile, then decryptMediaFile for each "*.spx.enc" file, and
 * updateLocator chooses where each decrypted payload is written.
 */
package org.synorel.ibt.delivery.server.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.sql.Timestamp;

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
 * server side implementation for standalone upload service
 **/

public class StandaloneUploadServer extends CFServiceServerBase implements
		StandaloneUploadService {
	private static final Logger Log = LoggerFactory.getLogger(StandaloneUploadServer.class);

	/**
	 * Separator used in ids and file names on the wire; localizeSeparator and normalizeSeparator
	 * swap it with File.separatorChar.
	 */
	private static final char FILE_SEPARATOR = '/';
	private static final String MEDIA_FILE_PREFIX = "media";

	/**
	 * Held in platform-separator form; it is only compared and logged, and later calls overwrite
	 * it with their own id when it differs.
	 */
	private String localizedUploadId; // keep most recent one

	/**
	 * Together with the exact ".." test, these catch a ".." segment at the start, end or middle of
	 * a localized id; on Windows "a/../b" becomes "a\..\b" and matches PARENT_DIR_STRING.
	 */
	private static final String PARENT_DIR_PREFIX = ".." + File.separator;
	private static final String PARENT_DIR_SUFFIX = File.separator + "..";
	private static final String PARENT_DIR_STRING = File.separator + ".."
			+ File.separator;
	/**
	 * Joins an id and a counter, as in "cand~1", both for duplicate result directories and for
	 * ".processed" folder names.
	 */
	public static final String DUP_SEPARATOR = "~";
	private static final String FOLDER_NOT_EXIST = "folder not exist";

	@Override
	public Object makeRequest(String omreNumber, String systemTag,
			Object[] rawArguments) throws Exception {
		// Labels log output only when a session context exists, then leaves dispatch to the base
		// class.
		if (CFSessionContext.getContext() != null) {
			// set the log label for standalone upload requests
			CFSessionContext.getContext().setLogLabel("standalone-upload");
		}
		return super.makeRequest(omreNumber, systemTag, rawArguments);
	}

	// mask the duplicate ids
	public String getUploadId(String id) throws StandaloneUploadException {
		// Default mode never reuses an existing directory; it picks a fresh suffixed name.
		return getUploadId(id, false);
	}

	/**
	 * With exactId true the name is used as given and an existing directory is reused; otherwise
	 * the first free name in "id", "id~1", "id~2" is chosen.
	 */
	public String getUploadId(String id, Boolean exactId)
			throws StandaloneUploadException {
		String luid = localizeSeparator(id);

		if ((luid.indexOf(PARENT_DIR_STRING) != -1)
				|| luid.equals("..")
				|| luid.startsWith(PARENT_DIR_PREFIX)
				|| luid.endsWith(PARENT_DIR_SUFFIX)) {
			Log.info("SECURITY_ALERT:unexpected upload Id: {}", luid);
			throw new StandaloneUploadException(
					"Unexpected upload id.");
		}
		String tempLuid = luid;
		// The result root is created on demand, and a failure to create it ends the call before
		// any candidate directory is made.
		File dir = new File(ServerProperties.getStandaloneResultDirectory());
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.info("Failed to create result directory: {}", 
						dir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Failed to create result directory.");
			}
		}
		File resultDir = new File(dir, tempLuid);
		int iDup = 0;

		// Trace: if "cand" and "cand~1" exist, the loop tries "cand", "cand~1", then "cand~2",
		// which is free, so tempLuid becomes "cand~2".
		if (!exactId) {
			do {
				if (iDup == 0) {
					resultDir = new File(dir, tempLuid);
				} else {
					tempLuid = luid + DUP_SEPARATOR + iDup;
					resultDir = new File(dir, tempLuid);
				}
				++iDup;
			} while (resultDir.exists());
		}

		if (!resultDir.exists()) {
			if (!resultDir.mkdirs()) {
				Log.info("Failed to create candidate result directory: {}",
						resultDir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Failed to create candidate result directory.");
			}
		}

		Log.info("StandaloneUpload.getUploadId:upload dir created {}",
				resultDir.getAbsolutePath());
		Log.info("StandaloneUpload.getUploadId:localId = {},uploadId = {}", luid, tempLuid);
		// The chosen name is stored in local form, but the caller gets it back with '/' separators
		// so it can be sent back unchanged.
		localizedUploadId = tempLuid;
		return normalizeSeparator(tempLuid);

	}

	/**
	 * Lists the files of an upload's result directory through FileInfo; a missing directory is
	 * created first and the result of mkdirs is not checked.
	 */
	public FileInfo[] getUploadedFileInfo(String id)
			throws StandaloneUploadException {
		String luid = localizeSeparator(id);

		if ((luid.indexOf(PARENT_DIR_STRING) != -1)
				|| luid.equals("..")
				|| luid.startsWith(PARENT_DIR_PREFIX)
				|| luid.endsWith(PARENT_DIR_SUFFIX)) {
			Log.info("SECURITY_ALERT:unexpected upload Id: {}", luid);
			throw new StandaloneUploadException(
					"Unexpected upload id.");
		}
		Log.info("StandaloneUpload.getUploadedFileInfo:id=" + luid);

		// A different id is not refused; it is logged and adopted as the current one.
		if ((this.localizedUploadId == null)
				|| (!localizedUploadId.equals(luid))) {
			Log.warn("unexpected mismatch in upload ID: {} <> {}", 
					localizedUploadId, luid);
			localizedUploadId = luid;
		}
		File dir = new File(ServerProperties.getStandaloneResultDirectory());
		File resultDir = new File(dir, luid);
		if (!resultDir.exists()) {
			resultDir.mkdirs();
		}

		return FileInfo.getFilesInfo(resultDir);
	}

	/**
	 * Writes one file under an existing result directory. Unlike getUploadedFileInfo, a missing
	 * directory is an error here, so getUploadId must come first.
	 */
	public Boolean uploadFile(String id, String fileName, byte[] content)
			throws StandaloneUploadException {
		String uploadId = localizeSeparator(id);

		if ((uploadId.indexOf(PARENT_DIR_STRING) != -1)
				|| uploadId.equals("..")
				|| uploadId.startsWith(PARENT_DIR_PREFIX)
				|| uploadId.endsWith(PARENT_DIR_SUFFIX)) {
			Log.info("SECURITY_ALERT:unexpected upload Id: {}", uploadId);
			throw new StandaloneUploadException(
					"Unexpected upload id.");
		}

		Log.info("StandaloneUpload.uploadFile:id = {},file = {},size = {}",
				new Object[] {uploadId, fileName, content.length});
		uploadId = localizeSeparator(uploadId);
		// The file name is localized only after logging, so the log shows it as received.
		fileName = localizeSeparator(fileName);

		if ((localizedUploadId == null) || (!localizedUploadId.equals(uploadId))) {
			Log.warn("unexpected mismatch in upload ID: {} <> {}", 
					localizedUploadId, uploadId);
			localizedUploadId = uploadId;
		}
		try {
			File dir = new File(ServerProperties.getStandaloneResultDirectory());
			File resultDir = new File(dir.getCanonicalPath(), uploadId);
			if (!resultDir.exists()) {
				Log.info("Cannot find candidate result directory: {}",
						resultDir.getAbsolutePath());
				throw new StandaloneUploadException(
						"Cannot find candidate result directory.");
			}
			File file = new File(resultDir, fileName);
			// Canonical comparison rejects any name that resolves outside resultDir, such as
			// "../x", and also a name that resolves to resultDir itself.
			if (!isInsideDirectory(resultDir, file)) {
				Log.info("SECURITY_ALERT:unexpected file name: {}", fileName);
				throw new StandaloneUploadException(
						"Unexpected file name.");
			}
			// Creates subfolders for names like "sub/a.txt"; the write that follows replaces any
			// existing file.
			File parent = file.getParentFile();
			parent.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content);
			fos.close();
			File processLog = new File(resultDir, "process.log");
			File processBak = new File(resultDir, "process.bak");
			File duplicateLog = new File(resultDir, "duplicate.log");
			
			if (fileName.equals("status.txt")) {
				// Only the first '|' field counts, trimmed: "500|error" gives "500".
				String status = new String(content).split("\\|")[0].trim();
				File lastProcessedFolder = getLastProcessedFolder(resultDir);
				
				// folderStatus is the untrimmed first field of the last processed folder's
				// status.txt, or "" when there is no such folder or it cannot be read.
				String folderStatus = this.getStauts(lastProcessedFolder);
				String validationStatus = "";
				String delAllStatus = "";
				if (lastProcessedFolder != null) {
					validationStatus = new Timestamp(System.currentTimeMillis())
							+ "\n this candidate was already processed" + "\n"
							+ lastProcessedFolder.getAbsolutePath() + "\n status= "
							+ folderStatus;
					delAllStatus = "May need to delete data from all backend systems"
							+ "\n" + validationStatus;
				}
				// With a 500 status, an existing process.log whose earlier folder did not report
				// 500 is moved to process.bak and duplicate.log is written; if the earlier folder
				// reported 500, process.log is rewritten.
				if (status.equals("500")) {
					if (processLog.exists() && !folderStatus.equals("500")) {
						// had OK record, but get a FAIL status, remove the OK
						// record, add a FAIL record
						processLog.renameTo(processBak);
						fos = new FileOutputStream(duplicateLog);
						fos.write(delAllStatus.getBytes());
						fos.close();						
					}else if(folderStatus.equals("500")){
						//if it was failed in the previous folder
						writeProcessedLog(processLog,validationStatus);
					}
				} else {
					// For other statuses, process.log is written only once, and only when an
					// earlier processed folder has a readable status.
					if (!processLog.exists()) {
						// no process log yet, record the previous processing
						if (!folderStatus.equals("")) {
							writeProcessedLog(processLog,validationStatus);
						}						
					}
				}
			}

		} catch (Exception ce) {
			// Every failure, including the StandaloneUploadExceptions thrown above, is logged and
			// wrapped in a new StandaloneUploadException.
			Log.error("Failed to write result file", ce);
			throw new StandaloneUploadException(
					"Failed to write result file", ce);
		}

		return Boolean.TRUE;
	}
	/*
	 * check that a file lies below the given directory
	 */
	private static boolean isInsideDirectory(File baseDir, File file)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding the separator keeps "/data/ab" from counting as inside "/data/a", and a root that
		// already ends with one is not doubled.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	/*
	 * write message to processLog
	 */
	private void writeProcessedLog(File logFile, String infoText)
			throws FileNotFoundException, IOException {
		FileOutputStream fos;
		// Truncates any existing log, so only the latest text is kept.
		fos = new FileOutputStream(logFile);
		fos.write(infoText.getBytes());
		fos.close();
	}
	/*
	 * get the status recorded in a processed folder's status.txt
	 */
	private String getStauts(File senderLog) {
		// A null or missing folder, or a read failure, gives "" so callers can compare with equals
		// without null checks.
		String status = "";
		try {
			if(senderLog == null){
				return status;
			}
			if (!senderLog.exists()) {
				return status;
			}
			String statusArray[] = FileUtil.readAllToString(
					new File(senderLog, "status.txt")).split("\\|");
			status = statusArray[0];
		} catch (Exception e) {
			Log.error("Can not get Porcessed Folder Status", e);
			status = "";
		}
		return status;
	}
	/*
	 *  get latest processed folder
	 */
	private File getLastProcessedFolder(File resultDir) {
		File latestLog = null;
		// Looks for "<name>.processed" next to resultDir, then "<name>~1.processed",
		// "<name>~2.processed" and so on, stopping at the first gap.
		File processedLog = new File(resultDir.getParent(), resultDir.getName()
				+ ".processed");
		if (!processedLog.exists()) {
			return latestLog;
		}
		latestLog = processedLog;
		File prevLog = latestLog;
		int iDup = 1;
		// Trace: if cand.processed and cand~1.processed exist but cand~2.processed does not, the
		// loop returns cand~1.processed; if cand.processed is missing, null is returned even when
		// suffixed folders exist.
		while (true) {
			processedLog = new File(resultDir.getParent(), resultDir.getName()
					+ DUP_SEPARATOR + iDup + ".processed");
			if (!processedLog.exists()) {
				break;
			}
			++iDup;
			prevLog = latestLog;
			latestLog = processedLog;
		}
		

		return latestLog;
		
	}

	public Boolean uploadFiles(String id, StandaloneUploadFileData[] files)
			throws StandaloneUploadException {
		// Files are written in order; the first failure stops the loop and leaves earlier files on
		// disk.
		for (StandaloneUploadFileData file : files) {
			uploadFile(id, file.getFileName(), file.getContent());
		}

		return Boolean.TRUE;
	}

	public void closeSession() {

	}

	private static String localizeSeparator(String id) {
		// The id is only rewritten on platforms whose separator is not '/', such as Windows.
		if (File.separatorChar != FILE_SEPARATOR) {
			return id.replace(FILE_SEPARATOR, File.separatorChar);
		}
		return id;
	}

	private static String normalizeSeparator(String id) {
		if (File.separatorChar != FILE_SEPARATOR) {
			return id.replace(File.separatorChar, FILE_SEPARATOR);
		}
		return id;
	}

	public static void processMediaFile(File candidateDir, String serverType,
			String fullFileName, String candidateId) throws Exception {
		File absoluteDir = candidateDir;
		Log.info("processMediaFile:absolute dir = {}", absoluteDir.getAbsolutePath());

		// A missing candidate directory is an error, but a missing media subfolder just means
		// there is nothing to do.
		if (!absoluteDir.exists()) {
			throw new Exception("Failed to find candidate directory:"
					+ absoluteDir.getAbsolutePath());
		}

		File mediaDir = new File(absoluteDir, MEDIA_FILE_PREFIX);
		if (!mediaDir.exists()) {
			Log.info("No media file found in cand dir: {}", candidateDir);
			return;
		}

		// One key, derived from the candidate's key password, is used for every media file of that
		// candidate.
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

			// Only ".spx.enc" files are decrypted; anything else is logged and skipped.
			if (!mfName.endsWith(".spx.enc")) {
				Log.warn("Unexpected extension, ignoring {}", mfName);
				continue;
			}

			decryptMediaFile(mediaFile, serverType, fullFileName, key);
		}
	}

	/**
	 * Each file must hold a serialized String locator followed by a SealedObject whose decrypted
	 * content is a byte array.
	 */
	protected static void decryptMediaFile(File mediaFile, String serverType,
			String fullFileName, SecretKey key) throws Exception {
		Log.info("Processing media file: {}", mediaFile.getName());
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		String mediaLocator = null;
		SealedObject encryptedMediaContent = null;

		try {
			Log.info("Reading uploaded file...");
			fis = new FileInputStream(mediaFile);
			ois = new ObjectInputStream(fis) {
				// Only String, SealedObject and byte[] ("[B") may be resolved; any other class in
				// the stream throws InvalidClassException before it is loaded.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(String.class.getName())
							&& !name.equals(SealedObject.class.getName())
							&& !name.equals("[B")) {
						throw new InvalidClassException(name, "Unexpected class");
					}
					return super.resolveClass(desc);
				}
			};
			mediaLocator = (String) ois.readObject();
			encryptedMediaContent = (SealedObject) ois.readObject();
			Log.info("Done reading uploaded file...");
		} finally {
			if (ois != null)
				ois.close();
			if (fis != null)
				fis.close();
		}

		// The key must match the one used to seal the content, and the decrypted object is cast to
		// byte[].
		byte[] audioByte = (byte[]) EncryptionHelper.decryptObject(
				encryptedMediaContent, key);
		Log.info("Done encrypting media content.");

		String targetMediaLocator = updateLocator(mediaLocator, serverType,
				fullFileName);
		Log.info("target media locator = {}", targetMediaLocator);

		String mediaFileDir = ServerProperties.getMediaDirectory();
		// The target is built from the locator in the file and is refused if its canonical path
		// leaves the media directory.
		File targetMediaFile = (new File(mediaFileDir, targetMediaLocator)).getCanonicalFile();
		if (!isInsideDirectory(new File(mediaFileDir), targetMediaFile)) {
			throw new Exception("Unexpected media locator: " + targetMediaLocator);
		}
		Log.info("target media file = " + targetMediaFile.getAbsolutePath());

		// A failure to create the folder is only logged, so the FileOutputStream below then fails
		// with its own exception.
		targetMediaFile.getParentFile().mkdirs();

		if (!targetMediaFile.getParentFile().exists()) {
			Log.info("Failed to create media file directory {}",
					targetMediaFile.getParentFile());
		}

		FileOutputStream fos = new FileOutputStream(targetMediaFile);

		fos.write(audioByte);
		fos.close();

		Log.info("Media file written {}", targetMediaFile.getAbsolutePath());
	}

	/**
	 * Only server type "CD" rewrites the locator. Trace: "root/x/abc-01.spx" with fullFileName "F"
	 * gives "root/CD-F/CD-F-01.spx". Any exception, such as fewer than three segments or no '-' in
	 * the third, is logged and the input is returned unchanged.
	 */
	public static String updateLocator(String mediaLocator, String serverType,
			String fullFileName) {
		if (!serverType.equals("CD")) {
			Log.info("updateLocator:no change: {}", mediaLocator);
			return mediaLocator;
		}

		String type = "CD";
		String targetMediaLocator = mediaLocator;

		try {
			String mediaDirName = type + '-' + fullFileName;
			String[] names = mediaLocator.split("/");
			String audioFileName = names[2];
			int ix = audioFileName.lastIndexOf("-");
			String suffix = audioFileName.substring(ix);

			targetMediaLocator = names[0] + '/' + mediaDirName + '/'
					+ mediaDirName + suffix;
		} catch (Exception e) {
			Log.error("Exception caught updating locator", e);
		}
		Log.info("updateLocator:IN: {}", mediaLocator);
		Log.info("updateLocator:OUT: {}", targetMediaLocator);

		return targetMediaLocator;
	}
}

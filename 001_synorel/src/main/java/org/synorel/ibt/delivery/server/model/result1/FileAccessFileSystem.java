package org.synorel.ibt.delivery.server.model.result1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.crypto.SealedObject;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>FileAccessFileSystem</code> object is responsible for abstracting out the
 * functionality required to read and write data to the file system.
 */
public class FileAccessFileSystem implements FileAccessIF, Serializable {
	/**
	 * Implements FileAccessIF on the local file system. Directories come from ServerUtility, and
	 * status events are posted to the local message queue instead of being written as files.
	 */
	private static final Logger Log = LoggerFactory.getLogger(FileAccessFileSystem.class);

	private static final long serialVersionUID = -3067658219092199293L;

	/**
	 * The customResultsFolder can be used to set a folder where input data is
	 * retrieved.
	 */
	private String customResultsFolder;

	/**
	 * deleteResultDirectory - deletes the result directory of the candidate.
	 *
	 * @param candidateId
	 * @param regSysId
	 */
	@Override
	public void deleteResultDirectory(String candidateId, String regSysId) {
		// Uses ServerUtility's directory, not the private getResultDirectory below.
		String sourceDir = ServerUtility.getResultDirectory(candidateId, regSysId);
		ServerUtility.deleteDirectory(sourceDir);
	}

	/**
	 * Class Constructor - you can set the customResultsFolder to
	 * read from a custom results folder.
	 * 
	 * @param customResultsFolder
	 */
	public FileAccessFileSystem(String customResultsFolder) {
		this.customResultsFolder = customResultsFolder;
	}

	/**
	 * Class Constructor.
	 */
	public FileAccessFileSystem() {
	}

	/**
	 * {@inheritDoc FileAccessIF#deleteFile(String, String, String)} from a
	 * file.
	 */
	@Override
	public boolean deleteFile(String candidateId, String regSysId, String fileName) {
		String soursDir = ServerUtility.getResultDirectory(candidateId, regSysId);
		File file = new File(soursDir, fileName);
		// Returns false both when the file is missing and when it cannot be deleted.
		return file.delete();
	}

	/**
	 * {@inheritDoc FileAccessIF#readObjectFile(String, String, String)} stored
	 * as an Object.
	 */
	@Override
	public Object readObjectFile(String candidateId, String regSysId, String fileName) {
		byte[] bytes = readByteFile(candidateId, regSysId, fileName);
		// A null read is passed through as null instead of being deserialized.
		if (bytes != null) {
			return ServerUtility.convertByteToObject(bytes);
		}
		return null;
	}

	/**
	 * {@inheritDoc FileAccessIF#writeObjectFile(String, String, String, Serializable)} as an
	 * Object.
	 */
	@Override
	public void writeObjectFile(String candidateId, String regSysId, String fileName, Serializable data) {
		byte[] bytes = ServerUtility.convertObjectToByte(data);
		this.writeByteFile(candidateId, regSysId, fileName, bytes);
	}

	/**
	 * {@inheritDoc FileAccessIF#readByteFile(String, String, String)} from a
	 * file.
	 */
	@Override
	public byte[] readByteFile(String candidateId, String regSysId, String fileName) {
		String dir = ServerUtility.getResultDirectory(candidateId, regSysId);
		return ServerUtility.readByteFile(dir, fileName);
	}

	/**
	 * {@inheritDoc FileAccessIF#writeByteFile(String, String, String, byte[])}
	 * as an Object.
	 */
	@Override
	public void writeByteFile(String candidateId, String regSysId, String fileName, byte[] data) {
		String dir = ServerUtility.getResultDirectory(candidateId, regSysId);
		ServerUtility.writeByteFile(dir, fileName, data);
	}

	/**
	 * {@inheritDoc FileAccessIF#readTextFile(String, String, String)} from a
	 * file.
	 */
	@Override
	public String readTextFile(String candidateId, String regSysId, String fileName) {
		String dir = ServerUtility.getResultDirectory(candidateId, regSysId);
		return ServerUtility.readTextFile(dir, fileName);
	}

	/**
	 * {@inheritDoc FileAccessIF#writeTextFile(String, String, String, String)} as an
	 * Object.
	 */
	@Override
	public void writeTextFile(String candidateId, String regSysId, String fileName, String data) {
		String dir = ServerUtility.getResultDirectory(candidateId, regSysId);
		ServerUtility.writeTextFile(dir, fileName, data);
	}

	/**
	 * {@inheritDoc FileAccessIF#writeMediaFile(String, String, String, byte[])}.
	 */
	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, byte[] data)
			throws CFDataUploadException {

		File mediaDir;

		// Container type 3 keeps media with the candidate's results, while other types share one
		// media directory for all candidates. Files with the same name in that shared directory
		// overwrite each other.
		if (ServerProperties.getContainerType() == 3) {

			// on cloud, media is written to the "media" folder of the result directory
			mediaDir = new File(ServerUtility.getResultDirectory(candidateId, regSysId), "media");
		} else {

			mediaDir = new File(ServerProperties.getMediaDirectory());
		}
		if (!mediaDir.exists()) {
			// The result of mkdirs is not checked; if the directory cannot be made, the
			// FileOutputStream below fails and is reported as CFDataUploadException.
			mediaDir.mkdirs();
		}

		FileOutputStream fileOut = null;
		File file = new File(mediaDir, fileName);
		try {
			fileOut = new FileOutputStream(file);
			fileOut.write(data);
			// Forcing the bytes and metadata to the device means the media is on disk once the
			// method returns, not just in OS buffers.
			fileOut.getChannel().force(true);
		} catch (Exception e) {
			Log.error("Failed to save media to file: '{}'", fileName, e);
			throw new CFDataUploadException("Failed to save media to file: " + fileName, e);
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					Log.error("writeMediaFile(): Unable to close file - {}", file.getAbsolutePath(), e);
				}
			}
		}
	}
	
	
	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, SealedObject data) {
		// DO NOTHING
	}

	/**
	 * {@inheritDoc FileAccessIF#getFileNameWithFilter(String, String, String)}
	 */
	@Override
	public List<String> getFileNameWithFilter(String candidateId, String regSysId, String nameFilter) {
		File dir = new File(ServerUtility.getResultDirectory(candidateId, regSysId));
		return ServerUtility.getFileNameWithFilter(dir, nameFilter);
	}

	/**
	 * {@inheritDoc FileAccessIF#fileRename(String, String, String, String)}.
	 */
	@Override
	public boolean fileRename(String candidateId, String regSysId, String oldName, String newName) {
		File file = new File(ServerUtility.getResultDirectory(candidateId, regSysId), oldName);
		Log.error("{} is corrupted", file.getName());
		File newFile = new File(ServerUtility.getResultDirectory(candidateId, regSysId), newName);
		try {

			Log.error("{} is renamed to {}", file.getName(), newFile.getName());
			// renameTo reports failure as false, so the catch is reached only by runtime
			// exceptions such as SecurityException.
			return file.renameTo(newFile);
		} catch (Exception e) {
			Log.error("{} can not be renamed", file.getName(), e);
			return false;
		}
	}

	/**
	 * {@inheritDoc FileAccessIF#postStatusEvent(LSCandStatusEvent)}
	 */
	@Override
	public void postStatusEvent(LSCandStatusEvent event) {
		LSMessageQueue.getInstance().postMessage(event);
	}

	/**
	 * Returns the directory for the local test results. For standalone, use the
	 * StandaloneResultDirectory property (or the cloud result directory when the
	 * cache option is CLOUD). For local server and cloud, use the test launch
	 * data root directory.
	 * 
	 * @return the result directory, or null for other container types
	 */
	private String getResultDirectory(String candidateId, String regSysId) {

		int containerType = ServerProperties.getContainerType();

		// Type 1: if the cache option is "CLOUD", results go in "<cloud
		// dir>/<regSysId>-<candidateId>"; otherwise they go in "<standalone dir>/<candidateId>".
		// Type 2: one shared root for every candidate. Types 3 and 4: "<launch
		// root>/<regSysId>-<candidateId>". Any other type gives null.
		if (containerType == 1) {

			// Throws NullPointerException if the cache option property is unset.
			if (ServerProperties.getCacheOption().equals("CLOUD")) {
				File dir = ServerProperties.getCloudResultDirectory();
				String resultDir = dir.getAbsolutePath() + File.separator + regSysId + "-" + candidateId;
				File resultFile = new File(resultDir);
				if (!resultFile.exists()) {
					resultFile.mkdirs();
				}

				return resultDir;
			} else {
				return ServerProperties.getStandaloneResultDirectory() + File.separator + candidateId;

			}

		} else if (containerType == 2) {

			final File dir = new File(ServerProperties.getTestLaunchDataRootDirectory());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The trailing separator makes the path usable as a directory prefix.
			return dir.getAbsolutePath() + File.separator;

		} else if (containerType == 4
				|| containerType == 3) {

			File dir = new File(ServerProperties.getTestLaunchDataRootDirectory() + File.separator + regSysId + "-"
					+ candidateId);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return ServerProperties.getTestLaunchDataRootDirectory() + File.separator + regSysId + "-" + candidateId;

		} else {
			return null;
		}

	}

	/**
	 * {@inheritDoc FileAccessIF#postLaunchModeEvent(LSLaunchModeEvent)}.
	 */
	@Override
	public void postLaunchModeEvent(LSLaunchModeEvent e) {
	}

	@Override
	public Object readObjectFile(String candidateId, String regSysId, String fileName, String version) {
		byte[] bytes = readByteFile(candidateId, regSysId, fileName, version);
		if (bytes != null) {
			return ServerUtility.convertByteToObject(bytes);
		}
		return null;
	}

	/**
	 * Reads a byte[] file. The version information is passed on to find the
	 * result directory.
	 */
	public byte[] readByteFile(String candidateId, String regSysId, String fileName, String version) {

		// When customResultsFolder is set, it replaces the versioned directory only when that
		// directory is missing, is not a directory, or is empty.
		String dir = ServerUtility.getResultDirectory(candidateId, regSysId, version);

		// FOR GPO:
		if (customResultsFolder != null) {

			// Check results for GPO and then for the custom folder, if set
			// 1) Does the expected results folder exist?
			Log.info("GPO results directory:{}", dir);
			File f = new File(dir);
			// listFiles returns null on an I/O error; isDirectory guards only the missing case.
			if (!f.exists() || !(f.isDirectory() && f.listFiles().length > 0)) {

				Log.info("GPO results directory:{} does not exist, checking in:{}", dir, customResultsFolder);
				// 2) Check custom folder
				if (customResultsFolder != null) {
					// If the custom folder is set, this is used
					dir = customResultsFolder;
				}
			}
		}

		Log.info("Results directory for:{}-{} is {}", regSysId, candidateId, dir);
		return ServerUtility.readByteFile(dir, fileName);
	}

}

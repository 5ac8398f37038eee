/*
 * Implements FileAccessIF over an object store reached through S3ResultManager, which each method
 * fetches from SpringServiceLookup at call time rather than holding in a field. Every key is built
 * the same way: the folder from getTargetDirectory, then FOLDER_DELIMITER, then the file name,
 * with an extra media segment for media files. Writes go through saveToS3, which stores the
 * Serializable value as given. Reads hand back what read returns, cast to the type the method
 * promises. Status and launch mode events are serialized to bytes and stored as files in the same
 * folder.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.util.List;

import javax.crypto.SealedObject;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.cloud.common.service.S3ResultManager;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.common.enums.MessageEnum;
import org.synorel.ibt2.common.exception.IBt2SystemException;
import org.synorel.ibt2.common.util.SerializationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudFileAccess implements FileAccessIF {

	private static Logger logger = LoggerFactory.getLogger(CloudFileAccess.class);
	/**
	 * Joins folder and file name in every key; folder F and file a.txt give F/a.txt.
	 */
	private static final String FOLDER_DELIMITER = "/";

	public CloudFileAccess() {

	}

	/**
	 * Removes the folder that every key built for this candidate and regSysId starts with, through
	 * deleteFolder rather than key by key.
	 */
	@Override
	public void deleteResultDirectory(String candidateId, String regSysId) {
		logger.info("deleteResultDirectory called for regId = {}, regSysId = {}", candidateId, regSysId);
		String resultsFolder = getTargetDirectory(candidateId, regSysId);

		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		s3ResultManager.deleteFolder(resultsFolder);
	}

	@Override
	public boolean deleteFile(String candidateId, String regSysId, String fileName) {
		logger.info("deleteFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId, fileName);
		String s3Key = this.getTargetDirectory(candidateId, regSysId) + FOLDER_DELIMITER + fileName;
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		boolean deleted = false;
		// Only IBt2SystemException is caught and turned into false; deleted becomes true only
		// after delete returns, and any other exception goes to the caller.
		try {
			s3ResultManager.delete(s3Key);
			deleted = true;
		} catch (IBt2SystemException e) {
			logger.error("exception deleteFile called ", e);
		}

		return deleted;

	}

	@Override
	public Object readObjectFile(String candidateId, String regSysId, String fileName) {
		logger.info("start readObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String s3Key = this.getTargetDirectory(candidateId, regSysId) + FOLDER_DELIMITER + fileName;
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		// The stored object comes back untyped; callers cast it, as readByteFile and readTextFile
		// do.
		Object object = s3ResultManager.read(s3Key);
		logger.info("end readObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		return object;
	}

	@Override
	public boolean existFile(String candidateId, String regSysId, String fileName) {
		logger.info("start readObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);

		String s3Key = this.getTargetDirectory(candidateId, regSysId) + FOLDER_DELIMITER + fileName;
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		// Answers for this one key only, without reading its value.
		boolean exists = s3ResultManager.exists(s3Key);
		logger.info("end readObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		return exists;
	}

	@Override
	public void writeObjectFile(String candidateId, String regSysId, String fileName, Serializable data) {
		logger.info("start writeObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);

		String targetDir = getTargetDirectory(candidateId, regSysId);
		String s3Key = targetDir + FOLDER_DELIMITER + fileName;
		this.saveToS3(data, s3Key);
		logger.info("end writeObjectFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
	}

	@Override
	public byte[] readByteFile(String candidateId, String regSysId, String fileName) {
		logger.info("start readByteFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String s3Key = this.getTargetDirectory(candidateId, regSysId) + FOLDER_DELIMITER + fileName;
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		// Throws ClassCastException when the value under this key is not a byte array, for example
		// one stored by writeTextFile; a null result passes the cast unchanged.
		return (byte[]) s3ResultManager.read(s3Key);
	}

	@Override
	public void writeByteFile(String candidateId, String regSysId, String fileName, byte[] data) {
		logger.info("start writeByteFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String targetDir = this.getTargetDirectory(candidateId, regSysId);
		String s3Key = targetDir + FOLDER_DELIMITER + fileName;
		// The array is stored as it is, so readByteFile on the same name gets a byte array back.
		this.saveToS3(data, s3Key);

	}

	@Override
	public String readTextFile(String candidateId, String regSysId, String fileName) {
		logger.info("start readTextFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String targetDir = getTargetDirectory(candidateId, regSysId);
		String s3Key = targetDir + FOLDER_DELIMITER + fileName;
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		// Same cast rule as readByteFile, here for String, which writeTextFile stores.
		return (String) s3ResultManager.read(s3Key);
	}

	@Override
	public void writeTextFile(String candidateId, String regSysId, String fileName, String data) {
		logger.info("start writeTextFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String targetDir = getTargetDirectory(candidateId, regSysId);
		String s3Key = targetDir + FOLDER_DELIMITER + fileName;
		logger.info("writeTextFile data = {} " + data);
		this.saveToS3(data, s3Key);
		logger.info("end writeTextFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);

	}


	/**
	 * Public so other code can build the same folder; the argument order flips when passed on,
	 * regSysId first and candidateId second.
	 */
	public String getTargetDirectory(String candidateId, String regSysId) {
		return ServerUtility.getMode1ResultsFolder(regSysId, candidateId);
	}


	
	@Override
	public boolean fileRename(String candidateId, String regSysId, String oldName, String newName) {
		// The order is read, write, delete. If the old key cannot be deleted, the new key is
		// removed again so the data stays under the old name only, and the method returns false.
		try {
			Object data = this.readObjectFile(candidateId, regSysId, oldName);
			// The object read back is written under the new key as is, so readObjectFile on the
			// new name returns the same type as before.
			this.writeObjectFile(candidateId, regSysId, newName, (Serializable) data);
			// deleteFile reports false only when it caught IBt2SystemException.
			if (!this.deleteFile(candidateId, regSysId, oldName)) {
				this.deleteFile(candidateId, regSysId, newName);
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void postStatusEvent(LSCandStatusEvent event) {
		logger.info("start postStatusEvent called");
		byte[] eventByteArray = SerializationUtil.serialize(event);
		// The event's appointment id takes the candidateId place in the folder.
		String targetDir = getTargetDirectory(event.getApntmtId(), event.getRegSysId());
		long currentTimeMillis = System.currentTimeMillis();
		// A millisecond time stamp makes each post a new key, e.g. millis 1700 gives the category
		// value followed by -1700; two posts in the same millisecond use one key.
		String candidateStatusFileName = MessageEnum.CATEGORY.CANDIDATE_STATUS.valueOf() + "-" + currentTimeMillis;
		String s3KeyWithCandidateStatusFileName = targetDir + FOLDER_DELIMITER + candidateStatusFileName;
		saveToS3(eventByteArray, s3KeyWithCandidateStatusFileName);
		logger.info("end postStatusEvent called");

	}

	@Override
	public void postLaunchModeEvent(LSLaunchModeEvent event) {
		logger.info("start postLaunchModeEvent called");
		byte[] eventByteArray = SerializationUtil.serialize(event);
		String s3key = this.getTargetDirectory(event.getCandidateId(), event.getRegSysId());
		// No time stamp here, so each launch mode post for the pair writes to the same key.
		String s3KeyWithFileName = s3key + FOLDER_DELIMITER + MessageEnum.CATEGORY.LAUNCH_MODE.valueOf();
		this.saveToS3(eventByteArray, s3KeyWithFileName);

	}

	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, byte[] data)
			throws CFDataUploadException {
		logger.info("start writeMediaFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String targetDir = getTargetDirectory(candidateId, regSysId);
		// Media keys add a media segment: folder F and file a.bin give F/media/a.bin.
		String s3Key = targetDir + FOLDER_DELIMITER + "media" + FOLDER_DELIMITER + fileName;
		this.saveToS3(data, s3Key);
		logger.info("end writeMediaFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
	}

	@Override
	public void writeMediaFile(String candidateId, String regSysId, String fileName, SealedObject data) {
		logger.info("start writeMediaFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);
		String targetDir = this.getTargetDirectory(candidateId, regSysId);
		String s3Key = targetDir + FOLDER_DELIMITER + "media" + FOLDER_DELIMITER + fileName;

		// SealedObject is Serializable and is stored as is; it uses the same key shape as the byte
		// overload, so both overloads given one name write one key.
		this.saveToS3(data, s3Key);
		logger.info("end writeMediaFile called for regId = {}, regSysId = {} fileName = {}", candidateId, regSysId,
				fileName);

	}

	/**
	 * Takes a full key; every write method here builds the key first and ends in this call.
	 */
	public void saveToS3(Serializable data, String s3Key) {
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		s3ResultManager.save(s3Key, data);
	}

	/**
	 * Takes a full key as well, so no folder is added in front of it.
	 */
	public Object readFromS3(String s3Key) {
		S3ResultManager s3ResultManager = SpringServiceLookup.getS3ResultManager();
		return s3ResultManager.read(s3Key);

	}

	@Override
	public List<String> getFileNameWithFilter(String candidateId, String regSysId, String nameFilter) {
		// Callers get null, not an empty list.
		return null;
	}

}

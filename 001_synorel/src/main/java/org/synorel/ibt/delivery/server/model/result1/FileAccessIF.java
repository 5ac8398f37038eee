package org.synorel.ibt.delivery.server.model.result1;

import java.io.Serializable;
import java.util.List;

import javax.crypto.SealedObject;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.delivery.localserver.common.LSCandStatusEvent;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;

/**
 * The <code>FileAccess</code> object is responsible for abstracting out the
 * functionality required to read and write data to the file system. The reads
 * and writes can be on the in the S3 bucket on cloud or using the file system.
 * 
 *
 */
public interface FileAccessIF {

	/**
	 * Delete result directory on local server
	 *
	 * @param candidateId
	 * @param regSysId
	 */
	public void deleteResultDirectory(String candidateId, String regSysId);

	/**
	 * Deletes a file
	 * 
	 * @param candidateId
	 * @param fileName
	 * @return boolean value
	 */
	public boolean deleteFile(String candidateId, String regSysId, String fileName);

	/***
	 * Returns an ibt1 object that has be retrieved from ibt2.
	 * 
	 * @param candidateId
	 * @param fileName
	 * @return Object
	 */
	public Object readObjectFile(String candidateId, String regSysId, String fileName);

	/**
	 * Returns an ibt object that has be retrieved from ibt2.
	 * 
	 * @param candidateId
	 * @param fileName
	 * @param version
	 * @return Object
	 */
	default public Object readObjectFile(String candidateId, String regSysId, String fileName, String version) {
		// By default the versioned read ignores the version and returns null. Implementations must
		// override it to support versioned reads.
		return null;
	}

	/**
	 * Writes an Object to ibt2 or EFS.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @param data
	 */
	public void writeObjectFile(String candidateId, String regSysId, String fileName, Serializable data);

	/***
	 * Returns a byte[] file that has be retrieved from ibt2 or EFS.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @return
	 */
	public byte[] readByteFile(String candidateId, String regSysId, String fileName);

	/**
	 * Writes a byte[] file to ibt2.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @param data
	 */
	public void writeByteFile(String candidateId, String regSysId, String fileName, byte[] data);

	/***
	 * Returns a Text file that has be retrieved from ibt2 or EFS.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @return
	 */
	public String readTextFile(String candidateId, String regSysId, String fileName);

	/**
	 * Writes a Text file to ibt2.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @param data
	 */
	public void writeTextFile(String candidateId, String regSysId, String fileName, String data);

	/**
	 * Writes a media file.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @param data
	 */
	public void writeMediaFile(String candidateId, String regSysId, String fileName, byte[] data)
			throws CFDataUploadException;

	/**
	 * Writes a sealed media file.
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @param data
	 */
	public void writeMediaFile(String candidateId, String regSysId, String fileName, SealedObject data);
	
	/**
	 * Gets the file names matching the filter as a list.
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param nameFilter
	 * @return list
	 */
	public List<String> getFileNameWithFilter(String candidateId, String regSysId, String nameFilter);

	/**
	 * Renames a file
	 * 
	 * @param candidateId
	 * @param regSysId
	 * @param oldName
	 * @param newName
	 * @return true or false value
	 */
	public boolean fileRename(String candidateId, String regSysId, String oldName, String newName);

	/**
	 * Posts event
	 * @param event
	 */
	public void postStatusEvent(LSCandStatusEvent event);
	
	/**
	 * Posts event
	 * @param event
	 */
	public void postLaunchModeEvent(LSLaunchModeEvent event);
	
	
	/**
	 * Determines if the file exists.
	 * @param candidateId
	 * @param regSysId
	 * @param fileName
	 * @return boolean value
	 */
	default public boolean existFile(String candidateId, String regSysId, String fileName) {
		// Implementations that don't override this throw on every call, so callers must know which
		// implementation they hold.
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

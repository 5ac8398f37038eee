package org.synorel.ibt.delivery.common.standalone;

/**
 * The service through which a standalone test station uploads its results to the server.
 */
public interface StandaloneUploadService {

	/**
	 * @param localId the id of the upload at the station
	 * @return the id of the upload at the server
	 */
	public String getUploadId(String localId) throws StandaloneUploadException;

	/**
	 * @param overwrite whether an earlier upload with the same local id is replaced
	 */
	public String getUploadId(String localId, Boolean overwrite) throws StandaloneUploadException;

	public FileInfo[] getUploadedFileInfo(String uploadId) throws StandaloneUploadException;

	public Boolean uploadFile(String uploadId, String fileName, byte[] content) throws StandaloneUploadException;

	public Boolean uploadFiles(String uploadId, StandaloneUploadFileData[] items) throws StandaloneUploadException;

	public void closeSession();
}

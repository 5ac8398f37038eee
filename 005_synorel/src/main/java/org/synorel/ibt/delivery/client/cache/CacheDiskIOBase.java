package org.synorel.ibt.delivery.client.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;

import org.synorel.ibt.cacheserver.common.SerializeHelper;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a basic abstract class for reading, writing and scanning the component cache which is written
 * to the local disk. It either scans the filesystem and populates a package cache with
 * items from a valid local disk cache file, or appends components to a referenced cache file.
 * Also there are static methods for getting a list of cache files on disk or deleting a file.
 * The crucial part here is the header used to first label the cache file as it is written to the
 * disk and which is verified when reading it back.
 * 
 * Concrete classes decide how headers and components are encoded.
 * 
 * @see CacheDiskIO
 *
 */
public abstract class CacheDiskIOBase {
	private static final Logger logger = LoggerFactory.getLogger(CacheDiskIOBase.class);
	
	/**
	 * Set from the local clock in init, and replaceable by setServerTimeStamp. It stamps new
	 * headers and also serves as "now" in expiry checks, so change it before writing or scanning.
	 */
	private long serverTimeStamp; 
	private File cacheFile;
	private PackageDataCache packageCache;
	private long expiryTime;
	private String candidateId;
	private boolean skipInit;
	
	public static final int MAX_SIZE_FOR_FIRST_OBJECT = 500;
	protected abstract Serializable encodeHeader(CacheDiskFileHeader aHeader) throws Exception;
	protected abstract boolean matchesHeader(CacheDiskFileHeader aHeaderByteArray, Object o) throws Exception;
	protected abstract Serializable encodeComponent(ComponentData componentData) throws Exception;

	protected abstract ComponentData decodeComponent(Object anObject) throws Exception;
	protected abstract void loadFileContents(FileInputStream fis, File aCacheFile) throws Exception;
	/**
	 * Static, so setDeleteLocalFile affects every instance. While false, deleteFile deletes
	 * nothing and returns false.
	 */
	private static boolean deleteLocalFiles = true;
	
	protected CacheDiskIOBase(PackageDataCache pcache) {
		init(pcache);
	}
	
	/**
	 * Stores the skipInit flag and initializes without a package cache.
	 * @param skipInit
	 */
	protected CacheDiskIOBase(boolean skipInit){
		this.skipInit = skipInit;
		init((PackageDataCache)null);
	}
	
	private void init(PackageDataCache pcache){
		logger.debug("CacheDiskIOBase: init.");
		this.packageCache = pcache;
		serverTimeStamp = System.currentTimeMillis();
		loadCandidateId();
		loadExpiryTime();
	}
	
	public void cleanup(){
		this.cacheFile = null;
		this.serverTimeStamp = 0;
		this.candidateId = null;
	}

	public void setCacheDiskFile(File aFile){
		logger.debug("CacheDiskIOBase: Setting cache Disk file to: "+ (aFile==null?"null":aFile.getAbsolutePath()));
		this.cacheFile = aFile;
	}
	
	/**
	 * Loads the candidateID from the ClientProperties Instance and stores it candidateId variable.
	 */
	private void loadCandidateId(){
		candidateId = ClientProperties.getInstance().getCandidateId();
		
		// A fixed id is used only in test mode. If the id stays null, no scanned file can pass the
		// id check, so every file is deleted.
		if (candidateId == null && ClientProperties.getInstance().isTestMode()){
			candidateId = "SOMECANDIDATE";
		} 
		logger.debug("CacheDiskIOBase Using ID: {}", candidateId);
	}
	
	
	/**
	 * Loads the expiry time of the disk caches via ClientProperties.
	 * If client properties has no property for this, the default expiry time is used
	 */
	private void loadExpiryTime(){
		long expTime;
		// Any exception from the property lookup falls back to the 24 hour default.
		try{
			expTime = ClientProperties.getInstance().getClientCacheDiskExpiryTime(ClientCacheConstants.DEFAULT_EXPIRY_TIME);
		}catch (Exception e) {
			expTime = ClientCacheConstants.DEFAULT_EXPIRY_TIME;
		}
		expiryTime = expTime;
		logger.debug("CacheDiskIOBase Expiry Time: {} milliseconds", expiryTime);
	}
	
	/**
	 * Writes the first header (unencoded) and second header (encoded)
	 * @throws Exception 
	 */
	public Object writeHeaderFileData() throws Exception{
		File aCacheFile = getCacheFile();
		if (aCacheFile == null){
			return null;
		}
		logger.debug("CacheDiskIOBase.writeHeaderFileData: Writing initial data to file");

		CacheDiskFileHeader underlyingObject = createHeader();
		Serializable encodedObject = null;
		
		FileOutputStream fos = new FileOutputStream(aCacheFile);
		
		try {
			// The order must match validateCacheFile, which reads the plain header first and the
			// encoded one second.
			SerializeHelper.writeObjectToStream(underlyingObject, fos);
			encodedObject = encodeHeader(underlyingObject);
			SerializeHelper.writeObjectToStream(encodedObject, fos);
			logger.debug("CacheDiskIOBase.writeHeaderFileData: Wrote header 1: {}", underlyingObject.toString());
			logger.debug("CacheDiskIOBase.writeHeaderFileData: Wrote header 2: {}", encodedObject.toString());
			
		} finally {
			if (fos!=null)fos.close();
		}
		
		return encodedObject;
	}
	
	/**
	 * Creates a header with the set candidate id and the serverTimeStamp
	 * @return
	 */
	protected CacheDiskFileHeader createHeader(){
		return new CacheDiskFileHeader(this.candidateId, getServerTimeStamp());
	}
	
	/**
	 * Returns the cache file currently in use.
	 * @return
	 */
	protected File getCacheFile(){
		return this.cacheFile;
	}


	protected long getServerTimeStamp(){
		return this.serverTimeStamp;
	}
	
	
	/**
	 * Does nothing until a cache file is set. Opens in append mode so the component follows the
	 * headers. Failures are logged and swallowed, so a component can be absent from the file
	 * without the caller knowing.
	 */
	public void appendComponentToDiskCacheFile(String componentId, Object componentData){
		if (cacheFile == null ) {
			return;
		}
		try {
			ComponentData cData = new ComponentData(componentId, componentData);
			FileOutputStream theFile = new FileOutputStream(this.cacheFile, true);
			
			try {
				Serializable encodedObject = encodeComponent(cData);
				SerializeHelper.writeObjectToStream(encodedObject, theFile);
			} finally {
				if (theFile != null) theFile.close();
			}
		} catch (Exception e) {
			logger.error("CacheDiskIOBase.appendComponent: Exception: ", e);
		}
	}
	
	/**
	 * This will load any components that are found in a valid file disk cache into the package cache.
	 * Invalid files are deleted.
	 * @param directoryName - folder to scan, or null for the configured cache temp directory.
	 * @param expiredTreatedAsInvalid - if true, expired files are deleted as well.
	 * @return File - the valid cache file that can be reopened for writing future components.
	 */
	public File scanLocalDisk(String directoryName, boolean expiredTreatedAsInvalid){
		File[] possibleCacheFiles = getPossibleCacheFiles(directoryName);
		if (possibleCacheFiles == null || possibleCacheFiles.length <= 0) {
			logger.debug("No cache files found on disk");
			return null;
		}
		File validFile = null;
		for (File aFile: possibleCacheFiles) {
			File f=aFile;
			logger.debug("Found cache file on disk: {}", aFile.getName());
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(aFile);
				FileStatus status = validateCacheFile(fis);
				if (!status.isValid()){
					logger.debug("Cache file on disk in not valid, delete it: " + aFile.getAbsolutePath());
					// Closed before deletion because an open stream can make the delete fail on
					// Windows; deleteFile then defers it to JVM exit.
					fis.close();
					deleteFile(f);
				} else if(status.isExpired() && expiredTreatedAsInvalid){
					logger.debug("Cache file on disk is expired, delete it: " + aFile.getAbsolutePath());
					fis.close();
					deleteFile(f);
				} else {
					if(status.isExpired() && !expiredTreatedAsInvalid){
						logger.debug("Cache file on disk is expired, but told not to delete it: " + aFile.getAbsolutePath());
					}
					// An expired file that is kept is still loaded and can be returned for further
					// writing.
					loadFileContents(fis, aFile);
					fis.close();
					validFile = aFile;
				}
			} catch (Exception e){
				
				if (fis!=null) {
					try {
						fis.close();
					} catch (IOException e2){
						//do nothing
					}
				}
				logger.debug("CacheDiskIOBase.scanLocalDisk: Attempting to delete invalid file: " + aFile.getAbsolutePath(), e);
				deleteFile(f);
			}
			
		}
		return validFile;
	}

	/**
	 * File.listFiles returns null when the folder does not exist or cannot be listed, and
	 * scanLocalDisk handles that.
	 */
	public static File[] getPossibleCacheFiles(String directoryName) {
		if (directoryName == null) {
			directoryName = ClientProperties.getInstance().getCacheTempDirectory();
		}
		File folder = new File(directoryName);
		logger.debug("CacheDiskIOBase Scanning folder '{}' for cache files..", folder.getAbsolutePath());
		return folder
				.listFiles(cacheFileFilter());
	}
	
	private class FileStatus {
		private boolean valid=true;
		private boolean expired=false;
		protected boolean isExpired() {
			return expired;
		}
		protected boolean isValid() {
			return valid;
		}
		protected void setExpired(boolean expired) {
			this.expired = expired;
		}
		protected void setValid(boolean valid) {
			this.valid = valid;
		}
	}
	
	/**
	 * This scans the FIS and sees if the file has a valid header
	 * @param fis
	 * @return FileStatus
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 * @throws Exception 
	 */
	private FileStatus validateCacheFile(FileInputStream fis) throws IOException, ClassNotFoundException, Exception{
		FileStatus status = new FileStatus();
		
		// read header 1
		final CacheDiskFileHeader header1 = 
			(CacheDiskFileHeader) SerializeHelper.readObjectFromStream(fis, MAX_SIZE_FOR_FIRST_OBJECT);
		
		if (header1 != null){
			logger.debug("Cache file first header: {}", header1.toString());
		}
		
		// A null first header throws here; scanLocalDisk then deletes the file.
		if(! header1.getIdValue().equals(this.candidateId) ){
			logger.debug("Cache file first header has invalid ID, expected: {} , actual: {}", candidateId, header1.getIdValue());
			status.setValid(false);
			return status;
		}
		
		// read header 2
		final Object header2 = SerializeHelper.readObjectFromStream(fis);	
		if (header2 != null){
			logger.debug("CacheFile second header: {}", header2.toString());
		}
		if (! matchesHeader(header1, header2)){
			logger.debug("CacheDiskIOBase headers do not match. File has been tampered.");
			status.setValid(false);
			return status;
		}
		
		// Expiry does not make the file invalid; the caller decides whether to delete it.
		if (isHeaderExpired(header1)){
			logger.debug("Cache file first header is expired");
			status.setExpired(true);
			return status;
		}
		
		if (isSecondHeaderExpired(header2)){
			logger.debug("CacheDiskIOBase.validateHeaderFromFile: File expired 2.");
			status.setExpired(true);
			return status;
		}
		
		return status;
	}
	
	protected abstract boolean isSecondHeaderExpired(Object header2);

	protected abstract boolean isHeaderExpired(CacheDiskFileHeader header1);
	
	/**
	 * Try to delete the file (possibly due to stale and clean up)
	 * @return boolean indicating if deleted
	 */
	public static boolean deleteFile(File aFile){
		if (aFile == null){
			return false;
		}
		if (!deleteLocalFiles){
			logger.debug("CacheDiskIOBase.deleteFile: Ignoring deletion of files.");
			return false;
		}
		boolean deleteStatus = aFile.delete();
		if (deleteStatus){
			logger.debug("CacheDiskIOBase.deleteFile: delete sucessful");
		}else {
			logger.debug("CacheDiskIOBase.deleteFile: delete failed !, added to deleteOnExit");
			aFile.deleteOnExit();
		}
		return deleteStatus;
	}
	
	/**
	 * Reads components from a file into the package cache
	 * @param fis
	 * @throws Exception 
	 */
	public void readComponents(FileInputStream fis) throws Exception{
		Object encodedOrUnencodedObject = null;
		//read everything from file and add to package cache
		encodedOrUnencodedObject = SerializeHelper.readObjectFromStream(fis);
		ComponentData aComponent = null;
		int count = 0;
		StringBuffer ids = new StringBuffer("Component list: [");
		try {
			while(encodedOrUnencodedObject != null){
				aComponent = decodeComponent(encodedOrUnencodedObject);
				if (aComponent != null){
					count++;
					ids.append(aComponent.getComponentID()).append(", ");
					try{
						this.packageCache.addComponent(aComponent.getComponentID(), aComponent.getComponentData());
					}
					catch (ComponentChecksumException e) {
						logger.warn("Checksum error reading a component from the cache file, it will not be added to the component cache: " + e.getMessage());
					}
				}
				try { 
					encodedOrUnencodedObject = SerializeHelper.readObjectFromStream(fis);
				} catch (IOException ioException){
					// end of stream
					encodedOrUnencodedObject = null;
				}
			}//while
			ids.append("].");
		} finally {
			if (count >0){
				logger.debug("Read {} components from local file.", count, ids.toString());
			}
		}
	}

	
	/**
	 * A filter accepting file names that start with the cache file prefix
	 * @return FilenameFilter
	 */
	private static FilenameFilter cacheFileFilter(){
		return new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Any file whose name starts with the prefix is a candidate, and can be
					// deleted if it does not validate.
					return name.startsWith(ClientCacheConstants.CACHE_FILE_PREFIX);
				}
		};
	}
	
	protected long getExpiryTime() {
		return this.expiryTime;
	}
	
	public static void setDeleteLocalFile (boolean b) {
		deleteLocalFiles = b;
	}
	
	public void setServerTimeStamp(long serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	
}

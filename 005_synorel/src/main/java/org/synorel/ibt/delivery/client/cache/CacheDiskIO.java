package org.synorel.ibt.delivery.client.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seals headers and components with one secret key. The second header is the sealed copy of the
 * first, so a file passes validation only when it is read back with the key it was written with.
 */
public class CacheDiskIO extends CacheDiskIOBase{

	private static final Logger logger = LoggerFactory.getLogger(CacheDiskIO.class);
	
	private SecretKey encryptionKey;
	
	public CacheDiskIO(PackageDataCache pcache) throws Exception{
		super(pcache);
		logger.debug("CacheDiskIO: Creating...");
		// The key must be set before it is validated; validation throws if no key was set.
		generateEncodingKey();
		validateEncodingKey();
	}
	
	@Override
	public void cleanup(){
		this.encryptionKey = null;
		super.cleanup();
	}
	
	/**
	 * Sets the field encryptionKey from the test state's cache encryption password.
	 * If that is missing and this is test mode, a fixed test key is generated instead.
	 * @throws Exception
	 */
	private void generateEncodingKey() throws Exception{
		SecretKey secretKey;
		// Any failure here, including a null key, falls back to the fixed test key only in test
		// mode. Outside test mode the exception propagates and construction fails.
		try {
			secretKey = AppCentral.getTestState().getCacheEncryptionPassword();
			
			if (secretKey == null){
				throw new Exception("CacheDiskIO.generateEncodingKey: Invalid cachecode.");
			}
		} catch (Exception e) {
			if ( !AppCentral.getProperties().isTestMode()){
				throw e;
			} 
			secretKey = EncryptionHelper.generateSecretKey("SOMEPASS");			
		}
		encryptionKey = secretKey;
	}

	
	
	/**
	 * Used for checking if a valid encoding key exists.
	 * @throws Exception
	 */
	private void validateEncodingKey() throws Exception{
		if (encryptionKey == null){
			throw new Exception ("CacheDiskIO.validateEncodingKey: invalid encoding key");
		}
	}
	
	
	@Override
	protected boolean matchesHeader(CacheDiskFileHeader aHeaderByteArray, Object o) throws Exception {
		SealedObject encryptedObject = (SealedObject) o;
		CacheDiskFileHeader fileHeader = 
			(CacheDiskFileHeader) EncryptionHelper.decryptObject(encryptedObject, encryptionKey);
		
		return fileHeader.isEqualTo(aHeaderByteArray);
	}
	
	/**
	 * Encrypts a header into a sealed object using the encryption/decryption key.
	 */
	@Override
	protected Serializable encodeHeader(CacheDiskFileHeader aHeader) throws Exception {
		return EncryptionHelper.encryptObject(aHeader, encryptionKey);
	}
	
	@Override
	protected Serializable encodeComponent(ComponentData componentData) throws Exception{
		return EncryptionHelper.encryptObject(componentData, encryptionKey);
	}
	

	/**
	 * This is for reading component data from a valid file
	 */
	@Override
	protected void loadFileContents(FileInputStream fis, File aCacheFile) throws Exception {
		// The stream is already positioned after both headers, so only components remain to be
		// read.
		readComponents(fis);
	}
	
	
	/**
	 * Decrypts the sealed object and returns it cast to a ComponentData object
	 */
	@Override
	protected ComponentData decodeComponent(Object object) throws Exception {
		SealedObject encrypted = (SealedObject) object;
		
		return (ComponentData) EncryptionHelper.decryptObject(encrypted, encryptionKey);
	}
	

	/**
	 * No second validating header 
	 */
	@Override
	protected boolean isSecondHeaderExpired(Object object) {
		return false;
	}

	/**
	 * Checks expiration 
	 */
	@Override
	protected boolean isHeaderExpired(CacheDiskFileHeader fileHeader) {
		// Expired only when strictly more than the expiry time has passed since the header's
		// timestamp. With the 86,400,000 ms default, a header written at 1,000 and checked at
		// 86,401,001 is expired, while one checked at 86,401,000 is not.
		return (getServerTimeStamp() - fileHeader.getTimeStamp()) > getExpiryTime();
	}



	
}

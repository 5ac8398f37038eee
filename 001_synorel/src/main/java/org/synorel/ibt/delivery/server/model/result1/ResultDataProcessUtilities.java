package org.synorel.ibt.delivery.server.model.result1;

import java.io.InputStream;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reading the result files (appointment.bin, history_*.bin, delta_*.bin) of a test session that are
 * kept in S3.
 */
public class ResultDataProcessUtilities implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger Log = LoggerFactory.getLogger(ResultDataProcessUtilities.class);

	/**
	 * Reads an encrypted (sealed) result object from S3.
	 *
	 * @return the object, null if there is no such key or it is empty
	 */
	public static Object readS3Object(String bucketName, String key, com.amazonaws.services.s3.AmazonS3 s3Client,
			SecretKey secretKey) {
		try (InputStream is = ServerUtility.readS3InputStream(bucketName, key, s3Client)) {
			if (is == null) {
				return null;
			}
			byte[] bytes = IOUtils.toByteArray(is);
			if (bytes.length == 0) {
				return null;
			}
			return EncryptionHelper.decryptObject((SealedObject) ServerUtility.convertByteToObject(bytes), secretKey);
		} catch (Exception e) {
			Log.error("readS3Object(): {}/{}", bucketName, key, e);
			throw new FileWriteException(e.getMessage(), e);
		}
	}
}

package org.synorel.ibt.mediaserver.server;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.IOException;

import org.synorel.ibt.mediaserver.client.MediaUploadManager;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry points that build a media locator from the registration system, appointment and section
 * ids and store the bytes. Only the S3 variants store anything.
 */
public class MediaUploadService {

	private final static Logger LOG = LoggerFactory.getLogger(MediaUploadService.class);

	/**
	 * Media type of Vorbis Ogg files
	 */
	public static final String MEDIA_TYPE_VORBIS_OGG = "ogg";
	public static final String MEDIA_TYPE_SPX = "spx"; // Speex codec with Ogg container
	public static final String MEDIA_TYPE_OPUS = "opus";
	public static final String MEDIA_TYPE_WEBM = "webm";
	
	private void uploadMediaData(String locator, byte[] mediaData) throws IOException {
		MediaUploadServer.saveMediaFile(locator, mediaData);
	}
	
	private void uploadMediaDataS3(String locator, byte[] mediaData, ObjectMetadata metadata) throws Exception {
		MediaUploadServer.saveMediaFileS3(locator, mediaData, metadata);
	}
	
	/**
	 * file upload entry point; currently does nothing.
	 * 
	 * @param testStartTime : should be same as RegSys test start time (in case of override RegSys test start time)
	 *                        Use -1 (System.currentTimeMillis() )if not applicable like in PT
	 * @param regSysId (Registration System Id)
	 * @param apptId (Appointment Id)
	 * @param compId (Section Id)
	 * @param mediaType
	 * @param mediaData
	 */
	public void uploadMediaDataWithTestStartTime(long testStartTime, String regSysId, String apptId, String compId, String mediaType, byte[] mediaData) {
	}
	
	/**
	 * given regSysId, apptId, compId, mediaType, mediaData, save content into S3
	 * 
	 * @param testStartTime : should be same as RegSys test start time (in case of override RegSys test start time)
	 *                        Use -1 (System.currentTimeMillis() )if not applicable like in PT
	 * @param regSysId (Registration System Id)
	 * @param apptId (Appointment Id)
	 * @param compId (Section Id)
	 * @param mediaType -- If audio is uploaded in webm or ogg format, select the corresponding media type.
	 * 					   otherwise select MEDIA_TYPE_VORBIS_OGG
	 * @param mediaData
	 * @param metadata
	 */
	public void uploadMediaDataWithTestStartTimeS3(long testStartTime, String regSysId, String apptId, String compId, String mediaType, byte[] mediaData, ObjectMetadata metadata) {
		MediaDataType mdt = null;
		long startTime = System.currentTimeMillis();
		String mediaLocator = null;
		try {
			// -1 means use the current time. Any other value, including 0, is used as given.
			if (testStartTime != -1) {
				startTime = testStartTime;
			}
			
			if (regSysId == null || regSysId.length() <= 0) {
				throw new Exception("regSysId can not be null or empty");
			}
			
			if (apptId == null || apptId.length() <= 0) {
				throw new Exception("apptId can not be null or empty");
			}
			
			if (compId == null || compId.length() <= 0) {
				throw new Exception("compId can not be null or empty");
			}
			
			// The media type is checked before the data, so an unsupported type is reported even
			// when the data is missing.
			mdt = getMediaType(mediaType);
			
			// Only null is rejected; an empty array passes despite the message.
			if (mediaData == null) {
				throw new Exception("mediaData can not be null or empty");
			}
			
			//create a locator
			mediaLocator = MediaUploadManager.genereateMediaLocator(startTime, apptId, regSysId, compId, mdt);
			
			if (mediaLocator == null || mediaLocator.length() <= 0) {
				throw new Exception("mediaLocator can not be created");
			}
			
			uploadMediaDataS3(mediaLocator, mediaData, metadata);
			
		
		} catch (Throwable e) {
			// Every failure, including checked exceptions and errors, becomes a RuntimeException
			// carrying only the message text.
			LOG.error("Error uploading media data : {}", e);
			
			throw new RuntimeException("Error uploading media data.  Error = " + e.getMessage());
		}	
	}
	
	/**
	 * given regSysId, apptId, compId, mediaType, mediaData, pass them on with the current time as test start time
	 *
	 * @param regSysId (Registration System Id)
	 * @param apptId (Appointment Id)
	 * @param compId (Section Id)
	 * @param mediaType
	 * @param mediaData
	 */
	public void uploadMediaData(String regSysId, String apptId, String compId, String mediaType, byte[] mediaData) {
		long startTime = System.currentTimeMillis(); // use the current time as the test start time
		uploadMediaDataWithTestStartTime(startTime, regSysId, apptId, compId, mediaType, mediaData);
	}
	
	/**
	 * given regSysId, apptId, compId, mediaType, mediaData, save content into S3
	 *
	 * @param regSysId (Registration System Id)
	 * @param apptId (Appointment Id)
	 * @param compId (Section Id)
	 * @param mediaType
	 * @param mediaData
	 * @param metadata
	 */
	public void uploadMediaDataS3(String regSysId, String apptId, String compId, String mediaType, byte[] mediaData, ObjectMetadata metadata) {
		long startTime = System.currentTimeMillis(); // use the current time as the test start time
		uploadMediaDataWithTestStartTimeS3(startTime, regSysId, apptId, compId, mediaType, mediaData, metadata);
	}
	
	/**
	 * return the MediaDataType depending on mediaType parameter
	 * 
	 * @param mediaType
	 * @return the matching MediaDataType
	 * @throws Exception
	 */
	public static MediaDataType getMediaType(String mediaType) throws Exception {
		// Matching is case-insensitive, so "OGG" and "ogg" both give AUDIO_VORBIS. A null or empty
		// value and an unknown value throw with different messages.
		MediaDataType mdt = null;
		
		if (mediaType != null && mediaType.length() > 0) {
			if (mediaType.equalsIgnoreCase(MEDIA_TYPE_VORBIS_OGG)) {
				mdt = MediaDataType.AUDIO_VORBIS;
			} else if (mediaType.equalsIgnoreCase(MEDIA_TYPE_SPX)) {
				mdt = MediaDataType.AUDIO_SPEEX;
			} else if (mediaType.equalsIgnoreCase(MEDIA_TYPE_OPUS)) {
				mdt = MediaDataType.AUDIO_OPUS;
			} else if (mediaType.equalsIgnoreCase(MEDIA_TYPE_WEBM)) {
				mdt = MediaDataType.AUDIO_WEBM;
			} else {
				throw new Exception("Media type not supported");
			}
		} else 
			throw new Exception("mediaType can not be null or empty");
		
		return mdt;
	}
}

/*
 * Sends a candidate's media for an appointment. submitImage accepts only media whose format is
 * "image" in any case and passes the bytes to CandidateImageServiceUtility. postMediaData passes
 * any format to a new MediaUploadService. Both either return a success message or throw a
 * RuntimeException whose message names the registration system id, the appointment id and the
 * failure's message.
 */
package org.synorel.ibt.delivery.server.utility;

import org.synorel.ibt.mediaserver.server.MediaUploadService;
import org.synorel.ibt2.model.MediaData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for submitting candidate images and
 * posting media data.
 */
public class TestManagementServiceUtility 
{

	/** LOG instance */
	private static final Logger LOG = LoggerFactory.getLogger (TestManagementServiceUtility.class);
	
	/** MEDIA_FORMAT_TYPE_IMAGE */
	public static final String MEDIA_FORMAT_TYPE_IMAGE = "image";
	
	/** UPLOAD_RESULT_SUCCESS */
	public static final String UPLOAD_RESULT_SUCCESS = "Image uploaded successfully";
	
	/** UPLOAD_RESULT_FAILED */
	public static final String UPLOAD_RESULT_FAILED = "Image upload failed";
	

	/**
	 * Submits a candidate image.
	 */
	public static String submitImage(String regSysId, String apptId, MediaData mediaData) 
	{
		String retMessage = UPLOAD_RESULT_FAILED;
		LOG.info ("Post request for Submit Image received for " + regSysId + ":" + apptId);
		String responseError = "";
		String mediaType = null;
		try {			
			mediaType = mediaData.getMediaFormat();
			
			// Any other format, including null, is rejected by throwing into the catch below.
			if ((mediaType != null) && (mediaType.equalsIgnoreCase(MEDIA_FORMAT_TYPE_IMAGE))){
				//valid media type found
			} else {
				throw new Exception ("For submiting image, please set format type as 'image'");
			}
			
			byte[] imageContents = mediaData.getMediaContents();
			int responseCode = CandidateImageServiceUtility.submitImage(apptId, regSysId, imageContents, null);
			// A response code of 0 means success; any other value becomes an exception, so code 3
			// gives "Image submission failed with error code = 3".
			if (responseCode != 0) {
				throw new Exception ("Image submission failed with error code = " + responseCode);
			}  
		} catch (Throwable t) {
			LOG.error ("Submit image request failed for " +  regSysId + ":"+ apptId + ".  Error : [{}]", t);
			responseError = "Error : [" +  regSysId + "," + apptId + "].  Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
		retMessage = UPLOAD_RESULT_SUCCESS;		
		return retMessage;		
	}
	
	
	
	/**
	 * Posts media data through the media upload service.
	 */
	public static String postMediaData(String regSysId, String apptId, String compId, MediaData mediaData) 
	{
		String retMessage = "Media upload failed";
		LOG.info ("Post request for Media received for " + regSysId + ":" + apptId + ":" + compId);
		String responseError = "";
		String mediaType = null;
		// A fresh service is created on each call, and no format check happens before the upload.
		MediaUploadService uploadService = new MediaUploadService ();
		try {			
			mediaType = mediaData.getMediaFormat();
			byte[] mediaContents = mediaData.getMediaContents();
			uploadService.uploadMediaData(regSysId, apptId, compId, mediaType, mediaContents);
		} catch (Throwable t) {
			LOG.error ("Post request for Media failed for " +  regSysId + ":"+ apptId + ":" + compId + ".  Error : [{}]", t);
			responseError = "Error : [" +  regSysId + "," + apptId + "].  Details : " + t.getMessage();
			throw new RuntimeException(responseError);
		}
		retMessage = "Media uploaded successfully";		
		return retMessage;		
	}
}

/*
 * Acts as a proxy that turns MediaUploadService calls into remote requests made through the
 * inherited makeRequest. Compression on the session is turned off at construction. invokeService
 * normalizes errors: a MediaUploadException passes through, an app exception becomes its
 * MediaUploadException cause or is wrapped in a new one, and an IOException is logged and
 * rethrown.
 */
package org.synorel.ibt.mediaserver.client;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadClient;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFException;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.mediaserver.common.MediaUploadException;
import org.synorel.ibt.mediaserver.common.MediaUploadService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class integrates the MediaUploadService interface as a proxy object
 * such that the MediaUploadService methods can be called directly on this object.
 */
public class MediaUploadServiceClient extends CFDataUploadClient implements
		MediaUploadService {
	private static final Logger logger = LoggerFactory.getLogger(MediaUploadServiceClient.class);

	protected MediaUploadServiceClient(String url) throws IOException  {
		super(url);
		// turn off the compression flag
		try {
			getSession().setCompressFlag(false);
		}
		catch (CFException e) {
			logger.error("Failed to disable compression flag:{}",e.getMessage(),e);
			// A failure to turn off compression surfaces as an IOException, so construction
			// reports a single checked exception type.
			throw new IOException("Failed to disable compression flag:"+e);
		}
	}

	public String getServiceName() {
		return "MediaUploadService";
	}

	public Object setup(String projectId, MediaDataType dataType)
			throws MediaUploadException, IOException {
		// Sends the method name "setup" with projectId and dataType as positional parameters and
		// returns the untyped remote result.
		return invokeService("setup", new Object[]{projectId,dataType});
	}

	private Object invokeService(String method, Object[] parameters)
			throws MediaUploadException,IOException {
		Object response=null;
		try {
			response = makeRequest(method,parameters);
		}
		catch (MediaUploadException e) {
			// Rethrown unchanged and without logging, so callers get the original exception.
			throw e;
		}
		catch (CFAppException e) {
			logger.error("{}:Exception from MediaServer:{}",new Object[]{method,e.getMessage()},e);
			// if MediaUploadException thrown at a remote site, it's cause to rethrown it
			if ((e.getCause() instanceof MediaUploadException)){
				throw (MediaUploadException)e.getCause();
			}
			else {
				throw new MediaUploadException("MediaUploadClient."+method+" Failed:"+e,e);
			}
		}
		catch (IOException e ){
			logger.error("{}:IOException:{}",new Object[]{method,e.getMessage()},e);
			throw e;
		}
		return response;
	}

}

package org.synorel.ibt.delivery.common.collector;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadService;

/**
 * Upload service that can also report how its last flush ended.
 */
public interface CollectorService extends CFDataUploadService{



	/**
	 * Returns a FlushResult telling whether the data was flushed or why it clogged.
	 */
	public FlushResult getResult() throws CollectorException;

	/**
	 * Returns whether the service side stores its data in the cloud.
	 */
	public Boolean isConnectedToCloud() throws CollectorException;

}

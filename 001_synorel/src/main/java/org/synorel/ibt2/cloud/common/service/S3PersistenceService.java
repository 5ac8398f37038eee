package org.synorel.ibt2.cloud.common.service;

import org.synorel.ibt2.ext.dto.erater.GetEraterEssayScoreRequest;
import org.synorel.ibt2.ext.eskm.client.dto.EskmEssayCombinedScoreServiceRequest;

/**
 * Saves scoring requests and data files to the cloud (S3) bucket. A Spring bean of the cloud
 * deployment.
 */
public interface S3PersistenceService {

	/** @return the path the request was saved to */
	String save(String key, GetEraterEssayScoreRequest request);

	/** @return the path the request was saved to */
	String save(String key, EskmEssayCombinedScoreServiceRequest request);

	/** Uploads a local file to a bucket of a region. */
	void save(String key, String bucketName, String regionName, String dataFile);
}

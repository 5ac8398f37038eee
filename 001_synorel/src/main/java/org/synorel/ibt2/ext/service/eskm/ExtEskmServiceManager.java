package org.synorel.ibt2.ext.service.eskm;

import org.synorel.ibt2.ext.eskm.client.dto.EskmEssayCombinedScoreServiceRequest;
import org.synorel.ibt2.ext.eskm.client.response.dto.EskmEssayCombinedScoreServiceResponse;

/**
 * The client of the eSKM essay combined score service. A Spring bean of the cloud deployment.
 */
public interface ExtEskmServiceManager {

	EskmEssayCombinedScoreServiceResponse getEskmEssayScores(EskmEssayCombinedScoreServiceRequest request);
}

package org.synorel.ibt2.extservices.rs.client;

import org.synorel.ibt2.ext.dto.acres.GetAcresEssayScoreRequest;
import org.synorel.ibt2.ext.dto.acres.GetAcresEssayScoreResponse;

/**
 * The REST client of the ACRES essay scoring service.
 */
public interface AcresRestClientService {

	GetAcresEssayScoreResponse acresScores(GetAcresEssayScoreRequest request);
}

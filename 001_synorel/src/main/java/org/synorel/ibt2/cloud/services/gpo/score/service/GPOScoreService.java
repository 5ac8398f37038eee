package org.synorel.ibt2.cloud.services.gpo.score.service;

import java.util.List;

import org.synorel.ibt2.cloud.services.gpo.dto.GPOERaterRequestDto;
import org.synorel.ibt2.cloud.services.gpo.dto.GPOEskmRequestDto;
import org.synorel.ibt2.ext.dto.acres.GetAcresEssayScoreRequest;
import org.synorel.ibt2.ext.dto.erater.GetEraterEssayScoreRequest;

/**
 * The GPO (paid home test) scoring requests: e-rater, ACRES and eSKM requests are recorded in the
 * cloud database and queued for scoring, and failures are recorded per writing section.
 * A Spring bean of the cloud deployment.
 */
public interface GPOScoreService {

	/** Records an e-rater request saved at the path; @return whether it was recorded */
	boolean createERaterObject(GPOERaterRequestDto dto, GetEraterEssayScoreRequest request, String savedPath);

	/** Records an ACRES request saved at the path; @return whether it was recorded */
	boolean createERaterObject(GPOERaterRequestDto dto, GetAcresEssayScoreRequest request, String savedPath);

	/** Queues the e-rater request for scoring; @return whether it was queued */
	boolean createERaterMessageInSQS(GPOERaterRequestDto dto, GPOERaterRequestDto message, String savedPath);

	/** Records an eSKM request; @return whether it was recorded */
	boolean createEskmRequestObject(GPOEskmRequestDto dto);

	/** Records that an e-rater request failed at a location (see Mode1GPOWritingSectionReqsDto). */
	void createMode1GPOWritingSectionERaterReqFromERaterReqDto(GPOERaterRequestDto dto, int failureCount,
			String failedLocation);

	/** Records that an eSKM request failed at a location (see Mode1GPOWritingSectionReqsDto). */
	void createMode1GPOWritingSectionESKMReqFromESKMReqDto(GPOEskmRequestDto dto, int failureCount,
			String failedLocation);

	List<GPOERaterRequestDto> getERaterRequestObjects(String appointmentId, String regSysId, String sectionNo);

	GPOERaterRequestDto getERaterRequest(String appointmentId, String regSysId, String sectionNo, String itemId);

	GPOEskmRequestDto getEskmRequest(String appointmentId, String regSysId, String sectionNo);

	/** Writes the Mode 1 scoring requests of an appointment that are still missing. */
	void checkAndWriteMode1ReqsToRDS(String appointmentId, String regSysId);
}

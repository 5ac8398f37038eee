package org.synorel.ibt.delivery.common;

import org.synorel.ibt.registration.CreateRegistrationResponse;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.GetRegistrationWithStatusResponse;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.remoteProctor.RPCandidateValidatedResponse;
import org.synorel.ibt.remoteProctor.RemoteProctorValidateResponse;
import org.synorel.ibt2.model.MediaData;
import org.synorel.ibt2.parapro.dto.ParaProValidateLaunchResponse;

/**
 * The services of a test manager that a delivery or local server offers to the web services
 * that manage test sessions: registrations, candidate photos and launch validations.
 */
public interface ITestManager {

	public String uploadCandidatePhoto(String regSysId, String candidateId, MediaData mediaData);

	public CreateRegistrationResponse createRegistration(RegData regData, ExtraRegData extraRegData) throws Exception;

	public GetRegistrationWithStatusResponse getRegistration(String apptId, String regSysId) throws Exception;

	public RemoteProctorValidateResponse validateRPLaunch(String examId, String passwd);

	public RPCandidateValidatedResponse isCandidateValidated(String examId, String passwd);

	public ParaProValidateLaunchResponse validateParaProLaunch(String regSysId, String appointmentId, String sessionKey);
}

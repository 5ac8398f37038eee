/*
 * Starts a test launch for an appointment. It fetches a token, builds launch properties, registers
 * a TestLaunchService under that token, records the launch mode in Result1, and hands an
 * Authenticate instruction to the bean, returning whatever the bean's handleRequest returns.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.IOException;
import java.util.Properties;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyCreateAuthenticationProcess {
	private final static Logger logger = LoggerFactory.getLogger(UnifyCreateAuthenticationProcess.class);
	Object pendingResult = null;

	public Object authenticate(String regSysId, String apptId,
			CandidateCFHandlerEJB bean) throws Exception {
		// The token comes from UnifyTokenProcess, which returns its initial empty string if the
		// token call fails. That value is still used below as the properties entry and as the
		// launch-service key.
		String token = (new UnifyTokenProcess()).getToken(regSysId, apptId);
		Properties clientExecParameters = buildLaunchProperties(token,
				regSysId, apptId);
		TestLaunchService service = TestLaunchService
				.fromLaunchParams(clientExecParameters);
		service.makeLastMinuteChanges();
		// Stored after makeLastMinuteChanges, so the service kept under the token already carries
		// those changes.
		TestLaunchService.setTestLaunchData(token, service);
		logger.info("THIS IS THE SITE CODE STORE IN OUR LAUNCH SERVICE OBJECT:"
				+ service.getSitecode());
		// write launch mode to Result1
		ServerUtility.getResult1AccessTestSession().setLaunchMode(apptId,
				regSysId, 1,
				ServerUtility.getSystemVersionId(), null, 0L);
		Authenticate authenticate = new Authenticate(token);
		authenticate.setCandidateId(apptId);
		authenticate.setRegistrationSystemId(regSysId);
		authenticate.setLaunchParameters(clientExecParameters);
		return bean.handleRequest(authenticate);
	}

	private Properties buildLaunchProperties(String token, String regSysId,
			String apptId) {
		Properties prometricResponseProps = new Properties();
		try {
			prometricResponseProps
					.load(this
							.getClass()
							.getResourceAsStream(
									"testlaunchparam.properties"));
		} catch (IOException e1) {
			logger.info("Could not find properties file ", e1);
		}
		// These four entries are set after load, so they override any keys of the same name from
		// the resource file.
		prometricResponseProps.setProperty("token", token);
		prometricResponseProps.setProperty("apntmtID", apptId);
		prometricResponseProps.setProperty("regSysID", regSysId);
		prometricResponseProps.setProperty("localMode", "false");

		return prometricResponseProps;
	}
}

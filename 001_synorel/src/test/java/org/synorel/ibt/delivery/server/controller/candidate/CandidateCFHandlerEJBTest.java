package org.synorel.ibt.delivery.server.controller.candidate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;

/**
 * A candidate's authentication at the delivery server (its results kept in files, no token issued here): the launch
 * data stored under the candidate's token say whether the launch is a stage of a linear multi-stage test, which goes
 * on without the token the token service stores; any other launch needs that token.
 */
class CandidateCFHandlerEJBTest {

	private static final String APPT = "1234567812345611";

	private static final String PKG = "GREPPTPP100001000PKG001";

	@TempDir
	Path resultDir;

	@BeforeEach
	void fileStorage() {
		Properties settings = new Properties();
		settings.setProperty("ibt.delivery.server.storage", "3");
		settings.setProperty("ibt.delivery.standalone.result.dir", resultDir.toString());
		settings.setProperty("ibt.cache.server.encryption.key.secret", "result-file-key");
		System.getProperties().put("ibt.server.properties", settings);
	}

	@AfterEach
	void noStorage() {
		System.getProperties().remove("ibt.server.properties");
	}

	@Test
	void aLaunchNotOfALinearMultiStageTestHasItsTokenChecked() throws Exception {
		String token = APPT + ":" + System.currentTimeMillis() + ":1";
		Properties launchParams = launchParams(token);
		TestLaunchService.setTestLaunchData(token, TestLaunchService.fromLaunchParams(launchParams));
		// the client's launch parameters alone say linear multi-stage
		Properties clientParams = (Properties) launchParams.clone();
		clientParams.setProperty("linearMSTLaunch", "true");

		Object answer = new CandidateCFHandlerEJB().handleRequest(authenticate(token, clientParams));

		assertInstanceOf(Shutdown.class, answer);
		assertEquals("Token verification : Could not find token in iBT database", ((Shutdown) answer).getShutdownMessage());
	}

	@Test
	void aStageOfALinearMultiStageLaunchGoesOnWithoutAStoredToken() throws Exception {
		RegData regData = new RegData();
		regData.setAppointmentId(APPT);
		regData.setRegistrationSystemId("SIM");
		regData.setTestPackageCode(PKG);
		ServerUtility.getResult1AccessRegistration().createRegistration(regData, new ATSExtraRegData());
		String token = APPT + ":" + System.currentTimeMillis() + ":2";
		Properties launchParams = launchParams(token);
		launchParams.setProperty("linearMSTLaunch", "true");
		TestLaunchService.setTestLaunchData(token, TestLaunchService.fromLaunchParams(launchParams));

		Object answer = new CandidateCFHandlerEJB().handleRequest(authenticate(token, launchParams));

		// authenticated: the launch goes on to the candidate's package, which this server has not loaded
		assertInstanceOf(Shutdown.class, answer);
		assertEquals("The package [" + PKG + "] has NOT been loaded", ((Shutdown) answer).getShutdownMessage());
	}

	private static Properties launchParams(String token) {
		Properties launchParams = new Properties();
		launchParams.setProperty("token", token);
		launchParams.setProperty("apntmtID", APPT);
		launchParams.setProperty("regSysID", "SIM");
		launchParams.setProperty("sitecode", "STN12345");
		return launchParams;
	}

	private static Authenticate authenticate(String token, Properties launchParams) {
		Authenticate authenticate = new Authenticate(token);
		authenticate.setCandidateId(APPT);
		authenticate.setRegistrationSystemId("SIM");
		authenticate.setLaunchParameters(launchParams);
		return authenticate;
	}
}

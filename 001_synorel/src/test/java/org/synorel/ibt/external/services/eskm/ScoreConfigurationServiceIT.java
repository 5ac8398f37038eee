package org.synorel.ibt.external.services.eskm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceBindingStub;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceServiceLocator;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.ws.data.ErrorCodeType;
import org.synorel.ibt.ws.data.IBTEntryType;
import org.synorel.ibt.ws.data.IBTResponseType;
import org.synorel.ibt.ws.data.ReturnCodeType;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringSerialization;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

/**
 * The re-poster's post of its sample score configuration to the hosted service, through the re-poster's SOAP client;
 * a score configuration of the server's sample package is stored and its notice mailed to the mail server of the host
 * (its API, ibt.mail.api.url).
 */
class ScoreConfigurationServiceIT {

	private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080")
			+ "/internal/services/ScoreConfigurationService";

	private static final String MAIL_API = System.getProperty("ibt.mail.api.url", "http://localhost:7002");

	private static ScoreConfig sample() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(ScoreConfigurationServiceIT.class
				.getResourceAsStream("GRIGENAUO00045000PKG001.20190111D.4.sc.inflated"))) {
			return (ScoreConfig) in.readObject();
		}
	}

	private static IBTResponseType post(String packageCode, String programCode, String testCode, String adminCode,
			String version, ScoreConfig sc) throws Exception {
		ScoreConfigurationServiceServiceLocator locator = new ScoreConfigurationServiceServiceLocator();
		locator.setScoreConfigurationServicePortEndpointAddress(URL);
		ScoreConfigurationServiceBindingStub stub = (ScoreConfigurationServiceBindingStub) locator
				.getScoreConfigurationServicePort(new URL(URL));
		ScoreConfigUpdateType update = new ScoreConfigUpdateType();
		update.setPackageCode(packageCode);
		update.setProgramCode(programCode);
		update.setTestCode(testCode);
		update.setAdminCode(adminCode);
		update.setCfgVersion(version);
		update.setCfgData(FieldScoringSerialization.serialize(sc));
		IBTEntryType entry = new IBTEntryType();
		entry.setScoreConfigUpdateRequest(update);

		String answer = stub.setScoreConfig(ScoreConfigurationServiceReposter.createXMLFromObj(entry));
		return IbtWSHelpers.getIBTRootNode(answer).getResponse();
	}

	@Test
	void samplePostedToAPackageTheServerDoesNotHoldIsAnsweredAsUnresolved() throws Exception {
		IBTResponseType response = post("GRIGENAUO00045000PKG001", "GRI", "GEN", "20190111D", "4", sample());

		assertEquals(ReturnCodeType.ERROR, response.getReturnCode());
		assertEquals(ErrorCodeType.DATA_VALIDATION_ERROR, response.getError());
		assertTrue(response.getDescription().contains("pkgId = GRIGENAUO00045000PKG001, testSetId = null"),
				response.getDescription());
	}

	@Test
	void scoreConfigurationOfTheSamplePackageIsStoredAndItsNoticeMailed() throws Exception {
		// a version of its own at each run: a version the server already holds is ignored
		int version = (int) (System.currentTimeMillis() / 1000 % 100000000);
		ScoreConfig sc = sample();
		sc.setTestInfo(new FieldScoringTestInfo.Builder().setProgramCode("GRE").setTestCode("PPT")
				.setPackageCode("GREPPTPP100001000PKG001").setAdminCode("PRACTICE1").setScoringVersion(version)
				.setFormatVersion(sc.getTestInfo().getFormatVersion()).setSubForms(Arrays.asList("FORM01"))
				.build());

		IBTResponseType response = post("GREPPTPP100001000PKG001", "GRE", "PPT", "PRACTICE1", "" + version, sc);
		assertEquals(ReturnCodeType.SUCCESS, response.getReturnCode(), response.getDescription());

		// the notice goes through the server's mail queue to ibt.submitAdminDataNotify.mailto
		JSONObject mail = null;
		for (long end = System.currentTimeMillis() + 30000; mail == null && System.currentTimeMillis() < end;) {
			Thread.sleep(1000);
			// the mail server knows a recipient from its first mail on (before: 400)
			HttpURLConnection list = (HttpURLConnection) new URL(MAIL_API + "/api/user/ibt-alerts@localhost/messages/")
					.openConnection();
			JSONArray mails = list.getResponseCode() == 200 ? new JSONArray(new String(list.getInputStream().readAllBytes()))
					: new JSONArray();
			for (int i = 0; i < mails.length(); i++) {
				if (mails.getJSONObject(i).getString("mimeMessage").contains("Config Version: " + version)) {
					mail = mails.getJSONObject(i);
				}
			}
		}
		assertNotNull(mail, "no notice mail of version " + version);
		assertTrue(mail.getString("subject").startsWith("Score Config Data Submission ... from localhost"), mail.toString());
		assertTrue(mail.getString("mimeMessage").contains("Package Code: GREPPTPP100001000PKG001"), mail.toString());
	}
}

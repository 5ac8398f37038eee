package org.synorel.ibt.delivery.localserver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.cacheserver.common.CacheProxyTokenExpiredException;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * A cache proxy authenticates with the launch token of the token service, as CacheProxy does at its start: through
 * its local server client (LSService) against the hosted server; it then reads the site's roster and a launched
 * appointment's registration (appointments made by the registration service) and uploads a candidate's result files,
 * which the server's result processing (admin page LocalServerResultProcessServlet) takes into its database.
 */
class CacheProxyAuthenticationIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");

	private static List<Object> authenticate(String token) throws Exception {
		HashMap<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("system.version", "1");
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			return client.authenticateAndGetSiteAttributes(token, versionMap, Boolean.FALSE, Integer.valueOf(0));
		} finally {
			client.closeSession();
		}
	}

	private static String callSoap(String path, String namespace, String operation, String[] names, Object[] values)
			throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(SERVER + path);
		call.setOperationName(new QName(namespace, operation));
		call.setSOAPActionURI("");
		call.setOperationStyle("wrapped");
		call.setOperationUse("literal");
		for (String name : names) {
			call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
		}
		call.setReturnType(XMLType.XSD_STRING);
		return (String) call.invoke(values);
	}

	private static String launchToken() throws Exception {
		return callSoap("/ibt/services/prometric/CacheProxyTokenService", "http://prometric.services.external.ibt.synorel.org/",
				"getCPToken", new String[] { "cacheProxyId", "siteCode", "labCode" }, new Object[] { "CPIT", "LOCAL01", "1" });
	}

	@Test
	void launchTokenAuthenticatesTheCacheProxyOfTheSite() throws Exception {
		List<Object> payload = authenticate(launchToken());

		Properties properties = (Properties) payload.get(0);
		assertEquals("LOCAL01:1:CPIT", properties.getProperty("ibt.cacheproxy.id"));
		assertTrue(properties.getProperty("ibt.cacheproxy.cacheserver.url").endsWith("/ibt"));
		assertTrue(((SiteAttributes) payload.get(1)).isRegular());
	}

	@Test
	void expiredTokenIsRefused() {
		CacheProxyTokenExpiredException e = assertThrows(CacheProxyTokenExpiredException.class,
				() -> authenticate("CPIT:LOCAL01:1:0"));
		assertTrue(e.getMessage().contains("Token has expired"), e.getMessage());
	}

	@Test
	void appointmentOfTheRegistrationServiceIsInTheSiteRosterAndItsResultsUpload() throws Exception {
		String appointment = "98765" + (System.currentTimeMillis() % 100000000000L);
		String request = "<ibtEntry><registrationRequest><siteCode>LOCAL01</siteCode><siteType></siteType><regSysId>SIM</regSysId>"
				+ "<pkgId>GREPPTPP100001000PKG001</pkgId><adminCode>PRACTICE1</adminCode><apntmtId>" + appointment + "</apntmtId>"
				+ "<apptPrefix></apptPrefix><apptStartingPostfix></apptStartingPostfix><numberOfAppointments>1</numberOfAppointments>"
				+ "<firstName>Pat</firstName><lastName>Sample</lastName><cproxy></cproxy><apntmtDateTime></apntmtDateTime>"
				+ "<completedURL></completedURL><incompleteURL></incompleteURL></registrationRequest></ibtEntry>";
		String answer = callSoap("/internal/services/RegistrationService", "http://registration.ibt.synorel.org/",
				"createRegistration", new String[] { "requestXML" }, new Object[] { request });
		assertTrue(answer.contains("SUCCESS"), answer);

		HashMap<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("system.version", "1");
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			List<Object> payload = client.authenticateAndGetSiteAttributes(launchToken(), versionMap, Boolean.FALSE,
					Integer.valueOf(0));
			CompleteRegistrationData found = null;
			for (CompleteRegistrationData registration : client.getRoster()) {
				if (appointment.equals(registration.getRegData().getAppointmentId())) {
					found = registration;
				}
			}
			assertEquals("GREPPTPP100001000PKG001", found.getRegData().getTestPackageCode());
			assertEquals("PRACTICE1", found.getRegData().getAdministrationId());
			// the registration of an appointment launched at the cache proxy
			assertEquals("LOCAL01", client.getRegistration("SIM", appointment).getRegData().getTestCenter().getTestCenterCode());

			// the candidate's files as the cache proxy's local server writes them: the appointment sealed with the key
			// of the candidate id and the key secret the server hands the cache proxy
			String secret = ((Properties) payload.get(0)).getProperty("ibt.cache.server.encryption.key.secret");
			byte[] appointmentBin = ServerUtility.convertObjectToByte(EncryptionHelper.encryptObject(
					new TestAppointmentData(appointment, "SIM", 1, 500),
					EncryptionHelper.generateSecretKey(ServerUtility.generateKeyPassword(appointment, secret))));
			String candDir = "1/20240101/LOCAL01/SIM-" + appointment;
			@SuppressWarnings("unchecked")
			HashMap<String, Object>[] upload = new HashMap[] { uploadFile(candDir + "/appointment.bin", appointmentBin),
					uploadFile(candDir + "/status.txt", "500".getBytes()) };
			assertTrue(client.uploadData(upload));
			assertEquals("500", new String(Files.readAllBytes(Paths.get("/tmp/ibt/localserver", candDir, "status.txt"))));
		} finally {
			client.closeSession();
		}

		// the admin page processes the uploaded folder into the database and lists its result process log
		HttpURLConnection page = (HttpURLConnection) new URL(SERVER + "/ibt/LocalServerResultProcessServlet").openConnection();
		page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("level4:level4pw".getBytes()));
		page.setDoOutput(true);
		page.getOutputStream().write(("submit_type=PROCESS&check_process=20240101/LOCAL01/SIM-" + appointment + "&appointment="
				+ appointment + "&rg_sys=SIM&version=1&status=All&sort=a.APNTMT_NO&sort_order=ASC").getBytes());
		String body = new String(page.getInputStream().readAllBytes());
		assertTrue(body.contains("1 Records") && body.contains("20240101/LOCAL01/SIM-" + appointment)
				&& body.contains("Result Processed"), body);
	}

	private static HashMap<String, Object> uploadFile(String name, byte[] data) {
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("DataType", "File");
		file.put("FileName", name);
		file.put("Data", data);
		return file;
	}
}

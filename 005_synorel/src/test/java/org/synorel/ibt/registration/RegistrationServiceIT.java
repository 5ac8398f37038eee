package org.synorel.ibt.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;

/**
 * Appointments made and deleted by the hosted registration service (SOAP, as its README request), as the site's roster
 * of a cache proxy (LSService getRoster) shows them: a deleted appointment leaves the roster, an unknown one is refused,
 * a started one (a test session of the REST resource /TestManagement) is kept when the status is checked.
 */
public class RegistrationServiceIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");

	/** the answer to a SOAP request (1.2, else 1.1) of the given body, its operation in the namespace of prefix p */
	public static String soap(String path, boolean soap12, String namespace, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setRequestProperty("Content-Type", soap12 ? "application/soap+xml" : "text/xml");
		connection.setDoOutput(true);
		connection.getOutputStream().write(("<soap:Envelope xmlns:soap=\"" + (soap12 ? "http://www.w3.org/2003/05/soap-envelope"
				: "http://schemas.xmlsoap.org/soap/envelope/") + "\" xmlns:p=\"" + namespace + "\" "
				+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
		return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
				.readAllBytes(), "UTF-8");
	}

	private static String request(String operation, String appointment, String checkStatus) throws Exception {
		String request = "<ibtEntry><registrationRequest><siteCode>LOCAL01</siteCode><siteType></siteType><regSysId>SIM</regSysId>"
				+ "<pkgId>GREPPTPP100001000PKG001</pkgId><adminCode>PRACTICE1</adminCode><apntmtId>" + appointment + "</apntmtId>"
				+ "<apptPrefix></apptPrefix><apptStartingPostfix></apptStartingPostfix><numberOfAppointments>1</numberOfAppointments>"
				+ "<firstName>Pat</firstName><lastName>Sample</lastName><cproxy></cproxy><apntmtDateTime></apntmtDateTime>"
				+ "<completedURL></completedURL><incompleteURL></incompleteURL><checkStatusBeforeDelete>" + checkStatus
				+ "</checkStatusBeforeDelete></registrationRequest></ibtEntry>";
		return soap("/internal/services/RegistrationService", false, "http://registration.ibt.synorel.org/", "<p:" + operation
				+ "><requestXML>" + request.replace("<", "&lt;") + "</requestXML></p:" + operation + ">");
	}

	/** a new appointment of the sample package at site LOCAL01, registration system SIM */
	public static String register() throws Exception {
		String appointment = String.valueOf(4000000000000000L + System.nanoTime() % 1000000000000000L);
		String answer = request("createRegistration", appointment, "");
		assertTrue(answer.contains("SUCCESS"), answer);
		return appointment;
	}

	private static boolean inRoster(String appointment) throws Exception {
		String token = soap("/ibt/services/prometric/CacheProxyTokenService", true, "http://prometric.services.external.ibt.synorel.org/",
				"<p:getCPToken><cacheProxyId>CPIT</cacheProxyId><siteCode>LOCAL01</siteCode><labCode>1</labCode></p:getCPToken>")
				.replaceAll(".*<return>(.*)</return>.*", "$1");
		HashMap<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("system.version", "1");
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			client.authenticateAndGetSiteAttributes(token, versionMap, Boolean.FALSE, Integer.valueOf(0));
			for (CompleteRegistrationData registration : client.getRoster()) {
				if (appointment.equals(registration.getRegData().getAppointmentId())) {
					return true;
				}
			}
			return false;
		} finally {
			client.closeSession();
		}
	}

	@Test
	void deletedAppointmentLeavesTheRosterAndAnUnknownOneIsRefused() throws Exception {
		String appointment = register();
		assertTrue(inRoster(appointment));

		String answer = request("deleteRegistration", appointment, "true");
		assertTrue(answer.contains("SUCCESS"), answer);
		assertFalse(inRoster(appointment));

		answer = request("deleteRegistration", appointment, "true");
		assertTrue(answer.contains("ERROR") && answer.contains("application error"), answer);
	}

	@Test
	void startedAppointmentIsKept() throws Exception {
		String appointment = register();
		HttpURLConnection session = (HttpURLConnection) new URL(SERVER + "/rs/TestManagement/SIM/" + appointment).openConnection();
		assertEquals(200, session.getResponseCode());

		String answer = request("deleteRegistration", appointment, "true");
		assertTrue(answer.contains("SUCCESS"), answer);
		assertTrue(inRoster(appointment));
	}
}

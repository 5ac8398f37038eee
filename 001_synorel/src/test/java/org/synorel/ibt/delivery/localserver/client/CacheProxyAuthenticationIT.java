package org.synorel.ibt.delivery.localserver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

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
 * which the server's result processing (admin page LocalServerResultProcessServlet) takes into its database; the files
 * of a test the client took are processed by the server's XML generation thread into the candidate's CRDS record, which
 * is stored in the server's S3 store, listed by the admin page GetXMLServlet and shown by its link (ViewXMLServlet).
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

	private static void register(String appointment) throws Exception {
		String request = "<ibtEntry><registrationRequest><siteCode>LOCAL01</siteCode><siteType></siteType><regSysId>SIM</regSysId>"
				+ "<pkgId>GREPPTPP100001000PKG001</pkgId><adminCode>PRACTICE1</adminCode><apntmtId>" + appointment + "</apntmtId>"
				+ "<apptPrefix></apptPrefix><apptStartingPostfix></apptStartingPostfix><numberOfAppointments>1</numberOfAppointments>"
				+ "<firstName>Pat</firstName><lastName>Sample</lastName><cproxy></cproxy><apntmtDateTime></apntmtDateTime>"
				+ "<completedURL></completedURL><incompleteURL></incompleteURL></registrationRequest></ibtEntry>";
		String answer = callSoap("/internal/services/RegistrationService", "http://registration.ibt.synorel.org/",
				"createRegistration", new String[] { "requestXML" }, new Object[] { request });
		assertTrue(answer.contains("SUCCESS"), answer);
	}

	/** an admin page (BASIC login level4), posted the form if one is given */
	private static String adminPage(String path, String form) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(SERVER + "/ibt/" + path).openConnection();
		page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("level4:level4pw".getBytes()));
		if (form != null) {
			page.setDoOutput(true);
			page.getOutputStream().write(form.getBytes());
		}
		return new String(page.getInputStream().readAllBytes());
	}

	private static String processResults(String appointment) throws Exception {
		return adminPage("LocalServerResultProcessServlet", "submit_type=PROCESS&check_process=20240101/LOCAL01/SIM-" + appointment
				+ "&appointment=" + appointment + "&rg_sys=SIM&version=1&status=All&sort=a.APNTMT_NO&sort_order=ASC");
	}

	@Test
	void appointmentOfTheRegistrationServiceIsInTheSiteRosterAndItsResultsUpload() throws Exception {
		String appointment = "98765" + (System.currentTimeMillis() % 100000000000L);
		register(appointment);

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
		String body = processResults(appointment);
		assertTrue(body.contains("1 Records") && body.contains("20240101/LOCAL01/SIM-" + appointment)
				&& body.contains("Result Processed"), body);
	}

	@Test
	void uploadedTestOfTheClientIsStoredAsItsCrdsRecord() throws Exception {
		// the candidate folder of a test of the sample package taken with the client at LOCAL01 (files sealed with the
		// candidate key of the server's key secret)
		String appointment = "1234567812345699";
		register(appointment);
		// the server's folder of an earlier run goes first: the server would keep both uploads and process them together
		Path folder = Paths.get("/tmp/ibt/localserver/1/20240101/LOCAL01/SIM-" + appointment);
		if (Files.exists(folder)) {
			try (Stream<Path> old = Files.walk(folder)) {
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		List<HashMap<String, Object>> upload = new ArrayList<HashMap<String, Object>>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("001_synorel/src/test/data/SIM-" + appointment))) {
			for (Path file : files) {
				upload.add(uploadFile("1/20240101/LOCAL01/SIM-" + appointment + "/" + file.getFileName(), Files.readAllBytes(file)));
			}
		}
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			client.authenticateAndGetSiteAttributes(launchToken(), new HashMap<String, String>(Map.of("system.version", "1")),
					Boolean.FALSE, Integer.valueOf(0));
			assertTrue(client.uploadData(upload.toArray(new HashMap[0])));
		} finally {
			client.closeSession();
		}
		assertTrue(processResults(appointment).contains("Result Processed"));

		// the XML generation thread looks for processed appointments every minute
		String record = appointment + "_SIM_01.70.xml.gz";
		String page = "";
		for (long end = System.currentTimeMillis() + 180000; !page.contains(record) && System.currentTimeMillis() < end;) {
			Thread.sleep(5000);
			page = adminPage("GetXMLServlet?candidate_id=" + appointment + "&regSys_Id=SIM", null);
		}
		assertTrue(page.contains(record), page);

		// its link shows the record (ViewXMLServlet); a file name the store does not hold gets a plain message
		String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">" + record));
		String xml = adminPage(link, null);
		assertTrue(xml.startsWith("<?xml") && xml.contains(appointment), xml);
		assertTrue(adminPage("ViewXMLServlet?fileName=0000_SIM_01.70.xml.gz", null)
				.contains("There is no XML result file \"0000_SIM_01.70.xml.gz\"."));
	}

	private static HashMap<String, Object> uploadFile(String name, byte[] data) {
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("DataType", "File");
		file.put("FileName", name);
		file.put("Data", data);
		return file;
	}
}

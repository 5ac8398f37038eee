package org.synorel.ibt.external.services.prometric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.registration.RegistrationServiceIT;

/**
 * A candidate's photo submitted to the hosted image service (SOAP 1.2, the image as xs:base64Binary) for an
 * appointment of the registration service, read back by the cache proxy's local server client (LSService getPhoto);
 * the service's refusals of an unknown appointment (1) and of data that is no JPEG (2).
 */
class CandidateImageServiceIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");

	private static String submitImage(String service, String appointment, byte[] image) throws Exception {
		return RegistrationServiceIT.soap("/ibt/services/prometric/" + service, true, "http://prometric.services.external.ibt.synorel.org/",
				"<p:submitImage><appointmentId>" + appointment + "</appointmentId><passedRegSysId>SIM</passedRegSysId>"
						+ "<imageData xsi:type=\"xs:base64Binary\">" + Base64.getEncoder().encodeToString(image)
						+ "</imageData></p:submitImage>");
	}

	/** a JPEG (JFIF header) of the given size */
	private static byte[] jpeg(int size) {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		image.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 });
		image.writeBytes(new byte[size - 6]);
		image.writeBytes(new byte[] { (byte) 0xFF, (byte) 0xD9 });
		return image.toByteArray();
	}

	@Test
	void photoOfAnAppointmentIsStoredAndReadByTheCacheProxy() throws Exception {
		String appointment = RegistrationServiceIT.register();
		byte[] photo = jpeg(200);

		String answer = submitImage("CandidateImageService", appointment, photo);
		assertTrue(answer.contains("<return>0</return>"), answer);

		String token = RegistrationServiceIT.soap("/ibt/services/prometric/CacheProxyTokenService", true, "http://prometric.services.external.ibt.synorel.org/",
				"<p:getCPToken><cacheProxyId>CPIT</cacheProxyId><siteCode>LOCAL01</siteCode><labCode>1</labCode></p:getCPToken>")
				.replaceAll(".*<return>(.*)</return>.*", "$1");
		HashMap<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("system.version", "1");
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			client.authenticateAndGetSiteAttributes(token, versionMap, Boolean.FALSE, Integer.valueOf(0));
			assertArrayEquals(photo, client.getPhoto("SIM", appointment));
		} finally {
			client.closeSession();
		}
	}

	@Test
	void unknownAppointmentAndDataThatIsNoJpegAreRefused() throws Exception {
		String appointment = RegistrationServiceIT.register();

		String answer = submitImage("AuthorizedCandidateImageService", "4999999999999999", jpeg(200));
		assertTrue(answer.contains("<return>1</return>"), answer);
		answer = submitImage("AuthorizedCandidateImageService", appointment, "no image".getBytes());
		assertTrue(answer.contains("<return>2</return>"), answer);
	}
}

package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.serverdata.ProgramData;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.external.services.prometric.TestTokenService;

/**
 * A test centre's workstation gets the launch token of an appointment from the cache proxy's test token service
 * (its web service port); the cache proxy's local server (container type 3) then knows the token as the
 * appointment's, which the client's authentication checks.
 */
class CPWebServiceHandlerTest {

	@Test
	void tokenOfTheTestTokenServiceIsTheAppointments() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ibt.delivery.server.ContainerType", "3");
		System.getProperties().put("ibt.server.properties", settings);
		// the program details the server hands the cache proxy (its registration systems)
		ProgramData programData = new ProgramData();
		programData.setProgramDetails(ProgramDetails.loadData(new File(getClass().getResource("/properties/" + ProgramDetails.FILE_PROGRAM_DETAILS).toURI())));
		ProgramDataProvider.getInstance().setData(programData);
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CPWebServiceHandler handler = new CPWebServiceHandler(port);
		try {
			HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:" + port + "/services/TestTokenService").openConnection();
			call.setDoOutput(true);
			call.setRequestProperty("Content-Type", "application/soap+xml");
			try (OutputStream out = call.getOutputStream()) {
				out.write(("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:p=\"http://prometric.services.external.ibt.synorel.org/\">"
						+ "<soap:Body><p:getToken><etsAppointmentId>1234567812345678</etsAppointmentId><regSysId>SIM</regSysId>"
						+ "</p:getToken></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			}
			String answer = new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			String token = answer.replaceAll(".*<return>(.*)</return>.*", "$1");

			assertEquals("1234567812345678", TestTokenService.lookupToken(token));
		} finally {
			handler.shutdown();
			System.getProperties().remove("ibt.server.properties");
		}
	}
}

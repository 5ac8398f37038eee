package org.synorel.ibt.external.services.ibis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.internal.services.ibis.draftpkg.rest.DraftPackageRestServiceIT;
import org.synorel.ibt.ws.data.ErrorCodeType;
import org.synorel.ibt.ws.data.IBTResponseType;
import org.synorel.ibt.ws.data.ReturnCodeType;

/**
 * The MST sample's ACD (gzipped ACD.xml) posted to the hosted ACDDataService as IBIS posts it (SOAP 1.2,
 * setACDDataCompressed): for the MST sample package, loaded as a draft, it is stored as the next version and the
 * server's MST admin cache reads it back; for a package the server doesn't have it is refused.
 */
class ACDDataServiceIT {

	private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080")
			+ "/internal/services/ACDDataService";
	private static final String TEST_SET = "CLIHUMSTP00002000TSS001";

	@Test
	void anAcdOfALoadedMstPackageIsStoredAndReadBackByTheMstCache() throws Exception {
		String admin = DraftPackageRestServiceIT.ADMIN;
		int version = DraftPackageRestServiceIT.loadedDraft().getTestSetAdminData(TEST_SET).getACDVersion(admin);

		IBTResponseType stored = setACDDataCompressed(DraftPackageRestServiceIT.PACKAGE, admin);
		assertEquals(ReturnCodeType.SUCCESS, stored.getReturnCode());
		assertEquals("ACD updated in package cache on the server.", stored.getDescription());
		assertEquals(version + 1, DraftPackageRestServiceIT.loadedDraft().getTestSetAdminData(TEST_SET).getACDVersion(admin));

		IBTResponseType refused = setACDDataCompressed("CLIBIOSTP00001000PKG001", admin);
		assertEquals(ErrorCodeType.DATA_VALIDATION_ERROR, refused.getError());
		assertTrue(refused.getDescription().contains("pkgId = CLIBIOSTP00001000PKG001, testSetId = null"), refused.getDescription());
	}

	private IBTResponseType setACDDataCompressed(String packageCode, String adminCode) throws Exception {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (InputStream acd = getClass().getResourceAsStream("/org/synorel/mst/tester/CLIHUMSTP00002000PKG002/ACD.xml");
				GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			acd.transferTo(out);
		}
		String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://ibis.services.external.ibt.synorel.org/\">"
				+ "<soap:Body><a:setACDDataCompressed><admCode>" + adminCode + "</admCode><pkgCode>" + packageCode
				+ "</pkgCode><acdID>ACD20120601C</acdID><gzipData>" + Base64.getEncoder().encodeToString(gzip.toByteArray())
				+ "</gzipData></a:setACDDataCompressed></soap:Body></soap:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			String answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("return").item(0).getTextContent();
			return IbtWSHelpers.getIBTRootNode(answer).getResponse();
		}
	}
}

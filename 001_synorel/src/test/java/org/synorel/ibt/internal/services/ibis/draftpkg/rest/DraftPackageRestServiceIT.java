package org.synorel.ibt.internal.services.ibis.draftpkg.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;

/**
 * Draft package loads that IBIS (the stand-in ibt-server starts) asks of the hosted resource, as DraftPackageRestServiceImpl's
 * client asks them: the MST sample package with the admin IBIS holds for it, and an admin IBIS doesn't hold. (The
 * status of a good load is reported to IBIS only after ten minutes, which no test waits for.)
 */
public class DraftPackageRestServiceIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");
	private static final String IBIS = System.getProperty("ibt.ibis.url", "http://localhost:7080/IBIS/services/IBISServices5_5");
	public static final String PACKAGE = "CLIHUMSTP00002000PKG002";
	public static final String ADMIN = "20120601C";

	@Test
	void theMstSampleIsLoadedAsADraftWithTheMstDataOfIbis() throws Exception {
		long start = System.currentTimeMillis();
		assertEquals(200, load(ADMIN, "it-1").getStatus());
		Thread.sleep(300);
		Response again = load(ADMIN, "it-2");
		assertEquals(409, again.getStatus());
		assertEquals("Draft package loading is already in progress", again.readEntity(String.class));

		PackageAdminData draft = loaded(start, 120);
		assertNotNull(draft, PACKAGE + " is not loaded");
		assertEquals("DRAFT", draft.getPkgType());
		assertEquals(List.of(ADMIN), draft.getAdminCodeList());
		assertTrue(draft.getTestSetAdminData("CLIHUMSTP00002000TSS001").getACDVersion(ADMIN) > 0);
		assertTrue(read(new URL(SERVER + "/ibt/PackageMasterListServlet"), "level4:level4pw").contains(">" + PACKAGE + "<"));
	}

	@Test
	void anAdminIbisDoesNotHoldIsReportedToIbisAtOnce() throws Exception {
		Response noAdmin = load(null, "it-3");
		assertEquals(400, noAdmin.getStatus());
		assertEquals("Invalid admin code", noAdmin.readEntity(String.class));

		assertEquals(200, load("NOADMIN1", "it-4").getStatus());
		String event = "";
		for (int i = 0; i < 60 && !event.contains("<identifier_string>it-4</identifier_string>"); i++) {
			Thread.sleep(500);
			event = read(new URL(new URL(IBIS), "/events"), null);
		}
		event = event.substring(event.lastIndexOf("<questestinterop>"));
		assertTrue(event.contains("<type_label>AdminCode</type_label><identifier_string>NOADMIN1</identifier_string>")
				&& event.contains("<type_label>PreviewStatus</type_label><identifier_string>Error</identifier_string>")
				&& event.contains("Could not get Admin Info from the Stub"), event);
	}

	/** The MST sample package as the server has loaded it, loaded as a draft first if the server hasn't. */
	public static PackageAdminData loadedDraft() throws Exception {
		PackageAdminData draft = loaded(0, 1);
		if (draft == null) {
			assertEquals(200, load(ADMIN, "it-0").getStatus());
			draft = loaded(0, 120);
		}
		assertNotNull(draft, PACKAGE + " is not loaded");
		return draft;
	}

	/** The MST sample package as the server has loaded it at or after the time given; null if not, after the tries given. */
	private static PackageAdminData loaded(long since, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			CFClientSession session = CFClientSessionFactory.createSession(SERVER + "/ibt", false);
			try {
				for (Object loaded : (List<?>) session.sendRequest(new GetLoadedPackages())) {
					PackageAdminData draft = (PackageAdminData) loaded;
					if (PACKAGE.equals(draft.getPkgId()) && draft.getLoadedTimestamp() >= since) {
						return draft;
					}
				}
			} finally {
				session.close();
			}
			Thread.sleep(500);
		}
		return null;
	}

	private static Response load(String adminCode, String requestId) {
		return ClientBuilder.newClient().target(SERVER + "/rs/internal/services/v1/draft-package/load")
				.queryParam("ibis-request-id", requestId)
				.queryParam("ibis-env-type", "prod")
				.queryParam("ibis-url", IBIS)
				.queryParam("mst-required", "true")
				.queryParam("package-id", PACKAGE)
				.queryParam("admin-code", adminCode)
				.request(MediaType.APPLICATION_JSON).post(Entity.text(""));
	}

	private static String read(URL url, String user) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (user != null) {
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

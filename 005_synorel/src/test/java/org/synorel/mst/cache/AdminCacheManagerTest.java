package org.synorel.mst.cache;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.synorel.mst.exception.ACDNotLoadedException;

/** The ACD cache keeps the ACD of one admin code apart for each test set it is loaded for. */
class AdminCacheManagerTest {

	@AfterEach
	void clear() {
		AdminCacheManager.clearInstance();
	}

	private static AdminControlDef acd(String testSetId, String adminCode) {
		AdminControlDef acd = new AdminControlDef(adminCode);
		acd.setPkgId(testSetId);
		return acd;
	}

	@Test
	void sameAdminCodeInTwoTestSets() {
		AdminControlDef first = acd("TSS_A", "ADM1");
		AdminControlDef second = acd("TSS_B", "ADM1");
		AdminCacheManager cache = AdminCacheManager.getInstance();
		cache.loadACD(Arrays.asList(first, second));

		assertSame(first, cache.getACD("TSS_A", "ADM1"));
		assertSame(second, cache.getACD("TSS_B", "ADM1"));
		assertSame(second, cache.getACD("ADM1"));

		cache.unloadACD("TSS_B", "ADM1");
		assertNull(cache.getACD("TSS_B", "ADM1"));
		assertSame(first, cache.getACD("ADM1"));

		cache.unloadAllACD("TSS_A");
		assertNull(cache.getACD("ADM1"));
	}

	private static final String PKG = "CLIHUMSTP00002000PKG002";
	private static final String ADMIN = "20120601C";

	private static String sample(String name) throws Exception {
		try (InputStream in = AdminCacheManagerTest.class
				.getResourceAsStream("/org/synorel/mst/tester/" + PKG + "/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static GetSourceXMLIF source(final String acdXML) throws Exception {
		final String test = sample("Test.xml");
		final String template = sample("Template_DT1.xml");
		return new GetSourceXMLIF() {
			public String getTestDataXML(String pkgId, String adminCode) {
				return test;
			}

			public List<String> getDeliveryTemplateXML(String pkgId, String adminCode) {
				return Collections.singletonList(template);
			}

			public List<String> getACDXML(String pkgId, String adminCode) {
				return Collections.singletonList(acdXML);
			}
		};
	}

	@Test
	void failedReloadKeepsThePreviousACD() throws Exception {
		AdminCacheManager cache = AdminCacheManager.getInstance();
		cache.loadACD(PKG, ADMIN, source(sample("ACD.xml")), true);
		AdminControlDef good = cache.getACD(PKG, ADMIN);

		String endBeforeStart = sample("ACD.xml").replace("2012-06-21 23:59:00", "2012-05-21 23:59:00");
		assertThrows(ACDNotLoadedException.class, () -> cache.loadACD(PKG, ADMIN, source(endBeforeStart), true));

		assertSame(good, cache.getACD(PKG, ADMIN));
	}

	@Test
	void loadsDatesGivenInTheirOwnMetadataBlock() throws Exception {
		String split = sample("ACD.xml").replace("</qtimetadatafield>\n<qtimetadatafield><fieldlabel>StartDate",
				"</qtimetadatafield>\n</qtimetadata>\n<qtimetadata>\n<qtimetadatafield><fieldlabel>StartDate");
		AdminCacheManager.getInstance().loadACD(PKG, ADMIN, source(split), true);

		assertNotNull(AdminCacheManager.getInstance().getACD(PKG, ADMIN));
	}
}

package org.synorel.mst.cache;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
}

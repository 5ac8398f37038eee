package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * Score configs are looked up by admin code and scoring versions.
 */
class ESKMCacheTest {

    @Test
    void anUncachedAdminGivesAnEmptyList() {
        PackageAdminData pad = new PackageAdminData("1");
        pad.setPkgId("PKG1");
        pad.setPkgType("DRAFT");
        ESKMCache cache = new ESKMCache(pad, "TSS1", null);

        assertTrue(cache.getScoreConfig("ADMIN1", Arrays.asList("ADMIN1.1")).isEmpty());
    }
}

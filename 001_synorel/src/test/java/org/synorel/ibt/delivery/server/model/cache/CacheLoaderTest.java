package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * Package polling compares each loaded package with its database admin data; a preload package
 * may have no instance id.
 */
class CacheLoaderTest {

    @Test
    void aPackageWithoutInstanceIdComparesUnchanged() {
        PackageAdminData padDB = new PackageAdminData("1");
        padDB.setPkgId("MC3PKG1");
        padDB.setPkgType("P");
        PackageAdminData padLoaded = new PackageAdminData("1");
        padLoaded.setPkgId("MC3PKG1");
        padLoaded.setPkgType("P");

        assertTrue(CacheLoader.getInstance().comparePackageAdminData(padDB, padLoaded).isEmpty());
    }
}

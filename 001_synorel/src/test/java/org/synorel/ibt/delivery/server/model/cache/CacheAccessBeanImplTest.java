package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * A load-on-demand package whose semaphore another caller holds: the wait times out, and the
 * permit stays with the caller that holds it.
 */
class CacheAccessBeanImplTest {

    @BeforeEach
    void shortSemaphoreTimeout() {
        Properties props = new Properties();
        props.putAll(ServerProperties.getServerProperties());
        props.setProperty("ibt.server.cache.semaphore.timeout", "10");
        System.getProperties().put("ibt.server.properties", props);
        CacheManager.clearInstance();
    }

    @AfterEach
    void shippedSettings() {
        CacheManager.clearInstance();
        System.getProperties().remove("ibt.server.properties");
    }

    @Test
    void aTimedOutWaitReleasesNoPermit() throws Exception {
        PackageAdminData pad = new PackageAdminData("1");
        pad.setPkgId("PKG1");
        pad.setDemandLoadHour(1);
        HashMap<String, Object> pkgData = new HashMap<>();
        pkgData.put("PACKAGE_INFO", pad);
        CacheManager.getInstance().setPackage("PKG1", pkgData);
        CacheManager.getInstance().createSemaphore("PKG1");
        Semaphore semaphore = CacheManager.getInstance().getSemaphore("PKG1");
        semaphore.acquire();   // another caller is loading the package

        assertThrows(PackageNotLoadedException.class, () -> new CacheAccessBeanImpl().ensurePackageLoaded("PKG1", false));
        assertEquals(0, semaphore.availablePermits());
    }
}

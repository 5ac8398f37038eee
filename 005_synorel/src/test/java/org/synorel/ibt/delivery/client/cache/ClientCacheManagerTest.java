package org.synorel.ibt.delivery.client.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationCentral;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheStartupData;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * A cached component that cannot be read back ends getItem with a CacheException rather than a wait for a cache proxy
 * URL change that nothing makes; a session set up past its last cached item, and a load that ends before its
 * waiting thread waits, both come to an end.
 */
class ClientCacheManagerTest {

    @TempDir
    Path cacheDir;

    private ClientCacheManager newManager(SecretKey key) throws Exception {
        // the disk cache takes its test key in test mode, as no test state is here
        AppCentral.getProperties().getProperties().setProperty("ibt.client.testmode", "true");
        try {
            ClientCacheManager manager = new ClientCacheManager(new CacheCommunicationCentral(), "http://localhost:9/cacheproxy", "AUTH1", key);
            manager.getPackageDataCache().setComputeChecksum(false);
            return manager;
        } finally {
            AppCentral.getProperties().getProperties().remove("ibt.client.testmode");
        }
    }

    /** A manager set up with one cached item, index 0 of section 1, for a session at startingItemIndex. */
    private ClientCacheManager setUpManager(int startingItemIndex) throws Exception {
        DependencyData item = new DependencyData("TEST0000000000000001", null);
        item.setSectionNum(1);
        System.setProperty("ibt.testlaunch.param.cachedir", cacheDir.toString());
        try {
            ClientCacheManager manager = newManager(EncryptionHelper.generateSecretKey("cache-key"));
            manager.setCacheStartupData(new CacheStartupData("PKG1", List.of(item)), startingItemIndex);
            return manager;
        } finally {
            System.clearProperty("ibt.testlaunch.param.cachedir");
        }
    }

    @Test
    void entryThatIsNotGzipDataEndsWithCacheException() throws Exception {
        SecretKey key = EncryptionHelper.generateSecretKey("cache-key");
        ClientCacheManager manager = newManager(key);
        manager.getPackageDataCache().addComponent("TEST0000000000000001", EncryptionHelper.encryptObject(new byte[] {1, 2, 3}, key));

        CacheException e = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(CacheException.class, () -> manager.getItem("TEST0000000000000001")));
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void sessionPastTheLastCachedItemHasNoInitialItems() throws Exception {
        ClientCacheManager manager = setUpManager(3);
        try {
            assertEquals(0, manager.getInitialItemCount());
        } finally {
            manager.shutdown();
        }
    }

    @Test
    void loadThatEndsBeforeItsThreadWaitsIsDone() throws Exception {
        ClientCacheManager manager = setUpManager(0);
        try {
            // holding the loader listener's lock keeps the waiting thread from waiting until the load has ended
            synchronized (manager.getLoaderListener().getLockName()) {
                manager.startLoadingRemainingItems();
                manager.getLoaderListener().notifyAllItemsLoaded();
            }
            for (int i = 0; i < 50 && !manager.isLoadingDone(); i++) {
                Thread.sleep(100);
            }
            assertTrue(manager.isLoadingDone());
        } finally {
            manager.shutdown();
        }
    }
}

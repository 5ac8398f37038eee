package org.synorel.ibt.delivery.client.cache;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.time.Duration;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationCentral;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * A cached component that cannot be read back ends getItem with a CacheException rather than a wait for a cache proxy
 * URL change that nothing makes.
 */
class ClientCacheManagerTest {

    @Test
    void entryThatIsNotGzipDataEndsWithCacheException() throws Exception {
        SecretKey key = EncryptionHelper.generateSecretKey("cache-key");
        // the disk cache takes its test key in test mode, as no test state is here
        AppCentral.getProperties().getProperties().setProperty("ibt.client.testmode", "true");
        ClientCacheManager manager;
        try {
            manager = new ClientCacheManager(new CacheCommunicationCentral(), "http://localhost:9/cacheproxy", "AUTH1", key);
        } finally {
            AppCentral.getProperties().getProperties().remove("ibt.client.testmode");
        }
        manager.getPackageDataCache().setComputeChecksum(false);
        manager.getPackageDataCache().addComponent("TEST0000000000000001", EncryptionHelper.encryptObject(new byte[] {1, 2, 3}, key));

        CacheException e = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(CacheException.class, () -> manager.getItem("TEST0000000000000001")));
        assertInstanceOf(IOException.class, e.getCause());
    }
}

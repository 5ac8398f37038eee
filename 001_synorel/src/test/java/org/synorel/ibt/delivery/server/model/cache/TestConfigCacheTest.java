package org.synorel.ibt.delivery.server.model.cache;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;

/**
 * Block forms are reloaded as a whole; the delivery weights come from the result1 database, which
 * a unit run does not have.
 */
class TestConfigCacheTest {

    @Test
    void aFailedBlockFormReloadKeepsTheLoadedBlockForms() {
        TestConfigData loaded = new TestConfigData();
        loaded.setAdminCode("Blocked Forms 1");
        Map<String, TestConfigData> blockForms = new HashMap<String, TestConfigData>();
        blockForms.put("Blocked Forms 1", loaded);
        TestConfigCache cache = new TestConfigCache();
        cache.setBlockForms(blockForms);

        FormBlockInfo reloaded = new FormBlockInfo();
        reloaded.setFormBlockId("Blocked Forms 1");
        cache.loadBlockFormData(Collections.singletonList(reloaded));

        assertSame(loaded, cache.getTestConfigData("Blocked Forms 1"));
    }
}

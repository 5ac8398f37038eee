package org.synorel.ibt.delivery.server.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;

/**
 * A site code that matches no prefix gets the Prometric attributes under its own prefix, and the
 * Prometric entry keeps its prefix for later site codes.
 */
class SitePropertiesUtilTest {

    @Test
    void unmatchedSiteCodeLeavesPrometricPrefix() {
        TreeMap<String, SiteTypeAttributes> map = SitePropertiesUtil.getSiteTypeAttributeList();
        SiteTypeAttributes prometric = new SiteTypeAttributes();
        prometric.setPrefix("APCN");
        SiteTypeAttributes old = map.put("APCN", prometric);
        try {
            assertEquals("QQ999", SitePropertiesUtil.getSiteTypeAttributes("qq999").getPrefix());
            assertEquals("APCN", SitePropertiesUtil.getSiteTypeAttributes("APCN0001").getPrefix());
        } finally {
            if (old != null) {
                map.put("APCN", old);
            } else {
                map.remove("APCN");
            }
        }
    }
}

package org.synorel.ibt.delivery.admin.common.help;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.help.HelpSet;
import javax.help.Map.ID;

import org.junit.jupiter.api.Test;

class LaunchHelpTest {

    @Test
    void theAdminHelpSetOpensOnItsHomePage() throws Exception {
        HelpSet helpSet = LaunchHelp.getHelpSet("org/synorel/ibt/delivery/admin/common/help/sample.hs");
        assertNotNull(helpSet, "help set not found on the class path");
        URL home = helpSet.getCombinedMap().getURLFromID(ID.create(helpSet.getHomeID().id, helpSet));
        assertNotNull(home, "home page not mapped");
        try (InputStream in = home.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Test center administration"));
        }
    }
}

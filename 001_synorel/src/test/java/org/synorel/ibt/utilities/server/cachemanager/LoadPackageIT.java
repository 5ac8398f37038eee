package org.synorel.ibt.utilities.server.cachemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;

/**
 * The load page loads the sample package from the package database through the server's loader
 * (components, pre-built objects, contents, package files), and the server then answers it among its
 * loaded packages.
 */
class LoadPackageIT {

    private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080") + "/ibt";
    private static final String PKG = "GREPPTPP100001000PKG001";

    @Test
    void theSamplePackageIsLoadedFromThePackageDatabase() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(URL + "/LoadPackageServlet").openConnection();
        page.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("level4:level4pw".getBytes(StandardCharsets.UTF_8)));
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("check_pkg=" + PKG + "&db_load=" + PKG).getBytes(StandardCharsets.ISO_8859_1));
        }
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("successfully loaded") && body.contains("<li>" + PKG + "</li>"), body);
        }

        CFClientSession session = CFClientSessionFactory.createSession(URL, false);
        PackageAdminData loaded = null;
        try {
            for (Object pkg : (List<?>) session.sendRequest(new GetLoadedPackages())) {
                if (PKG.equals(((PackageAdminData) pkg).getPkgId())) {
                    loaded = (PackageAdminData) pkg;
                }
            }
        } finally {
            session.close();
        }
        assertNotNull(loaded);
        assertTrue(loaded.isPackageLoaded());
        assertEquals(List.of("GREPPTPP100001000TSS001"), loaded.getTestSetIdList(false));
        // the sample's admin (CompositeAdminDataServiceIT adds admins of its own)
        assertTrue(loaded.getAdminCodeList().contains("PRACTICE1"), loaded.getAdminCodeList().toString());
        assertTrue(loaded.getPackageFileName().endsWith(".pkg") && loaded.getContentFile().endsWith(".con"),
                loaded.getPackageFileName() + " " + loaded.getContentFile());
    }
}

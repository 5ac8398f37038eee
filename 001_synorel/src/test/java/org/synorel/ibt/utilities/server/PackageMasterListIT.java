package org.synorel.ibt.utilities.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;

/**
 * The master package list page lists the packages its master answers to the GetLoadedPackages CF request
 * (the request the page sends to each master URL, here the server itself, over a stateless session).
 */
class PackageMasterListIT {

    private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080") + "/ibt";

    @Test
    void thePageListsThePackagesTheMasterAnswers() throws Exception {
        CFClientSession session = CFClientSessionFactory.createSession(URL, false);
        List<?> loaded;
        try {
            loaded = (List<?>) session.sendRequest(new GetLoadedPackages());
        } finally {
            session.close();
        }
        HttpURLConnection page = (HttpURLConnection) new URL(URL + "/PackageMasterListServlet").openConnection();
        page.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("level4:level4pw".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("Total number of packages = " + loaded.size()), body);
        }
    }
}

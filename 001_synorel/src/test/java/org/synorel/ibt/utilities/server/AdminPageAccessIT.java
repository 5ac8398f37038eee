package org.synorel.ibt.utilities.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The admin pages answer a user with one of the roles their permission check allows and refuse one without
 * (BASIC login, users of application-users.properties; user name + "pw" is the password). One page per role rule.
 */
class AdminPageAccessIT {

    private static final String BASE = System.getProperty("ibt.server.url", "http://localhost:8080") + "/ibt/";

    @ParameterizedTest
    @CsvSource({
        // page, allowed user, text of its page, refused user (empty: none), refusal status
        "CacheSynchStatusServlet, level4, Cache Synchronization Status, level3, 403",
        "GetXMLServlet?candidate_id=0&regSys_Id=RR1, level1, Get XML Results, ibtts, 403",
        "PackageInfoServlet, ibtts, Package Information, , 401" })
    void aPageAnswersItsRolesAndRefusesOthers(String page, String allowed, String pageText, String refused,
            int refusal) throws IOException {
        HttpURLConnection ok = open(page, allowed);
        assertEquals(200, ok.getResponseCode());
        try (InputStream in = ok.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(body.contains(pageText), body);
        }
        assertEquals(refusal, open(page, refused).getResponseCode());
    }

    private static HttpURLConnection open(String page, String user) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(BASE + page).openConnection();
        if (user != null) {
            String login = user + ":" + user + "pw";
            con.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        }
        return con;
    }
}

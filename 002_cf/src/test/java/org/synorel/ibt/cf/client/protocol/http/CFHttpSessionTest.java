package org.synorel.ibt.cf.client.protocol.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CFHttpSessionTest {

    @Test
    void sessionCookieIsKeptFromAHeaderWithHttpOnlyAndSecure() {
        CFHttpSession session = new CFHttpSession("http://localhost:8080/ibt", true, 120000);
        session.setSessionCookie("JSESSIONID=abc123; Path=/ibt; Secure; HttpOnly");
        assertEquals("JSESSIONID=abc123; ", session.getSessionCookie());
    }
}

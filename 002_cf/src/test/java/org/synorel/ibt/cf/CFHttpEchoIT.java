package org.synorel.ibt.cf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;
import org.synorel.ibt.cf.common.service.echo.CFEchoResponse;

/**
 * Sends a CF echo through the delivery server's servlets (/ibt/CFHttpStatelessServlet and
 * /ibt/CFHttpStatefulServlet), with the handler and service maps of the server's settings.
 */
class CFHttpEchoIT {

    private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080") + "/ibt";

    @Test
    void statelessEcho() throws Exception {
        CFClientSession session = CFClientSessionFactory.createSession(URL, false);
        try {
            CFEchoRequest request = new CFEchoRequest("hello".getBytes(), 100);
            assertTrue(request.validResponse((CFEchoResponse) session.sendRequest(request)));
        } finally {
            session.close();
        }
    }

    @Test
    void statefulEcho() throws Exception {
        CFClientSession session = CFClientSessionFactory.createSession(URL, true);
        try {
            assertEquals("hello", session.sendRequest(
                    new CFServiceRequest("EchoService", "echoString", new Object[] { "hello" })));
        } finally {
            session.close();
        }
    }
}

package org.synorel.ibt.cf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;
import org.synorel.ibt.cf.common.service.echo.CFEchoResponse;
import org.synorel.ibt.cf.server.socket.CFSocketServer;

/**
 * Starts a CF socket server (encrypted), then sends a stateless echo request and a stateful echo
 * service call through client sessions.
 */
class CFSocketEchoTest {

    @Test
    void echoThroughSocketServer() throws Exception {
        System.setProperty("org.synorel.ibt.cf.socket.encrypt.password", "test-password");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CFSocketServer server = new CFSocketServer(port);
        try {
            String url = "sock://localhost:" + port;

            CFClientSession stateless = CFClientSessionFactory.createSession(url, false);
            CFEchoRequest request = new CFEchoRequest("hello".getBytes(), 100);
            CFEchoResponse response = (CFEchoResponse) stateless.sendRequest(request);
            assertTrue(request.validResponse(response));
            stateless.close();

            CFClientSession stateful = CFClientSessionFactory.createSession(url, true);
            Object echoed = stateful.sendRequest(
                    new CFServiceRequest("EchoService", "echoString", new Object[] { "hello" }));
            assertEquals("hello", echoed);
            stateful.close();
        } finally {
            server.shutdown();
            System.clearProperty("org.synorel.ibt.cf.socket.encrypt.password");
        }
    }
}

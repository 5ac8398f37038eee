package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.util.str.StringHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The cache proxy's web service on its web service port: it answers the test center's status
 * queries (/cpstatus) with the cache proxy's status. It also holds the page templates (XML and
 * JNLP) the test launch answers with.
 */
public class CPWebServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CPWebServiceHandler.class);

    private static final String PAGES_PATH = "pages/";

    private final HttpServer server;

    public CPWebServiceHandler(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/cpstatus", new StatusHandler());
        server.start();
        LOGGER.info("CPWebServiceHandler: cache proxy web service listening on port {}", port);
    }

    public void shutdown() {
        server.stop(0);
        LOGGER.info("CPWebServiceHandler: cache proxy web service stopped");
    }

    /**
     * The text of a page template shipped with the cache proxy, or null if there is none of that
     * name.
     */
    public static String getPage(String name) {
        try (InputStream in = CPWebServiceHandler.class.getResourceAsStream(PAGES_PATH + name)) {
            return in == null ? null : StringHelper.readAll(in);
        } catch (IOException e) {
            LOGGER.error("Failed to read page {}", name, e);
            return null;
        }
    }

    private static class StatusHandler implements HttpHandler {
        public void handle(HttpExchange exchange) throws IOException {
            String status;
            try {
                status = CacheProxy.getInstance().getStatusDsecription();
            } catch (Exception e) {
                status = "Not running";
            }
            byte[] body = status.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.util.str.StringHelper;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The cache proxy's web service on its web service port: it answers the test center's status
 * queries (/cpstatus) with the cache proxy's status, and its test token service
 * (/services/TestTokenService, the SOAP operation getToken of the server's TestTokenService): the
 * token a workstation's test launch of an appointment passes to the launch page. It also holds
 * the page templates (XML and JNLP) the test launch answers with.
 */
public class CPWebServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CPWebServiceHandler.class);

    private static final String PAGES_PATH = "pages/";

    private final HttpServer server;

    public CPWebServiceHandler(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/cpstatus", new StatusHandler());
        server.createContext("/services/TestTokenService", new TestTokenHandler());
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

    /** getToken(etsAppointmentId, regSysId) of the cache proxy's test token service, in a SOAP envelope. */
    private static class TestTokenHandler implements HttpHandler {
        public void handle(HttpExchange exchange) throws IOException {
            String body;
            int code = 200;
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(in);
                String token = new CPTestTokenService().getToken(text(request, "etsAppointmentId"), text(request, "regSysId"));
                body = "<return>" + token + "</return>";
            } catch (Throwable e) {
                LOGGER.error("Test token request failed", e);
                code = 500;
                body = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                        + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") + "</soap:Text></soap:Reason></soap:Fault>";
            }
            byte[] answer = ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                    + (code == 200 ? "<ns2:getTokenResponse xmlns:ns2=\"http://prometric.services.external.ibt.synorel.org/\">" + body
                            + "</ns2:getTokenResponse>" : body) + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }

        private static String text(Document request, String name) {
            NodeList nodes = request.getElementsByTagNameNS("*", name);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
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

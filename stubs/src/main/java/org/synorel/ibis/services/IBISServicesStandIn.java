/*
 * Stand-in for IBIS, the item banking system that commands the delivery server: an outside server that can't be had
 * here. It answers the SOAP calls of the server's IBIS client (org.synorel.ibt.external.clients.ibis
 * IBISServicesSoapBindingStub: Axis RPC calls in the namespace http://ibis.synorel.org/services/, with HTTP basic
 * authentication) from MST data folders laid out as the project's MST sample CLIHUMSTP00002000PKG002 (ACD.xml,
 * Template_<id>.xml, Test.xml), and keeps the event alerts it is sent, which a GET of /events gives back.
 */
package org.synorel.ibis.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The IBIS services at http://localhost:&lt;port&gt;/IBIS/services/&lt;any name&gt;, the event alerts at /events.
 * <p>
 * Arguments: {@code <port> <user> <password> <admin code>=<MST data folder> ...}: IBIS holds each admin given for the
 * program and test that the folder's name begins with (3 and 3 characters, as the package's test set ids do).
 */
public class IBISServicesStandIn {

	static final String NAMESPACE = "http://ibis.synorel.org/services/";
	private static final Logger LOG = LoggerFactory.getLogger(IBISServicesStandIn.class);

	/** The MST data folder of each admin, by program code + test code + "." + admin code. */
	private final Map<String, File> admins = new TreeMap<>();
	private final String authorization;
	private final List<String> events = new ArrayList<>();

	public IBISServicesStandIn(String user, String password) {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: IBISServicesStandIn <port> <user> <password> <admin code>=<MST data folder> ...");
			System.exit(2);
		}
		IBISServicesStandIn ibis = new IBISServicesStandIn(args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] entry = args[i].split("=", 2);
			File folder = new File(entry[1]);
			ibis.admins.put(folder.getName().substring(0, 6) + "." + entry[0], folder);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/IBIS/services/", ibis::serveCall);
		server.createContext("/events", ibis::serveEvents);
		server.start();
		LOG.info("IBIS services on port {}, admins {}", args[0], ibis.admins);
	}

	private void serveCall(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST a SOAP call");
			return;
		}
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"IBIS\"");
			send(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		String operation = "?";
		try (InputStream in = exchange.getRequestBody()) {
			Element body = (Element) parse(new InputSource(in)).getElementsByTagNameNS("*", "Body").item(0);
			Element call = firstElement(body);
			operation = call.getLocalName();
			List<String> args = new ArrayList<>();
			for (Node arg = call.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
				if (arg instanceof Element) {
					args.add("true".equals(((Element) arg).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
							? null : arg.getTextContent());
				}
			}
			LOG.info("{}{}", operation, operation.equals("sendEventAlert") ? "" : args);
			Object result = call(operation, args);
			String value = result instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) result) : escape((String) result);
			send(exchange, 200, "text/xml; charset=utf-8", envelope("<ns1:" + operation + "Response soapenv:encodingStyle="
					+ "\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"" + NAMESPACE + "\"><" + operation + "Return xsi:type=\"xsd:"
					+ (result instanceof byte[] ? "base64Binary" : "string") + "\">" + value + "</" + operation + "Return></ns1:"
					+ operation + "Response>"));
		} catch (Exception e) {
			LOG.info("{} refused: {}", operation, e.toString());
			send(exchange, 500, "text/xml; charset=utf-8", envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ escape(e.getMessage()) + "</faultstring></soapenv:Fault>"));
		}
	}

	/** The answer (a String or the bytes of a byte[]) of an operation of the IBIS client. */
	private Object call(String operation, List<String> args) throws Exception {
		switch (operation) {
			case "getAdminData":
				return adminData(admin(args.get(0), args.get(1), args.get(2)));
			case "getAugDataCompress":
				return gzip(new File(admin(args.get(0), args.get(1), args.get(2)), "Test.xml"));
			case "getACDDataCompress": {
				File folder = admin(args.get(0), args.get(1), args.get(2));
				String acdId = definition(folder).getAttribute("ident");
				if (!acdId.equals(args.get(3))) {
					throw new IllegalArgumentException("The admin " + args.get(2) + " has no ACD " + args.get(3) + " (its ACD is " + acdId + ")");
				}
				return gzip(new File(folder, "ACD.xml"));
			}
			case "getDeliveryTemplate":
				for (Map.Entry<String, File> admin : admins.entrySet()) {
					File template = new File(admin.getValue(), "Template_" + args.get(2) + ".xml");
					if (admin.getKey().startsWith(args.get(0) + args.get(1) + ".") && template.isFile()) {
						return new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
					}
				}
				throw new IllegalArgumentException("No delivery template " + args.get(2) + " of " + args.get(0) + " " + args.get(1));
			case "sendEventAlert": {
				String event = serialize(parse(new InputSource(new StringReader(args.get(0)))).getDocumentElement());
				synchronized (events) {
					events.add(event);
					LOG.info("event {}: {}", events.size(), event);
					return "<eventAlertResponse><status>RECEIVED</status><eventNumber>" + events.size() + "</eventNumber></eventAlertResponse>";
				}
			}
			default:
				throw new IllegalArgumentException("No operation " + operation);
		}
	}

	/** The MST data folder of an admin of a program's test. */
	private File admin(String programCode, String testCode, String adminCode) {
		File folder = admins.get(programCode + testCode + "." + adminCode);
		if (folder == null) {
			throw new IllegalArgumentException("No admin " + adminCode + " of " + programCode + " " + testCode);
		}
		return folder;
	}

	/**
	 * The admin data: the admin of the folder's ACD with its metadata and classifications, the ident of its ACD and the
	 * delivery templates that the ACD names.
	 */
	private String adminData(File folder) throws Exception {
		Element acdAdmin = (Element) parse(new InputSource(new File(folder, "ACD.xml").toURI().toString()))
				.getElementsByTagName("admin").item(0);
		Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element admin = answer.createElement("admin");
		answer.appendChild(answer.createElement("questestinterop")).appendChild(admin);
		for (String name : new String[] { "qtimetadata", "classifications" }) {
			for (Node node = acdAdmin.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (name.equals(node.getNodeName())) {
					admin.appendChild(answer.importNode(node, true));
				}
			}
		}
		Element definition = definition(folder);
		admin.appendChild(identified(answer, "admincontroldefinition", definition.getAttribute("ident")));
		Set<String> templates = new LinkedHashSet<>();
		NodeList named = definition.getElementsByTagName("deliverytemplate");
		for (int i = 0; i < named.getLength(); i++) {
			templates.add(((Element) named.item(i)).getAttribute("ident"));
		}
		for (String template : templates) {
			admin.appendChild(identified(answer, "deliverytemplate", template));
		}
		return serialize(answer.getDocumentElement());
	}

	private static Element identified(Document document, String name, String ident) {
		Element element = document.createElement(name);
		element.setAttribute("ident", ident);
		return element;
	}

	private static Element definition(File folder) throws Exception {
		return (Element) parse(new InputSource(new File(folder, "ACD.xml").toURI().toString()))
				.getElementsByTagName("admincontroldefinition").item(0);
	}

	private void serveEvents(HttpExchange exchange) throws IOException {
		StringBuilder answer = new StringBuilder("<events>");
		synchronized (events) {
			events.forEach(answer::append);
		}
		send(exchange, 200, "text/xml; charset=utf-8", answer.append("</events>").toString());
	}

	private static Document parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source);
	}

	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static String serialize(Node node) throws Exception {
		StringWriter out = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	private static byte[] gzip(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(Files.readAllBytes(file.toPath()));
		}
		return bytes.toByteArray();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
				+ body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

// Stand-in for the company's SOAP portal (WebServiceHandler.URL), its version-check service
// (CallbackWebServiceHandler.URL) and Google's geocoder, which can't be had here: an HTTP server on
// 127.0.0.1 that the app reaches as its HTTP proxy; it reads the path of each absolute request URI.
package standin.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import standin.portal.Portal.Node;

public class PortalServer {

	/** The app's SOAP paths and the namespace of their replies. */
	private static final String[][] SOAP = {{"/Webservice_POD/Webservice", "http://classes.example/"},
		{"/CheckAppVersion/CheckVersionWS", "http://WS.com/"}};

	private final Portal portal;
	private final HttpServer server;

	private PortalServer(Portal portal, int port) throws IOException {
		this.portal = portal;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1 with the records of dataFile; port 0 takes a free one. */
	public static PortalServer start(File dataFile, int port) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			return new PortalServer(new Portal(data, invalidUser(data)), port);
		} catch (org.json.JSONException e) {
			throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The rows of a table (the data file's and what the app posted), each leaf as key → text. */
	public List<Map<String, String>> rows(String table) {
		return portal.rows(table);
	}

	/** Points the app's HTTP (HttpURLConnection, and GetAddress's client through ProxySelector) at the stand-in as the JVM's proxy. */
	public static void pointAppAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Starts the stand-in: args data file (default stubs/portal-data.json) and port (default a free one). */
	public static void main(String[] args) throws IOException {
		PortalServer server = start(new File(args.length > 0 ? args[0] : "stubs/portal-data.json"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Portal stand-in on 127.0.0.1:" + server.getPort() + " (use it as http.proxyHost/http.proxyPort)");
	}

	/**
	 * The app's R.string.invalidUser, which handleNewDeviceLogin compares the login reply with: from
	 * src/main/res/values/strings.xml, else the data file's "invalidUser".
	 */
	private static String invalidUser(JSONObject data) {
		try {
			NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("string");
			for (int i = 0; i < strings.getLength(); i++)
				if ("invalidUser".equals(((Element) strings.item(i)).getAttribute("name")))
					return strings.item(i).getTextContent().replace("\\'", "'").replace("\\\"", "\"");
		} catch (Exception e) {
			// not run from the project's folder
		}
		return data.optString("invalidUser");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), type = "text/xml; charset=utf-8", body = null;
		int status = 200;
		try {
			if (path.equals("/maps/api/geocode/json")) {
				type = "application/json; charset=utf-8";
				body = portal.geocode(query(exchange.getRequestURI().getRawQuery()));
			}
			for (String[] s : SOAP)
				if (path.equals(s[0]))
					body = soap(exchange, s[1]);
			if (body == null) {
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault><faultcode>S:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></S:Fault></S:Body></S:Envelope>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Parses the SOAP 1.1 request by local names and answers its method; a method's own failure answers empty, never with a fault. */
	private String soap(HttpExchange exchange, String ns) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = null;
		for (Element e : elements(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()))
			if (e.getLocalName().equals("Body"))
				body = e;
		Element call = elements(body).get(0);
		String method = call.getLocalName();
		List<Node> reply;
		try {
			reply = portal.answer(method, node(call));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Collections.emptyList();
		}
		StringBuilder xml = new StringBuilder("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:")
				.append(method).append("Response xmlns:ns2=\"").append(ns).append("\">");
		for (Node n : reply)
			write(xml, n);
		return xml.append("</ns2:").append(method).append("Response></S:Body></S:Envelope>").toString();
	}

	/** An element as a Node; attributes other than a true i:null / xsi:nil are ignored. */
	private static Node node(Element e) {
		List<Element> kids = elements(e);
		if (kids.isEmpty()) {
			NamedNodeMap attributes = e.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				if (("null".equals(attributes.item(i).getLocalName()) || "nil".equals(attributes.item(i).getLocalName()))
						&& "true".equals(attributes.item(i).getNodeValue()))
					return new Node(e.getLocalName(), null);
			return new Node(e.getLocalName(), e.getTextContent());
		}
		Node n = new Node(e.getLocalName());
		for (Element k : kids)
			n.add(node(k));
		return n;
	}

	private static List<Element> elements(org.w3c.dom.Node parent) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	/** Unqualified elements without whitespace; nil leaves are left out. */
	private static void write(StringBuilder xml, Node n) {
		if (n.kids == null && n.text == null)
			return;
		xml.append('<').append(n.name).append('>');
		if (n.kids == null)
			xml.append(escape(n.text));
		else
			for (Node k : n.kids)
				write(xml, k);
		xml.append("</").append(n.name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String p : raw == null ? new String[0] : raw.split("&"))
			if (p.indexOf('=') > 0)
				q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
		return q;
	}
}

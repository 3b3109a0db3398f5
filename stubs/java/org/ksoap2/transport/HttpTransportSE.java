// Stand-in for kSOAP2's org.ksoap2.transport.HttpTransportSE: a small SOAP 1.1 client over HttpURLConnection.
package org.ksoap2.transport;

/*
 * Wire format (see /work/tools/ksoap-wire.md). Request: POST to the URL as given (query kept), headers
 * Content-Type: text/xml;charset=utf-8 and SOAPAction: <soapAction>, body
 *   <v:Envelope xmlns:v="http://schemas.xmlsoap.org/soap/envelope/" xmlns:i="http://www.w3.org/2001/XMLSchema-instance"
 *     xmlns:d="http://www.w3.org/2001/XMLSchema"><v:Header /><v:Body>
 *   <n0:METHOD xmlns:n0="NS"><name i:type="d:string">text</name><name i:null="true" />
 *     <n1:BEAN xmlns:n1="NS"><child i:type="d:string">..</child></n1:BEAN></n0:METHOD></v:Body></v:Envelope>
 * Leaves are unqualified; a SoapObject child is qualified by its own namespace (unqualified if "").
 * i:type is d:string, d:int, d:long (others d:string). Reply: Envelope/Body/first element → bodyIn
 * (a SoapObject of that element's name); an element with child elements → SoapObject "anyType",
 * text → String, empty → empty SoapObject "anyType" ("anyType{}"). Body Fault or HTTP status ≠ 200 → IOException.
 * The JVM's http.proxyHost/http.proxyPort apply (HttpURLConnection).
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;
	/** keep requestDump and responseDump */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private int prefixes;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Sends envelope.bodyOut and puts the reply's first body element into envelope.bodyIn. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		prefixes = 0;
		StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV)
				.append("\" xmlns:i=\"").append(SoapEnvelope.XSI).append("\" xmlns:d=\"").append(SoapEnvelope.XSD)
				.append("\"><v:Header /><v:Body>");
		SoapObject body = (SoapObject) envelope.bodyOut;
		writeElement(xml, body.getName(), body);
		xml.append("</v:Body></v:Envelope>");
		byte[] request = xml.toString().getBytes("UTF-8");
		requestDump = debug ? xml.toString() : null;
		responseDump = null;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					reply.write(buf, 0, n);
				}
				in.close();
			}
			if (debug) {
				responseDump = reply.toString("UTF-8");
			}
			Element first = null;
			if (reply.size() > 0) {
				first = firstBodyElement(reply.toByteArray());
			}
			if (first != null && "Fault".equals(first.getLocalName())) {
				throw new IOException("SOAP Fault: " + first.getTextContent());
			}
			if (status != HttpURLConnection.HTTP_OK || first == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			SoapObject bodyIn = new SoapObject(first.getNamespaceURI(), first.getLocalName());
			readChildren(first, bodyIn);
			envelope.bodyIn = bodyIn;
		} finally {
			connection.disconnect();
		}
	}

	private void writeElement(StringBuilder xml, String name, Object value) {
		if (value instanceof SoapObject) {
			SoapObject so = (SoapObject) value;
			String ns = so.getNamespace();
			String tag = name;
			xml.append('<');
			if (ns != null && ns.length() > 0) {
				String prefix = "n" + prefixes++;
				tag = prefix + ":" + name;
				xml.append(tag).append(" xmlns:").append(prefix).append("=\"").append(escape(ns)).append('"');
			} else {
				xml.append(tag);
			}
			xml.append('>');
			PropertyInfo pi = new PropertyInfo();
			for (int i = 0; i < so.getPropertyCount(); i++) {
				so.getPropertyInfo(i, pi);
				writeElement(xml, pi.getName(), pi.getValue());
			}
			xml.append("</").append(tag).append('>');
		} else if (value == null) {
			xml.append('<').append(name).append(" i:null=\"true\" />");
		} else {
			// Only Integer and Long get their own type here, and everything else, a Boolean
			// included, is written as d:string, whereas kSOAP2 writes a Boolean as d:boolean.
			String type = value instanceof Integer ? "d:int" : value instanceof Long ? "d:long" : "d:string";
			xml.append('<').append(name).append(" i:type=\"").append(type).append("\">")
					.append(escape(value.toString())).append("</").append(name).append('>');
		}
	}

	private static Element firstBodyElement(byte[] reply) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply));
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChildElement(doc.getDocumentElement());
		while (body != null && !"Body".equals(body.getLocalName())) {
			body = nextElement(body);
		}
		return body == null ? null : firstChildElement(body);
	}

	/** Adds the child elements of element to target: nested elements as SoapObjects, text as Strings. */
	private static void readChildren(Element element, SoapObject target) {
		for (Element child = firstChildElement(element); child != null; child = nextElement(child)) {
			Object value;
			if (firstChildElement(child) != null) {
				SoapObject so = new SoapObject(child.getNamespaceURI(), "anyType");
				readChildren(child, so);
				value = so;
			} else if (child.getTextContent().length() > 0) {
				// A text child is kept as a plain String here, whereas kSOAP2 gives a
				// SoapPrimitive. Its toString yields the same text, but code that casts a child to
				// SoapPrimitive fails against this stub.
				value = child.getTextContent();
			} else {
				value = new SoapObject(child.getNamespaceURI(), "anyType");
			}
			target.addProperty(child.getLocalName(), value);
		}
	}

	private static Element firstChildElement(Node node) {
		Node child = node.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	private static Element nextElement(Node node) {
		Node next = node.getNextSibling();
		while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
			next = next.getNextSibling();
		}
		return (Element) next;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

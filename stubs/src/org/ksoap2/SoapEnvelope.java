/*
 * Stand-in for the ksoap2 library (not served by any registry): a small working SOAP client.
 * This class writes the request envelope and reads the reply's body.
 */
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes the request as a string and reads the reply from bytes with the JDK's DOM parser, whereas
 * ksoap2's write and parse work on an XmlSerializer and an XmlPullParser.
 */
public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	private String envelopeNamespace() {
		return version == VER12 ? "http://www.w3.org/2003/05/soap-envelope"
				: "http://schemas.xmlsoap.org/soap/envelope/";
	}

	/** The request as XML text: the body holds bodyOut with its properties in order. */
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(envelopeNamespace()).append("\"><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append("/>");
			} else {
				// Any value, a nested SoapObject too, is written as escaped toString text with no
				// type attribute, where ksoap2 writes a nested object as child elements.
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply envelope: bodyIn becomes the body's first element, or a SoapFault. */
	public void parse(byte[] xml) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (Exception e) {
			throw new XmlPullParserException("unreadable SOAP reply: " + e.getMessage());
		}
		Element body = firstChild(root, "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new XmlPullParserException("SOAP reply without a body");
		}
		if ("Fault".equals(content.getLocalName())) {
			Element reason = firstChild(content, "faultstring");
			bodyIn = new SoapFault(reason == null ? content.getTextContent() : reason.getTextContent());
			return;
		}
		bodyIn = read(content);
	}

	private static Object read(Element e) {
		if (firstChild(e, null) == null) {
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		}
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				so.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return so;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request body as SOAP 1.1 XML and
 * reads the reply body into a SoapObject. Only the members the app's WebService and the transport
 * stand-in use.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Set by .NET services; the element form written is the same either way here. */
	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as SOAP 1.1 XML: one element per property, in the body element's namespace. */
	public String writeRequest() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(body.getNamespace()).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			String text = value instanceof byte[] && base64
					? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
			sb.append("<n0:").append(name).append(">").append(escape(text)).append("</n0:").append(name).append(">");
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply: bodyIn becomes the body's first element with its children as properties. */
	public void parseResponse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		Element first = firstElement(body);
		if (first == null)
			throw new Exception("empty SOAP body");
		if ("Fault".equals(first.getLocalName()))
			throw new Exception("SOAP fault: " + first.getTextContent());
		SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				result.addProperty(n.getLocalName(), n.getTextContent());
		bodyIn = result;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (SOAP client library).
 * Own code written from this app's caller (net/WebServiceHelper): a SOAP 1.1 envelope whose body
 * is a SoapObject. The request is
 *   soap:Envelope / soap:Body / <method xmlns="namespace"> / <property>text</property>...
 * with XML-escaped text and no type attributes. With dotNet false the property elements are
 * written outside the method's namespace (xmlns=""). implicitTypes is kept only: types are never
 * written. The reply's Body first element becomes a SoapObject of its children's texts.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the request as one hand-made UTF-8 string and reads the reply with a namespace-aware DOM
 * parser, taking the Body's first element as the result. Only each child's text content is kept,
 * so a property with nested elements flattens to their joined text. A Fault element there throws a
 * plain IOException that carries the fault string, where ksoap2 throws its SoapFault, a subclass
 * of IOException.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>");
        sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            Object value = body.getPropertyValue(i);
            sb.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(body.getName()).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    @Override
    public void readResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors throw instead of being printed.
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), ENV_NS, "Body");
        if (body == null) {
            throw new IOException("SOAP reply has no Body");
        }
        Element result = firstChild(body, null, null);
        if (result == null) {
            throw new IOException("SOAP reply has an empty Body");
        }
        if (ENV_NS.equals(result.getNamespaceURI()) && "Fault".equals(result.getLocalName())) {
            Element faultString = firstChild(result, null, "faultstring");
            throw new IOException("SOAP fault: " + (faultString == null ? result.getTextContent() : faultString.getTextContent()));
        }
        SoapObject reply = new SoapObject(result.getNamespaceURI(), result.getLocalName());
        for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                reply.addProperty(n.getLocalName(), n.getTextContent());
            }
        }
        bodyIn = reply;
    }

    /** The first child element, matching the namespace and local name where given. */
    private static Element firstChild(Element parent, String namespace, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (namespace == null || namespace.equals(n.getNamespaceURI()))
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

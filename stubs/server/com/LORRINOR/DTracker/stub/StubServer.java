package com.LORRINOR.DTracker.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Test stand-in for the app's SOAP web service (the one at Constant.URL, namespace
 * http://tempuri.org/). Not part of the app: it lives on the test class path only.
 * An HTTP server on 127.0.0.1 and a free port that reads the SOAP 1.1 envelope the app posts
 * (the Body's first element names the method, its child elements are the parameters) and answers
 * with a {Method}Response whose {Method}Result holds a JSON string, computed by StubState from the
 * state it keeps. Tests call start() and reset(); main() runs it by itself.
 */
public class StubServer {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static HttpServer server;
    private static String url;
    private static final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** Starts the server once per class loader, sets "dtracker.url" and returns the service URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                StubState.load();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StubServer::handle);
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/OpenAPI_D2.asmx";
        }
        System.setProperty("dtracker.url", url);
        return url;
    }

    /** Forgets everything sent so far and reloads the data file named by "dtracker.data". */
    public static void reset() {
        failing.clear();
        StubState.load();
    }

    /** Until the next reset, these methods answer HTTP 500, as a server or network failure. */
    public static void fail(String... methods) {
        failing.addAll(Arrays.asList(methods));
    }

    /** Every request received since the last reset, oldest first. */
    public static List<StubState.Request> requests() {
        return StubState.requests();
    }

    /** The parameters of the last request for this method, or null. */
    public static Map<String, String> lastParams(String method) {
        return StubState.lastParams(method);
    }

    /** The last code (or, after FindPassword/ResetPassword, password) "texted" to this phone. */
    public static String lastSmsCode(String phone) {
        return StubState.lastSms(phone);
    }

    /** Registers an account directly and returns its userID. */
    public static int addUser(String name, String password) {
        return StubState.addUser(name, password);
    }

    /** Binds the tracker with this serial to the user as AddDevices does; returns its DeviceID. */
    public static int bind(int userID, String serial, int type, String nick, String phone) {
        return StubState.bind(userID, serial, type, nick, phone);
    }

    public static void main(String[] args) {
        System.out.println("DTracker service stand-in at " + start());
    }

    private static void handle(HttpExchange exchange) {
        String method = "";
        String body;
        int status = 200;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document doc = factory.newDocumentBuilder().parse(in);
                Element call = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
                method = call.getLocalName();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        params.put(n.getLocalName(), n.getTextContent());
                    }
                }
            }
            String json = failing.contains(method) ? null : StubState.call(method, params);
            if (json == null) {
                status = 500;
                body = fault("Unknown method " + method);
            } else {
                body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                        + escape(json) + "</" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = fault(method + ": " + e);
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        byte[] bytes = envelope.getBytes(StandardCharsets.UTF_8);
        try {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String fault(String message) {
        return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

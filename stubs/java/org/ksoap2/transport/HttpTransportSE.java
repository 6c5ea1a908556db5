/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE (SOAP client library).
 * Own code written from this app's caller (net/WebServiceHelper): POSTs the envelope's request to
 * the URL over HttpURLConnection (connect and read timeouts in ms), with Content-Type
 * "text/xml; charset=utf-8" and the quoted SOAPAction header, then reads the reply into the
 * envelope. An HTTP error status or a SOAP fault throws an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            try {
                envelope.writeRequest(out);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                // A server reports a fault with status 500; its fault string goes in the message.
                String detail = conn.getResponseMessage();
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    try {
                        envelope.readResponse(err);
                    } catch (IOException e) {
                        if (e.getMessage() != null && e.getMessage().startsWith("SOAP fault: ")) {
                            detail = e.getMessage();
                        }
                    } finally {
                        err.close();
                    }
                }
                envelope.bodyIn = null;
                throw new IOException("HTTP " + code + ": " + detail);
            }
            InputStream in = conn.getInputStream();
            try {
                envelope.readResponse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Stand-in for org.ksoap2.SoapEnvelope (SOAP client library).
 * Own code written from this app's caller (net/WebServiceHelper): the base of the envelope handed
 * to HttpTransportSE.call. It holds the outgoing body and, after the call, the body of the reply;
 * the subclass writes the request and reads the reply.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;

    public static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request body, set by the caller before the call. */
    public Object bodyOut;
    /** The reply body, set by the call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole request document (Envelope and Body around bodyOut) as UTF-8. */
    public abstract void writeRequest(OutputStream out) throws IOException;

    /** Reads a reply document into bodyIn; a SOAP fault throws with its fault string. */
    public abstract void readResponse(InputStream in) throws IOException;
}

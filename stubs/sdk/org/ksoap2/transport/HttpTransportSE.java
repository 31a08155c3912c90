// Stand-in for ksoap2 (not served by any registry): a SOAP 1.1 call over HttpURLConnection; the answer's first result goes into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private static final int TIMEOUT = 20000;

    private final String url;
    /**
     * debug has no effect in this stub; in ksoap2 it makes call keep the request and response text
     * in requestDump and responseDump.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Each property is written as its String.valueOf text, and the envelope's version and dotNet
     * flag play no part in this stub, whereas ksoap2 serializes nested objects and typed values as
     * the envelope sets them.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject call = (SoapObject) envelope.bodyOut;
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
                .append(call.getName()).append(" xmlns=\"").append(escape(call.getNamespace())).append("\">");
        for (int i = 0; i < call.getPropertyCount(); i++) {
            String name = call.getPropertyName(i);
            body.append('<').append(name).append('>').append(escape(String.valueOf(call.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        body.append("</").append(call.getName()).append("></soap:Body></soap:Envelope>");
        byte[] request = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            String response = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 300 && !response.contains("Fault")) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            // bodyIn gets the first result itself, not the whole response object that ksoap2
            // stores there and later unwraps in getResponse.
            envelope.bodyIn = parse(response);
        } finally {
            connection.disconnect();
        }
    }

    /** A SoapFault, the first child of the *Response element as a SoapPrimitive, or an empty "anyType" object. */
    private static Object parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        String[] fault = null;
        int responseDepth = -1;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Fault")) {
                fault = new String[3];
            } else if (fault != null && parser.getDepth() == 4) {
                int i = name.equals("faultcode") ? 0 : name.equals("faultstring") ? 1 : name.equals("faultactor") ? 2 : -1;
                if (i >= 0) {
                    fault[i] = parser.nextText();
                }
            } else if (responseDepth < 0 && name.endsWith("Response")) {
                responseDepth = parser.getDepth();
            } else if (responseDepth > 0 && parser.getDepth() == responseDepth + 1) {
                String namespace = parser.getNamespace();
                String text = parser.nextText();
                return text.isEmpty() ? new SoapObject("", "anyType") : new SoapPrimitive(namespace, name, text);
            }
        }
        return fault != null ? new SoapFault(fault[0], fault[1], fault[2]) : new SoapObject("", "anyType");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}

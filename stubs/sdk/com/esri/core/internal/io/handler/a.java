// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): the runtime's internal HTTP GET helper (HttpURLConnection).
package com.esri.core.internal.io.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class a {
    /** GETs url with params added to its query and returns the body; a status other than 2xx throws. */
    public static byte[] a(String url, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        // characters outside ASCII (and spaces) go on the wire percent-encoded as UTF-8
        StringBuilder wire = new StringBuilder();
        for (byte b : sb.toString().getBytes("UTF-8")) {
            if (b < 0 || b == ' ') wire.append(String.format("%%%02X", b & 0xFF));
            else wire.append((char) b);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(wire.toString()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}

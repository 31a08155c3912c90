/*
 * Sends one file plus text fields as a multipart POST over HttpURLConnection. Both public entry
 * points produce a tail string of text parts ending in the closing boundary and pass it, with the
 * boundary, to upload. upload writes the file part's header, streams the file bytes, appends the
 * tail and then reads the status code.
 */
package com.ixnonix.app.util;

import com.ixnonix.app.entity.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * multipart/form-data 上传; each call returns the HTTP status code, or -1 when the upload fails.
 */
public class HttpClient {
    private static final String ENTER = "\r\n";

    /**
     * 上传照片: the file as part "file" and the Media's record fields as text parts.
     */
    public static int postHttp(String url, String filePath, Media media) {
        // A random UUID as the boundary makes a clash with the file or field bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        String[][] fields = {{"primaryId", media.primaryId}, {"RecordID", media.RecordID},
                {"TableName", media.TableName}, {"NetID", media.NetID}, {"phototime", media.phototime},
                {"filelastname", media.filelastname}, {"X", String.valueOf(media.x)}, {"Y", String.valueOf(media.y)}};
        StringBuilder tail = new StringBuilder();
        for (String[] field : fields) {
            // Each part begins with CRLF, which also ends the body of the part before it, so the
            // file bytes need no trailing newline of their own.
            tail.append(ENTER).append("--").append(boundary).append(ENTER)
                    .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"")
                    .append(ENTER).append(ENTER).append(field[1] == null ? "" : field[1]);
        }
        tail.append(ENTER).append("--").append(boundary).append("--").append(ENTER);
        return upload(url, filePath, boundary, tail.toString());
    }

    /**
     * 上传文件: formTail holds the text parts and must start with "\r\n--boundary\r\n" (it closes
     * the file part) and end with the closing "--boundary--".
     */
    public static int uploadNomal(String url, String filePath, String formTail) {
        // Takes the boundary from the tail itself by skipping the leading CRLF and two dashes (4
        // characters) and reading up to the next CRLF; for example, "\r\n--abc\r\n..." yields
        // "abc".
        String boundary = formTail.substring(4, formTail.indexOf(ENTER, 4));
        return upload(url, filePath, boundary, formTail);
    }

    private static int upload(String url, String filePath, String boundary, String tail) {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            File file = new File(filePath);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 30 seconds and the read timeout 60 seconds; hitting either
            // throws and makes the call return -1.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + ENTER + "Content-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"" + ENTER + "Content-Type: application/octet-stream" + ENTER + ENTER)
                    .getBytes("UTF-8"));
            input = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.write(tail.getBytes("UTF-8"));
            out.close();
            // Closing the body before asking for the code completes the request, and any status
            // code, error codes included, is returned unchanged.
            return conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (input != null) input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The connection is disconnected whether or not the upload succeeded.
            if (conn != null) conn.disconnect();
        }
    }
}

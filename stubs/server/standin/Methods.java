// Stand-in server's SOAP methods: finds the handler method named as the SOAP method and keeps the server's data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each SOAP method is a public method {@code String Name(Map<String, String> params)} of one of
 * the handler classes; the data are the JSON tables of seed.json, kept in memory and changed by
 * the calls.
 */
public class Methods {
    final StandInServer server;
    /** Tables by name, each a JSON array of rows (objects), as loaded from seed.json. */
    public final JsonObject db;
    private final Object[] handlers;

    Methods(StandInServer server) {
        this.server = server;
        db = new JsonObject();
        for (String seed : new String[]{"seed.json", "seed-reports.json", "seed-forum.json"}) {
            if (Methods.class.getResource(seed) == null) continue;
            JsonObject part = JsonParser.parseReader(new InputStreamReader(Methods.class.getResourceAsStream(seed),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (String table : part.keySet()) db.add(table, part.get(table));
        }
        handlers = new Object[]{new Accounts(this), new Reports(this), new Forum(this)};
    }

    public synchronized String call(String name, Map<String, String> params) throws Exception {
        for (Object h : handlers) {
            Method m;
            try {
                m = h.getClass().getMethod(name, Map.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                return (String) m.invoke(h, params);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A table of the data, made empty on first use. */
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first row of a table whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (int i = 0; i < table(table).size(); i++) {
            JsonObject row = table(table).get(i).getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) return row;
        }
        return null;
    }

    /**
     * A file posted to the server (photo, head image, sample); kept in server.files already. A
     * multipart form's text fields go into its row, and its file is kept at "file".
     */
    synchronized void uploaded(String path, String query, byte[] body, String contentType) {
        JsonObject row = new JsonObject();
        row.addProperty("path", path);
        row.addProperty("query", query);
        row.addProperty("size", body.length);
        row.addProperty("contentType", contentType);
        if (contentType != null && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    String kept = "/media/upload/" + table("uploads").size() + "-" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                    server.files.put(kept, value);
                    server.files.put(path, value); // e.g. a head image, fetched again at the path it was posted to
                    row.addProperty("file", kept);
                } else if (name.find()) {
                    row.addProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }
        table("uploads").add(row);
    }
}

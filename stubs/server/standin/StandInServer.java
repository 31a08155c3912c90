// Stand-in for the app's server (Service1.asmx and its plain HTTP files), which can't be had here: a small loopback server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers SOAP 1.1 calls at /Service1.asmx through {@link Methods}, serves the plain files of
 * www/ (seed) and of the app's assets at /tab/, and keeps what is uploaded (photos, head images,
 * samples) so that it can be fetched again.
 * Run alone: java standin.StandInServer [port] [assetsDir]
 */
public class StandInServer {
    private final HttpServer http;
    public final Methods methods;
    /** Uploaded or changed files, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final File assets;

    public StandInServer(int port, File assets) throws IOException {
        this.assets = assets;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        methods = new Methods(this);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port, File assets) throws IOException {
        StandInServer s = new StandInServer(port, assets);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's address setting (-Dixnonix.server). */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public String base() {
        return "http://" + address();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equalsIgnoreCase("/Service1.asmx") && ex.getRequestMethod().equals("POST")) {
                soap(ex, body);
            } else if (ex.getRequestMethod().equals("POST")) {
                String name = ex.getRequestURI().getQuery();
                files.put(path, body);
                methods.uploaded(path, name, body, ex.getRequestHeaders().getFirst("Content-Type"));
                send(ex, 200, "text/plain", "true".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = file(path);
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, type(path), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** An uploaded file, a form XML from the app's assets (/tab/...), or a seed file (www/). */
    public byte[] file(String path) throws IOException {
        if (files.containsKey(path)) return files.get(path);
        if (path.startsWith("/tab/")) {
            File f = new File(assets, path.substring(5));
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        InputStream in = StandInServer.class.getResourceAsStream("www" + path);
        if (in == null) return null;
        // A seed XML names this server's own address as {base} (update.xml's LoadUrl).
        return path.endsWith(".xml") ? new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base())
                .getBytes(StandardCharsets.UTF_8) : readAll(in);
    }

    private void soap(HttpExchange ex, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element call = null;
        for (Node n = first(env, "Body").getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) { call = (Element) n; break; }
        String method = call.getLocalName();
        String ns = call.getNamespaceURI();
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
        String result;
        try {
            result = methods.call(method, params);
        } catch (NoSuchMethodException e) {
            String fault = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Client</faultcode><faultstring>unknown method " + escape(method)
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + escape(result == null ? "" : result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element first(Element e, String local) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && local.equals(n.getLocalName())) return (Element) n;
        throw new IllegalArgumentException("no " + local);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String type(String path) {
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/html; charset=utf-8";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer s = start(port, new File(args.length > 1 ? args[1] : "src/main/assets"));
        System.out.println("stand-in server on " + s.base() + "  (run the app with -Dixnonix.server=" + s.address() + ")");
    }
}

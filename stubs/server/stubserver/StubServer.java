/*
 * Stand-in for the app's backend (the real one can't be had). A small HTTP server on the JDK's
 * com.sun.net.httpserver, keeping its data in memory. It answers the paths the app builds:
 *   /jyly/app_app.php/jiekou/<endpoint>  the API, answered in the envelope JsonExplainUtils reads
 *   /jyly/app_app/uploads/<name>          stored images (m_<name> is the thumbnail: the same file)
 *   /jyly/admin/uploads/, /jyly/yulonghui/uploads/   forum and banner images
 *   other /jyly/app_app.php/... paths     plain HTML pages
 * Each area of the app registers its endpoints from its own class (see AREAS).
 * Start: java -cp target/classes:<fastjson> stubserver.StubServer [port]  (README has the command)
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    /** Classes whose static register(StubServer) adds an area's endpoints; absent ones are skipped. */
    static final String[] AREAS = {"stubserver.AccountApi", "stubserver.MeApi", "stubserver.ProfileApi",
            "stubserver.CasesApi", "stubserver.RedBagApi", "stubserver.MoodApi", "stubserver.TocaoApi",
            "stubserver.ContactsApi", "stubserver.ChatService", "stubserver.GroupsApi"};

    public static final String API = "/jyly/app_app.php/jiekou/";
    public static final String UPLOADS = "/jyly/app_app/uploads/";

    /** An API endpoint: returns the JSON text to answer. */
    public interface Endpoint {
        String handle(Req r) throws Exception;
    }

    public final Store store = new Store();
    /** Stored files by their path under the server root, e.g. "/jyly/app_app/uploads/a.png". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> pages = new LinkedHashMap<>();
    private final Map<String, HttpHandler> raw = new LinkedHashMap<>();
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();
    private HttpServer http;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        for (String name : AREAS) {
            try {
                Class<?> c = Class.forName(name);
                Method m = c.getMethod("register", StubServer.class);
                m.invoke(null, s);
            } catch (ClassNotFoundException e) {
                // area not present
            } catch (Exception e) {
                throw new IllegalStateException("register " + name, e);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stand-in server on " + s.url() + "  (app: -Dprilavia.server=" + s.url() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base address, the value for the app's prilavia.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an API endpoint under /jyly/app_app.php/jiekou/name. */
    public void api(String name, Endpoint e) {
        endpoints.put(name, e);
    }

    /** Adds an HTML page for every path starting with prefix (a full path from the server root). */
    public void page(String prefix, Endpoint e) {
        synchronized (pages) {
            pages.put(prefix, e);
        }
    }

    /** Hands every request whose path starts with prefix to the handler (used by the chat service). */
    public void raw(String prefix, HttpHandler h) {
        synchronized (raw) {
            raw.put(prefix, h);
        }
    }

    /** Keeps an area's object so tests and other areas can reach its state. */
    public <T> T area(Class<T> c, T value) {
        areas.put(c, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> c) {
        return (T) areas.get(c);
    }

    /** Stores an uploaded file under uploads/ with a fresh name keeping its extension; returns the name. */
    public String storeUpload(Upload u) {
        String ext = ".jpg";
        if (u.filename != null && u.filename.lastIndexOf('.') > 0) {
            ext = u.filename.substring(u.filename.lastIndexOf('.'));
        }
        String name = "u" + store.nextId() + System.currentTimeMillis() % 100000 + ext;
        files.put(UPLOADS + name, u.data);
        return name;
    }

    // ---- envelope ----
    public static String ok() {
        return "{\"response\":\"ok\"}";
    }

    public static String tru(Object payload) {
        JSONObject o = new JSONObject(true);
        o.put("response", "true");
        o.put("true", payload);
        return JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    /** Success in the "ok" state with a payload under "ok". */
    public static String okWith(Object payload) {
        JSONObject o = new JSONObject(true);
        o.put("response", "ok");
        o.put("ok", payload);
        return JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    public static String err(String text) {
        JSONObject e = new JSONObject();
        e.put("text", text);
        JSONObject o = new JSONObject(true);
        o.put("response", "error");
        o.put("error", e);
        return o.toJSONString();
    }

    // ---- serving ----
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler h = null;
            synchronized (raw) {
                for (Map.Entry<String, HttpHandler> e : raw.entrySet()) {
                    if (path.startsWith(e.getKey())) h = e.getValue();
                }
            }
            if (h != null) {
                h.handle(ex);
                return;
            }
            if (path.startsWith(API)) {
                Endpoint e = endpoints.get(path.substring(API.length()));
                if (e == null) {
                    send(ex, 404, "text/plain", "no endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String body = e.handle(new Req(ex));
                System.out.println("[stub] " + path.substring(API.length()) + " -> " + abbreviate(body));
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] f = files.get(path);
            if (f == null && path.startsWith(UPLOADS + "m_")) {
                f = files.get(UPLOADS + path.substring(UPLOADS.length() + 2));
            }
            if (f != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f);
                return;
            }
            Endpoint p = null;
            synchronized (pages) {
                for (Map.Entry<String, Endpoint> e : pages.entrySet()) {
                    if (path.startsWith(e.getKey())) p = e.getValue();
                }
            }
            if (p != null) {
                send(ex, 200, "text/html; charset=utf-8", p.handle(new Req(ex)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A file part of a multipart request. */
    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A request's parameters: query string, form body and multipart parts together. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();

        public Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** The first value of a parameter, or null. */
        public String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** A parameter as an int; 0 when absent or not a number. */
        public int i(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return 0;
            }
        }

        public List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        /** The first uploaded file of a part, or null. */
        public Upload file(String name) {
            List<Upload> v = files.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        private void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<>());
            l.add(v);
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                add(k, v);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = null;
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = headerValue(headers, "name");
                String filename = headerValue(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        List<Upload> l = files.get(name);
                        if (l == null) files.put(name, l = new ArrayList<>());
                        l.add(new Upload(filename, data));
                    } else {
                        add(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String part : line.split(";")) {
                    part = part.trim();
                    if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}

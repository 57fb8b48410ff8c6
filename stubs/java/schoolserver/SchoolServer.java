// Stand-in for the school platform's servers (the fixed API hosts, the school domain, the media hosts): see the class comment.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the school platform's servers: the API hosts the app calls (api.school-portal.example
 * and the other fixed hosts, plus the school domain a user enters) and the media hosts lessons are
 * downloaded from (stream2.videohost.example, img.daimg.com). One JDK HTTP server on 127.0.0.1 and a
 * free port; the app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), so
 * requests arrive with absolute URIs and are dispatched on their Host and path.
 * Data: stubs/school-data.json (or -Dschool.data=path). "files": {host, path, size | content,
 * rate (bytes/s, optional)} served with Content-Length and Range/206; 404 for anything else.
 * API endpoints are added with {@link #route(String, HttpHandler)}; what clients change is kept in
 * {@link #state} (memory only).
 */
public class SchoolServer {

    private static SchoolServer sInstance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<String, JSONObject> files = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
    /** In-memory state of API endpoints (likes, completions, progress, ...). */
    public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();
    /** One line per request: "METHOD http://host/path [range]". */
    public final List<String> requestLog = new CopyOnWriteArrayList<String>();

    private SchoolServer(JSONObject data) throws IOException {
        this.data = data;
        JSONArray list = data.optJSONArray("files");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.optJSONObject(i);
            files.put(f.optString("host") + f.optString("path"), f);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        http.start();
    }

    /** Starts the server (once per JVM) and returns it. */
    public static synchronized SchoolServer start() {
        if (sInstance == null) {
            try {
                String path = System.getProperty("school.data", "stubs/school-data.json");
                String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                sInstance = new SchoolServer(new JSONObject(json));
                new SchoolApi(sInstance);
            } catch (Exception e) {
                throw new IllegalStateException("school server: " + e, e);
            }
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            if (String.valueOf(sInstance.port()).equals(System.getProperty("http.proxyPort"))) {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            sInstance.http.stop(0);
            sInstance.executor.shutdownNow();
            sInstance = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP clients (HttpURLConnection) at this server. */
    public SchoolServer setProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public JSONObject data() {
        return data;
    }

    /** Adds an API endpoint for a path (any host). */
    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** The bytes served for a file URL ("http://host/path"), or null when the data has no such file. */
    public byte[] fileContent(String url) {
        JSONObject f = files.get(url.replaceFirst("^https?://", ""));
        return f == null ? null : content(f);
    }

    /** Host of a request: its Host header, or the host of the absolute URI a proxy receives. */
    public static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = ex.getRequestURI().getHost();
        }
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            requestLog.add(ex.getRequestMethod() + " http://" + host + path + (range == null ? "" : " " + range));
            HttpHandler route = routes.get(path);
            JSONObject file = files.get(host + path);
            if (route != null) {
                route.handle(ex);
            } else if (file != null) {
                serveFile(ex, file, range);
            } else {
                send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away (a paused download): nothing to answer
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, JSONObject file, String range) throws IOException {
        byte[] body = content(file);
        long start = 0;
        long end = body.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, null, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        }
        long length = end - start + 1;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        OutputStream out = ex.getResponseBody();
        int rate = file.optInt("rate", 0);
        int chunk = rate > 0 ? Math.max(1024, rate / 20) : 64 * 1024;
        for (long pos = start; pos <= end; pos += chunk) {
            out.write(body, (int) pos, (int) Math.min(chunk, end + 1 - pos));
            out.flush();
            if (rate > 0) {
                try {
                    Thread.sleep(1000L * chunk / rate);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.close();
    }

    /** A file's bytes: its "content" text, or "size" bytes generated from its path (same every run). */
    private static byte[] content(JSONObject file) {
        if (file.has("content")) {
            return file.optString("content").getBytes(StandardCharsets.UTF_8);
        }
        byte[] bytes = new byte[file.optInt("size")];
        long x = file.optString("path").hashCode();
        for (int i = 0; i < bytes.length; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            bytes[i] = (byte) (x >>> 56);
        }
        return bytes;
    }
}

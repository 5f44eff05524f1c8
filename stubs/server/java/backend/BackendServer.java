/*
 * Stand-in for the app's backend, which can't be had: a small HTTP and HTTPS server on this machine.
 * The app reaches it through JVM settings only (stubs/server/hosts as jdk.net.hosts.file, the trust
 * store made by stubs/server/keys.sh, an http proxy for hosts outside the hosts file); see README.
 * Requests: GET /?version=v2&param=<json> (the app puts the JSON in unencoded, so the request line is
 * read by hand), multipart POST uploads, and GET of the media files and web pages its data points at.
 * Replies: {status, description, response}, computed by the action handlers from the Store.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** One action: reads the request's param and the store, answers with a reply. */
    public interface Action {
        Reply handle(Request request) throws Exception;
    }

    /** What the handlers see of a request. */
    public static class Request {
        public final JsonObject param;
        public final String host;
        public final Map<String, String> form = new HashMap<>();
        public File file;

        Request(JsonObject param, String host) {
            this.param = param;
            this.host = host;
        }

        public String str(String key) {
            JsonElement e = param.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int integer(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** The envelope every screen reads with JsonHandlerUtils. */
    public static class Reply {
        final int status;
        final String description;
        final JsonElement response;

        public Reply(int status, String description, JsonElement response) {
            this.status = status;
            this.description = description;
            this.response = response;
        }

        public static Reply ok(JsonElement response) {
            return new Reply(200, "成功", response);
        }

        public static Reply fail(int status, String description) {
            return new Reply(status, description, new JsonObject());
        }

        String toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("description", description);
            o.add("response", response == null ? new JsonObject() : response);
            return o.toString();
        }
    }

    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final java.util.List<ServerSocket> sockets = new java.util.ArrayList<>();

    public BackendServer(Store store) {
        this.store = store;
        AccountActions.register(this, store);
        HomeActions.register(this, store);
        MeActions.register(this, store);
        WorksActions.register(this, store);
        StoryActions.register(this, store);
        MusicActions.register(this, store);
        CourseActions.register(this, store);
        PayActions.register(this, store);
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    public Store store() {
        return store;
    }

    /** Starts the seeded server on the given ports (0 picks a free one); https needs the key store. */
    public static BackendServer start(File seed, int httpPort, int httpsPort, File keyStore) throws Exception {
        BackendServer server = new BackendServer(Store.load(seed));
        server.listen(new ServerSocket(httpPort, 50, InetAddress.getByName("127.0.0.1")));
        if (keyStore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, "backend".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "backend".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.listen(ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, InetAddress.getByName("127.0.0.1")));
        }
        return server;
    }

    public int port(int index) {
        return sockets.get(index).getLocalPort();
    }

    public void stop() throws IOException {
        for (ServerSocket s : sockets) {
            s.close();
        }
        pool.shutdownNow();
    }

    private void listen(ServerSocket socket) {
        sockets.add(socket);
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                body = in.readNBytes(Integer.parseInt(headers.get("content-length")));
            }
            String method = requestLine.substring(0, requestLine.indexOf(' '));
            String target = requestLine.substring(method.length() + 1, requestLine.lastIndexOf(" HTTP/"));
            String host = headers.getOrDefault("host", "");
            if (target.startsWith("http://") || target.startsWith("https://")) {
                // absolute form: a request that came through the http proxy setting
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            respond(socket.getOutputStream(), method, target, host, headers, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(OutputStream out, String method, String target, String host,
                         Map<String, String> headers, byte[] body) throws Exception {
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        if ("GET".equals(method) && path.startsWith("/media/")) {
            File file = store.mediaFile(URLDecoder.decode(path.substring("/media/".length()), "UTF-8"));
            if (file == null) {
                write(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                write(out, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
            return;
        }
        JsonObject page = "GET".equals(method) ? store.find("pages", "url", host + path) : null;
        if (page != null) {
            // a web page the app opens in its WebView (agreement, booking page)
            write(out, 200, "text/html; charset=utf-8", page.get("html").getAsString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Request request;
        String contentType = headers.getOrDefault("content-type", "");
        if ("POST".equals(method) && contentType.startsWith("multipart/form-data")) {
            Map<String, String> form = new HashMap<>();
            File file = Multipart.parse(body, contentType, form, store.uploadDir());
            request = new Request(parseParam(form.getOrDefault("param", "{}")), host);
            request.form.putAll(form);
            request.file = file;
        } else {
            String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            int at = query.indexOf("param=");
            request = new Request(parseParam(at < 0 ? "{}" : query.substring(at + "param=".length())), host);
        }
        write(out, 200, "application/json; charset=utf-8", dispatch(request).toJson().getBytes(StandardCharsets.UTF_8));
    }

    Reply dispatch(Request request) {
        Action action = actions.get(request.str("action"));
        if (action == null) {
            return Reply.fail(404, "未知接口: " + request.str("action"));
        }
        try {
            synchronized (store) {
                return action.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.fail(500, "服务器错误");
        }
    }

    /**
     * The JSON comes unencoded from the app under this JVM, and percent-encoded from other clients
     * (okhttp sends its quotes as %22, which the lenient parser would take into the names).
     */
    private static JsonObject parseParam(String raw) {
        try {
            return new JsonParser().parse(raw.startsWith("{%22") ? URLDecoder.decode(raw, StandardCharsets.UTF_8) : raw)
                    .getAsJsonObject();
        } catch (RuntimeException notPlain) {
            try {
                return new JsonParser().parse(URLDecoder.decode(raw, "UTF-8")).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}

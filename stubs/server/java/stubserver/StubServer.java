// A small working replacement of the app's backend, for local runs and tests. It serves the api.php
// protocol (see the project's server-api reference), the seed and uploaded files under /uploadfile/ and
// the static pages, keeps its state in memory while it runs, and listens on loopback (127.0.0.1) only.
// Under /sns/ it also stands in for WeChat's sign-in service (see WeChat).
// Run: java -cp <classes> [-Dstub.port=8090] [-Dstub.seed=stubs/server/seed] stubserver.StubServer
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The HTTP side: routes /api.php to {@link Api}, serves files under /uploadfile/ (uploads first, then
 * the seed) and /html/, and the agreement page for /index.php. Each instance has its own store and its
 * own temporary upload folder, removed by {@link #stop()}.
 */
public final class StubServer {
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "amr", "audio/amr", "mp3", "audio/mpeg", "wav", "audio/wav",
            "html", "text/html; charset=utf-8");

    private record Part(String name, String filename, byte[] bytes) {}

    private final Path seedRoot;
    private final Path uploadRoot;
    private final Api api;
    private final WeChat weChat = new WeChat();
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port, File seedDir) throws IOException {
        seedRoot = seedDir.toPath().toAbsolutePath().normalize();
        Object seed = Json.parse(Files.readString(seedRoot.resolve("seed.json"), UTF_8));
        if (!(seed instanceof Map)) throw new IOException("seed.json holds no JSON object");
        uploadRoot = Files.createTempDirectory("stubserver-uploads").toAbsolutePath();
        @SuppressWarnings("unchecked")
        Map<String, Object> seedMap = (Map<String, Object>) seed;
        api = new Api(seedMap, uploadRoot);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on loopback; port 0 takes a free port. Seed files are read from seedDir. */
    public static StubServer start(int port, File seedDir) {
        try {
            StubServer s = new StubServer(port, seedDir);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> all = Files.walk(uploadRoot)) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // the temporary folder stays
        }
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("stub.port", 8090),
                new File(System.getProperty("stub.seed", "stubs/server/seed")));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api.php")) {
                api(ex);
            } else if (path.contains("..") || ex.getRequestURI().getRawPath().contains("..")) {
                send(ex, 403, "text/plain", "forbidden".getBytes(UTF_8));
            } else if (path.equals("/index.php")) {
                file(ex, seedRoot, "html/protocol.html");
            } else if (path.startsWith("/uploadfile/")) {
                file(ex, Files.isRegularFile(uploadRoot.resolve(path.substring(1))) ? uploadRoot : seedRoot, path.substring(1));
            } else if (path.startsWith("/html/")) {
                file(ex, seedRoot, path.substring(1));
            } else if (path.startsWith("/sns/")) {
                Map<String, Object> answer = weChat.answer(path, form(ex.getRequestURI().getRawQuery()));
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (InvalidPathException e) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** An api call: data from the query, else the urlencoded body, else a multipart text part. */
    private void api(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> answer;
        try {
            String data = form(ex.getRequestURI().getRawQuery()).get("data");
            Api.Upload upload = null;
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                List<Part> parts = multipart(body, boundary(type));
                Part file = null;
                for (Part p : parts) {
                    if (p.filename() == null && p.name().equals("data") && data == null) data = new String(p.bytes(), UTF_8);
                    if (p.filename() != null && (file == null || p.name().equals("Filedata") && !file.name().equals("Filedata"))) file = p;
                }
                if (file != null) upload = new Api.Upload(file.filename(), file.bytes());
            } else if (data == null) {
                data = form(new String(body, UTF_8)).get("data");
            }
            Object req = data == null ? null : Json.parse(data);
            if (req instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) req;
                answer = api.call(m, upload, base(ex));
            } else {
                answer = Api.fail("缺少 data 参数或不是 JSON 对象");
            }
        } catch (RuntimeException e) {
            answer = Api.fail("请求有误: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
    }

    /** The site root the client uses: its Host header, else the loopback address and port. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private void file(HttpExchange ex, Path root, String rel) throws IOException {
        Path p = root.resolve(rel).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String name = p.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(p));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static String boundary(String type) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) throw new IllegalArgumentException("multipart without boundary");
        return m.group(1).trim();
    }

    /** Splits a multipart body into its parts (name, filename or null, bytes). */
    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] b = new byte[body.length + 2]; // a leading CRLF lets every delimiter be CRLF--boundary
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 > b.length || b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, blank, start), next = indexOf(b, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, UTF_8);
            String name = param(head, "name"), filename = param(head, "filename");
            parts.add(new Part(name == null ? "" : name, filename == null || filename.isEmpty() ? null : filename,
                    Arrays.copyOfRange(b, headEnd + 4, next)));
            at = next;
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}

// Stand-in for the app's backend, written from the app's callers, for running and testing the app
// on this machine. This part is the HTTPS server: certificate, routes and the {"content": ...}
// answer shape the app reads.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPS stand-in backend on localhost. Every answer is JSON: {"content": ...} with a 2xx status,
 * or {"content": {"message": "..."}} with a status of 400 or more.
 */
public final class BackendServer {

    /** Password of the generated PKCS12 keystore (store and key); the app uses it for its trust store too. */
    public static final String KEYSTORE_PASSWORD = "bioreg-standin";
    public static final String KEYSTORE_TYPE = "PKCS12";
    public static final String PORT_PROPERTY = "bioreg.server.port";
    public static final String PORT_ENV = "BIOREG_SERVER_PORT";
    public static final String KEYSTORE_PROPERTY = "bioreg.server.keystore";
    public static final int DEFAULT_PORT = 8443;
    public static final String DEFAULT_KEYSTORE = "target/standin-server.p12";

    private static final int MAX_BODY = 20 * 1024 * 1024;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Set<String> contexts = new HashSet<>();
    private final ReferenceData reference;
    private final Persons persons;
    private final Map<String, String> sessions = new HashMap<>();
    private volatile JSONObject location;
    /** When true, one line per request goes to stderr. */
    public volatile boolean log;

    private BackendServer(HttpsServer server, ExecutorService executor, ReferenceData reference) {
        this.server = server;
        this.executor = executor;
        this.reference = reference;
        this.persons = new Persons(reference);
    }

    // ---------------------------------------------------------------- start / stop / main

    /** Starts on 127.0.0.1:port (0 = any free port), creating the keystore first if it is missing. */
    public static BackendServer start(int port, File keystore) throws IOException {
        ensureKeystore(keystore);
        SSLContext ssl;
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use keystore " + keystore + ": " + e.getMessage(), e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(pool);
        BackendServer s = new BackendServer(https, pool, ReferenceData.load());
        s.installRoutes();
        https.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, e.g. https://localhost:8443/ (the app's url_base form). */
    public String baseUrl() {
        return "https://localhost:" + port() + "/";
    }

    /** The persons held while the server runs. */
    public Persons persons() {
        return persons;
    }

    /** The underlying server (for tests). */
    public HttpServer httpServer() {
        return server;
    }

    /**
     * For tests: replaces the handler of a context path (e.g. "/payment"), or adds one. Answers
     * must follow the same shapes (see {@link #send} and {@link #error}).
     */
    public synchronized void route(String path, HttpHandler handler) {
        if (contexts.remove(path)) server.removeContext(path);
        server.createContext(path, guarded(handler));
        contexts.add(path);
    }

    public static void main(String[] args) throws Exception {
        String portText = System.getProperty(PORT_PROPERTY, System.getenv(PORT_ENV));
        int port = portText == null || portText.isBlank() ? DEFAULT_PORT : Integer.parseInt(portText.trim());
        File keystore = new File(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
        BackendServer s = start(port, keystore);
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.err.println("Stand-in backend on " + s.baseUrl() + " (keystore " + keystore.getAbsolutePath()
                + ", type " + KEYSTORE_TYPE + ", password " + KEYSTORE_PASSWORD + ")");
        Thread.currentThread().join();
    }

    /** Creates a self-signed localhost certificate with the JDK's keytool when the file is missing. */
    public static void ensureKeystore(File keystore) throws IOException {
        if (keystore.isFile()) return;
        File dir = keystore.getAbsoluteFile().getParentFile();
        if (dir != null) Files.createDirectories(dir.toPath());
        File tmp = new File(dir, keystore.getName() + "." + UUID.randomUUID() + ".tmp");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                "-storetype", KEYSTORE_TYPE, "-keystore", tmp.getPath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD, "-noprompt");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !tmp.isFile()) {
                p.destroy();
                throw new IOException("keytool failed: " + out.trim());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", e);
        }
        try {
            Files.move(tmp.toPath(), keystore.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.deleteIfExists(tmp.toPath());
            if (!keystore.isFile()) throw e; // another process made it meanwhile: use theirs
        }
    }

    // ---------------------------------------------------------------- routes

    private void installRoutes() {
        route("/", ex -> error(ex, 404, "Not found: " + ex.getRequestURI().getPath()));
        route("/settings", this::settings);
        route("/person", this::person);
        route("/fingers", this::fingers);
        route("/files", this::files);
        route("/payment", this::payment);
        route("/user", this::user);
        route("/checks", ex -> error(ex, 404, "Checks are not available on this server"));
    }

    private void settings(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/settings");
        if (seg == null || seg.length == 0) {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        String what = seg[0];
        boolean get = isMethod(ex, "GET");
        if (seg.length == 1 && get && (what.equals("fingers") || what.equals("templates") || what.equals("countries")
                || what.equals("regions") || what.equals("localities"))) {
            send(ex, 200, reference.list(what));
        } else if (seg.length == 2 && get && what.equals("countries")) {
            JSONArray found = reference.countries(seg[1]);
            if (found.length() == 0) error(ex, 404, "Country not found: " + seg[1]);
            else send(ex, 200, found);
        } else if (seg.length == 2 && get && what.equals("localities")) {
            JSONObject loc = reference.byId("localities", parseInt(seg[1]));
            if (loc == null) error(ex, 404, "Locality not found: " + seg[1]);
            else send(ex, 200, new JSONArray().put(loc));
        } else if (seg.length == 1 && what.equals("location") && (isMethod(ex, "PUT") || isMethod(ex, "POST"))) {
            JSONObject body = jsonBody(ex);
            if (body == null) return;
            location = body;
            send(ex, 200, Persons.object("message", "Location updated"));
        } else if (seg.length == 1 && what.equals("update") && get) {
            error(ex, 404, "No application update is available");
        } else {
            notFoundOrMethod(ex, seg.length == 1 && Set.of("fingers", "templates", "countries", "regions",
                    "localities", "location", "update").contains(what));
        }
    }

    private void person(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/person");
        if (seg == null || seg.length > 1) {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        if (seg.length == 0) {
            if (isMethod(ex, "PUT")) {
                JSONObject body = jsonBody(ex);
                if (body != null) reply(ex, persons.add(body));
            } else if (isMethod(ex, "POST")) {
                JSONObject body = jsonBody(ex);
                if (body != null) reply(ex, persons.search(body));
            } else {
                error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
            }
            return;
        }
        String id = seg[0];
        if (id.equals("identify") && isMethod(ex, "POST")) {
            JSONObject body = jsonBody(ex);
            if (body != null) reply(ex, persons.identify(body));
        } else if (isMethod(ex, "GET")) {
            reply(ex, persons.details(id));
        } else if (isMethod(ex, "POST")) {
            JSONObject body = jsonBody(ex);
            if (body != null) reply(ex, persons.update(id, body));
        } else if (isMethod(ex, "PUT") && Set.of("photo", "fingers", "bulk").contains(id)) {
            error(ex, 404, "person/" + id + " is not available on this server; use PUT person and files/photo");
        } else {
            error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
        }
    }

    private void fingers(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/fingers");
        if (seg != null && seg.length == 1 && seg[0].equals("verify")) {
            if (!isMethod(ex, "POST")) {
                error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
                return;
            }
            JSONObject body = jsonBody(ex);
            if (body != null) reply(ex, persons.verify(body));
        } else {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
        }
    }

    /** files/photo: multipart form with parts addedBy, personId and the file part photo. */
    private void files(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/files");
        if (seg == null || seg.length != 1 || !seg[0].equals("photo")) {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        if (!isMethod(ex, "PUT") && !isMethod(ex, "POST")) {
            error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
            return;
        }
        byte[] body = readBody(ex);
        if (body == null) return;
        Map<String, byte[]> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts == null) {
            error(ex, 400, "Expected a multipart/form-data body");
            return;
        }
        String personId = parts.containsKey("personId") ? new String(parts.get("personId"), StandardCharsets.UTF_8) : null;
        String addedBy = parts.containsKey("addedBy") ? new String(parts.get("addedBy"), StandardCharsets.UTF_8) : null;
        reply(ex, persons.storePhoto(personId, parts.get("photo"), addedBy));
    }

    /**
     * Billing stand-in: no payment is ever received, so every request is answered unpaid. Tests
     * that need a paid answer replace this context with {@link #route}.
     */
    private void payment(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/payment");
        if (seg == null || seg.length != 0) {
            error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        if (!isMethod(ex, "POST")) {
            error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
            return;
        }
        JSONObject body = jsonBody(ex);
        if (body == null) return;
        JSONObject content = Persons.object("message", "Payment not received", "paid", false);
        try {
            if (body.has("id")) content.put("transactionid", body.optString("id"));
            if (body.has("account")) content.put("account", body.optString("account"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 402, content);
    }

    /** user: POST log in (a session token), POST user/refresh (a new token), DELETE log out. */
    private void user(HttpExchange ex) throws IOException {
        String[] seg = segments(ex, "/user");
        if (seg != null && seg.length == 0 && isMethod(ex, "DELETE")) {
            String token = bearer(ex);
            synchronized (sessions) {
                if (token != null) sessions.remove(token);
            }
            send(ex, 200, Persons.object("message", "Logged out"));
        } else if (seg != null && (seg.length == 0 || (seg.length == 1 && seg[0].equals("refresh"))) && isMethod(ex, "POST")) {
            JSONObject body = jsonBody(ex);
            if (body == null) return;
            String uname = body.optString("uname", body.optString("username", "")).trim();
            String old = bearer(ex);
            synchronized (sessions) {
                if (seg.length == 1 && old != null && sessions.containsKey(old)) uname = sessions.remove(old);
            }
            if (uname.isEmpty()) {
                error(ex, 401, "A user name is required");
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (sessions) {
                sessions.put(token, uname);
            }
            send(ex, 200, Persons.object("uname", uname, "apiuser", uname, "accesstoken", token));
        } else {
            error(ex, 404, "Not found: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        }
    }

    // ---------------------------------------------------------------- answers

    /** An outcome: status and the value that goes under "content". */
    public static final class Reply {
        public final int status;
        public final Object content;

        private Reply(int status, Object content) {
            this.status = status;
            this.content = content;
        }

        public static Reply ok(Object content) {
            return new Reply(200, content);
        }

        public static Reply error(int status, String message) {
            return new Reply(status, Persons.object("message", message));
        }
    }

    private static void reply(HttpExchange ex, Reply r) throws IOException {
        send(ex, r.status, r.content);
    }

    /** Sends {"content": content} as application/json with the given status. */
    public static void send(HttpExchange ex, int status, Object content) throws IOException {
        String text;
        try {
            text = new JSONObject().put("content", content == null ? JSONObject.NULL : content).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // No kept-alive connections: once stopped, the server is gone for the app at once.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends {"content": {"message": message}} with the given status (400 or more). */
    public static void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, Persons.object("message", message));
    }

    /** A JSONObject from key, value pairs (org.json's put throws a checked exception). */
    public static JSONObject json(Object... keysAndValues) {
        return Persons.object(keysAndValues);
    }

    private HttpHandler guarded(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                try {
                    error(ex, 500, "Server error: " + e);
                } catch (IOException | RuntimeException alreadySent) {
                    // headers already went out; nothing more to say
                }
            } finally {
                if (log) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
                ex.close();
            }
        };
    }

    // ---------------------------------------------------------------- request helpers

    /** Path segments after the context path; null when the path only shares a prefix (e.g. /personx). */
    private static String[] segments(HttpExchange ex, String context) {
        String path = ex.getRequestURI().getPath();
        String rest = path.substring(Math.min(context.length(), path.length()));
        if (!rest.isEmpty() && !rest.startsWith("/")) return null;
        return java.util.Arrays.stream(rest.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private static boolean isMethod(HttpExchange ex, String method) {
        return method.equalsIgnoreCase(ex.getRequestMethod());
    }

    private static void notFoundOrMethod(HttpExchange ex, boolean knownPath) throws IOException {
        if (knownPath) error(ex, 405, "Method not allowed: " + ex.getRequestMethod());
        else error(ex, 404, "Not found: " + ex.getRequestURI().getPath());
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return h.substring(7).trim();
    }

    /** The body, or null after answering 413 when it is too large. */
    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
                if (buf.size() > MAX_BODY) {
                    error(ex, 413, "Request body too large");
                    return null;
                }
            }
        }
        return buf.toByteArray();
    }

    /** The body as a JSON object, or null after answering 400 (the app sends the text "null" for a missing body). */
    private static JSONObject jsonBody(HttpExchange ex) throws IOException {
        byte[] raw = readBody(ex);
        if (raw == null) return null;
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("null")) {
            error(ex, 400, "A JSON request body is required");
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            error(ex, 400, "Malformed JSON body: " + e.getMessage());
            return null;
        }
    }

    /** Minimal multipart/form-data reader: part name -> bytes. */
    static final class Multipart {
        static Map<String, byte[]> parse(String contentType, byte[] body) {
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) return null;
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) return null;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new HashMap<>();
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headerEnd < 0 || next < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
                String name = null;
                for (String line : headers.split("\r\n")) {
                    if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(line);
                    if (m.find()) name = m.group(1);
                }
                if (name != null) parts.put(name, java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}

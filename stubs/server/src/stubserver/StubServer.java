// Stand-in for the app's backend host, which is not available here. It is used by tests and for
// running the app locally. It speaks the app's wire protocol (POST /html/post with AES "ciphertext"
// or plain form fields, multipart uploads, /image_view downloads, the service-terms page) and
// answers from in-memory data seeded from stub-data.json and each module's own file. It is not the
// real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** AES key and IV agreed with the app (AESUtils); a protocol requirement, not a secret. */
    public static final String AES_KEY = "YOUR_16BYTE_KEY_";
    public static final String AES_IV = "1234567812345678";

    /** One request type: gets the request fields, returns the reply JSON. */
    public interface Handler {
        JsonElement handle(JsonObject params) throws Exception;
    }

    /** A path outside /html/post (a page, a settings file, a download): answers the whole exchange. */
    public interface Route {
        void handle(HttpExchange ex, String path) throws Exception;
    }

    private static volatile boolean verbose = false;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Types whose reply stays plain even for an encrypted request (app's responseDataNotEncrypt). */
    private final Set<String> plainReplyTypes = ConcurrentHashMap.newKeySet();
    /** Routes by path prefix, tried in the order they were added. */
    private final Map<String, Route> routes = new java.util.LinkedHashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileCounter = new AtomicInteger();
    /** Track points, mileage records and positions the app sent (PatrolApi). */
    public final PatrolApi patrol;
    /** Tag bindings, inspection records and cycle tasks (NfcApi). */
    public final NfcApi nfc;

    private StubServer(int port, JsonObject data) throws IOException {
        for (JsonElement e : array(data, "users")) users.add(e.getAsJsonObject());
        addHandler("user_check", this::userCheck);
        // Each module's request types and data live in a class of their own in this package.
        new ConfigApi(this);
        new RtuApi(this);
        new AttendanceApi(this);
        nfc = new NfcApi(this);
        new SettingsApi(this);
        new SecurityCheckApi(this);
        patrol = new PatrolApi(this);
        new EventApi(this);
        new CycleApi(this);
        new ConstructApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::route);
        http.start();
    }

    // ------------------------------------------------------------------ public API

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, loadData());
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL, e.g. http://127.0.0.1:8080 (the app's host; requests go to url()+"/html/post"). */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds or replaces a request type; its reply is encrypted when the request was. */
    public void addHandler(String type, Handler handler) { addHandler(type, handler, false); }

    /** plainReply=true: reply is never encrypted (for requests the app sends with decryption off). */
    public void addHandler(String type, Handler handler, boolean plainReply) {
        handlers.put(type, handler);
        if (plainReply) plainReplyTypes.add(type); else plainReplyTypes.remove(type);
    }

    /** Serves every path that starts with prefix (checked before the built-in paths' 404). */
    public synchronized void addRoute(String prefix, Route route) { routes.put(prefix, route); }

    /** A stored upload, or null. */
    public byte[] storedFile(String name) { return files.get(name); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        verbose = true;
        StubServer s = start(port);
        System.out.println("StubServer listening on " + s.url() + "  (API: " + s.url() + "/html/post)");
    }

    // ------------------------------------------------------------------ request types

    /** Login: fields id (user name) and password. Reply: the user's JSON, or {"error": text}. */
    private JsonElement userCheck(JsonObject p) {
        String name = str(p, "id");
        String password = str(p, "password");
        JsonObject user = findUser("username", name);
        if (user == null) return error("\u7528\u6237\u4e0d\u5b58\u5728: " + name);       // user does not exist
        if (!str(user, "password").equals(password)) return error("\u5bc6\u7801\u9519\u8bef"); // wrong password
        return user.deepCopy();
    }

    JsonObject findUser(String field, String value) {
        synchronized (users) {
            for (JsonObject u : users) if (str(u, field).equals(value)) return u;
        }
        return null;
    }

    // ------------------------------------------------------------------ routing

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (verbose) System.out.println(method + " " + ex.getRequestURI());
            if (path.equals("/html/post")) {
                apiPost(ex);
            } else if (path.startsWith("/file_upload/") && method.equals("POST")) {
                upload(ex);
            } else if (path.startsWith("/image_view/") && method.equals("GET")) {
                byte[] f = files.get(path.substring("/image_view/".length()));
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, contentType(path), f);
            } else if (path.equals("/app/server_terms.html")) {
                send(ex, 200, "text/html; charset=utf-8", TERMS_HTML);
            } else {
                Route r = routeFor(path);
                if (r != null) r.handle(ex, path);
                else send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private synchronized Route routeFor(String path) {
        for (Map.Entry<String, Route> e : routes.entrySet()) if (path.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    /** POST: "ciphertext=<AES>" or plain form fields (or a JSON body); GET: query fields. */
    private void apiPost(HttpExchange ex) throws Exception {
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JsonObject params = new JsonObject();
        boolean encrypted = false;
        if (body.startsWith("{")) {
            params = JsonParser.parseString(body).getAsJsonObject();
        } else {
            form.putAll(parseForm(body));
        }
        if (form.containsKey("ciphertext")) {
            // The app writes "+" as %2B, so the form decoding gives back the Base64 text.
            String plain = decrypt(form.remove("ciphertext").replace(' ', '+'));
            if (plain == null) {
                send(ex, 400, "application/json; charset=utf-8", ret(-2, "cannot decrypt ciphertext", null).toString());
                return;
            }
            params = JsonParser.parseString(plain).getAsJsonObject();
            encrypted = true;
        }
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (!f.getKey().equals("random") && !params.has(f.getKey())) params.addProperty(f.getKey(), f.getValue());
        }
        String type = str(params, "type");
        Handler h = handlers.get(type);
        JsonElement reply = h == null
                ? ret(-1, type.isEmpty() ? "missing type" : "unknown type: " + type, null)
                : h.handle(params);
        String text = reply == null ? "" : reply.toString();
        if (verbose) System.out.println("  type=" + type + " encrypted=" + encrypted + " -> " + text);
        if (encrypted && !plainReplyTypes.contains(type)) text = encryptReply(text);
        send(ex, 200, encrypted ? "text/plain; charset=utf-8" : "application/json; charset=utf-8", text);
    }

    /** Multipart upload: stores each file part, replies with the stored names joined by ",". */
    private void upload(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) { send(ex, 400, "text/plain; charset=utf-8", "multipart body expected"); return; }
        String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String fileName = headerParam(headers, "filename"); // parts without a file name are ignored
            if (fileName != null) names.add(store(fileName, content));
            pos = next;
        }
        send(ex, 200, "text/plain; charset=utf-8", String.join(",", names));
    }

    String store(String fileName, byte[] content) {
        String name = fileName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = "file";
        String stored = name;
        while (files.putIfAbsent(stored, content) != null) stored = fileCounter.incrementAndGet() + "_" + name;
        return stored;
    }

    // ------------------------------------------------------------------ AES (as AESUtils)

    /** AES/CBC/PKCS5Padding + Base64, then "+" to "%2B", exactly as the app's AESUtils.encrypt. */
    public static String encrypt(String plain) {
        return encryptReply(plain).replace("+", "%2B");
    }

    /** Reply form: plain Base64 (the app's AESUtils.decrypt does not undo %2B). */
    public static String encryptReply(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 AES text to plain text; also accepts %2B for "+". Returns null when it cannot decrypt. */
    public static String decrypt(String base64) {
        try {
            byte[] raw = Base64.getDecoder().decode(base64.replace("%2B", "+").trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject loadData() throws IOException {
        return loadJson("stub-data.json");
    }

    /** A data file of stubs/server/data, from the class path or the checkout. */
    static JsonObject loadJson(String name) throws IOException {
        InputStream in = dataFile(name);
        if (in == null) throw new IOException(name + " is neither on the class path nor in stubs/server/data");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** A file of stubs/server/data, from the class path or the checkout; null if missing. */
    static InputStream dataFile(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        File f = new File("stubs/server/data/" + name);
        return in != null ? in : f.isFile() ? new FileInputStream(f) : null;
    }

    /** A device-id or field list as the app sends it: a JSON array, org.json's JSONArray through Gson ({"values": [...]}) or its text. */
    static JsonArray ids(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        if (e.isJsonObject()) e = e.getAsJsonObject().get("values");
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A field as text ("" when missing or null); numbers keep their JSON spelling. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    static JsonObject ret(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    /** A reply with "ret" and the "message" the app shows. */
    static JsonObject reply(int ret, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("message", message);
        return o;
    }

    /** Page pageIndex (1-based) of the rows, with its pageModel. */
    static JsonObject page(Iterable<? extends JsonElement> rows, JsonObject p, int pageSize) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : rows) found.add(e);
        int page = Math.max(1, (int) Double.parseDouble(str(p, "pageIndex").isEmpty() ? "1" : str(p, "pageIndex")));
        int totalPage = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) data.add(found.get(i).deepCopy());
        JsonObject pageModel = new JsonObject();
        pageModel.addProperty("currentPage", page);
        pageModel.addProperty("totalPage", totalPage);
        JsonObject reply = ret(0, "ok", data);
        reply.add("pageModel", pageModel);
        return reply;
    }

    /** The next FID of a table whose rows have numeric FIDs. */
    static int nextFid(Iterable<? extends JsonElement> rows) {
        int max = 0;
        for (JsonElement row : rows) max = Math.max(max, row.getAsJsonObject().get("FID").getAsInt());
        return max + 1;
    }

    /** The row's createTime day (yyyy-MM-dd) lies within st..et; an empty bound does not limit. */
    static boolean inDays(JsonObject row, String st, String et) {
        String day = str(row, "createTime");
        day = day.substring(0, Math.min(10, day.length()));
        return (st.isEmpty() || day.compareTo(st.substring(0, Math.min(10, st.length()))) >= 0)
                && (et.isEmpty() || day.compareTo(et.substring(0, Math.min(10, et.length()))) <= 0);
    }

    /** A refusal: the app shows "msg" or "message" of a reply whose ret is not 0. */
    static JsonObject fail(String message) {
        JsonObject o = ret(1, message, null);
        o.addProperty("message", message);
        return o;
    }

    /** The server's time as its records keep it. */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String headerParam(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static final String TERMS_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>Terms of Service</title></head>\n<body>\n<h1>Terms of Service</h1>\n"
            + "<p>This page is served by a local test server. By using this application you agree to use it "
            + "only for the inspection and maintenance work of your organisation, to keep your account and "
            + "password to yourself, and to report the data you collect truthfully. Location, photos and "
            + "recordings you submit are stored by your organisation's server for that work only.</p>\n"
            + "</body></html>\n";
}

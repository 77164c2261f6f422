/*
 * Replacement of the app's backend, for tests and the start only: the real server cannot be had.
 * It listens on 127.0.0.1:8080 in the same JVM, keeps its state in memory (seeded from data.json
 * beside this file) and serves only the paths the app calls; each area registers its paths in its
 * own class (CoreApi, FaultApi, WorkOrderApi, RepairApi, LoginApi, FunctionApi, MineApi).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class Backend {
    public static final int PORT = 8080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** A path's handler: answers a JSONObject, a String (sent as it is) or byte[] (an image). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer {"state":"no_auth"}: the call needs a login. */
    public static class NoAuth extends RuntimeException {
    }

    public static class Request {
        public String path;
        public String method;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JSONObject json;
        public String token;
        Backend backend;

        /** A parameter from the form, the JSON body or the query, in that order; null if absent. */
        public String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name)) return json.opt(name).toString();
            return query.get(name);
        }

        public int intParam(String name, int fallback) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The logged-in user of the token sent with the request, or null. */
        public JSONObject user() {
            String id = token == null ? null : backend.tokens.get(token);
            return id == null ? null : backend.find("users", "uid", id);
        }

        /** The logged-in user; answers no_auth when there is none. */
        public JSONObject requireUser() {
            JSONObject user = user();
            if (user == null) throw new NoAuth();
            return user;
        }
    }

    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** The SMS code last sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** Answers that replace a path's own until the next reset: how a test makes a path fail. */
    public final Map<String, Object> broken = new java.util.concurrent.ConcurrentHashMap<>();
    final java.util.Random random = new java.util.Random();
    private JSONObject data;
    private int nextId = 1000;

    /** Starts the replacement once per JVM; a copy left by another class loader is stopped first. */
    public static synchronized Backend start() {
        if (instance == null) {
            Object previous = System.getProperties().get("backend.stop");
            if (previous instanceof Runnable) ((Runnable) previous).run();
            // another test run on this machine may hold the port for a while: wait for it
            long end = System.currentTimeMillis() + 600000;
            while (instance == null) {
                try {
                    instance = new Backend();
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw new IllegalStateException(e);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException stop) {
                        throw new IllegalStateException(stop);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            final HttpServer started = instance.server;
            System.getProperties().put("backend.stop", (Runnable) () -> started.stop(0));
        }
        instance.reset();
        return instance;
    }

    private Backend() throws IOException {
        CoreApi.register(this);
        FaultApi.register(this);
        WorkOrderApi.register(this);
        RepairApi.register(this);
        LoginApi.register(this);
        RegisterApi.register(this);
        FunctionApi.register(this);
        MineApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Puts the store back to the data file's seed and forgets the logins. */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("data.json", e);
        }
        tokens.clear();
        codes.clear();
        broken.clear();
    }

    /** True when code is the one last sent to phone. */
    public synchronized boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A stored table of the data file; made empty when the seed has none. */
    public synchronized JSONArray table(String name) {
        JSONArray table = data.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            try {
                data.put(name, table);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    /** The first row of a table whose field equals value (compared as text), or null. */
    public synchronized JSONObject find(String table, String field, String value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.opt(field) == null ? null : row.opt(field).toString())) {
                return row;
            }
        }
        return null;
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Logs the user in: a new token that later requests send. */
    public synchronized String login(JSONObject user) {
        String token = "t" + newId() + Long.toHexString(System.nanoTime());
        tokens.put(token, user.optString("uid"));
        return token;
    }

    /** Keeps an uploaded file and answers the URL it is served under. */
    public synchronized String saveUpload(byte[] content, String name) {
        String path = "uploads/" + newId() + "_" + name.replaceAll("[^A-Za-z0-9._]", "");
        final byte[] kept = content;
        route(path, r -> kept);
        return BASE + path;
    }

    // ---- answers ----

    /** {"state":"success","message":..,"data":..} of the client/ and api/common/v1/ paths. */
    public static JSONObject success(Object data) throws JSONException {
        return new JSONObject().put("state", "success").put("message", "成功").put("data", data == null ? "" : data);
    }

    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("state", "error").put("message", message);
    }

    /** {"status":"1","message":..,"data":..} of the public/index.php/api/android/ paths. */
    public static JSONObject status1(Object data) throws JSONException {
        return new JSONObject().put("status", "1").put("message", "成功").put("data", data == null ? "" : data);
    }

    public static JSONObject status0(String message) throws JSONException {
        return new JSONObject().put("status", "0").put("message", message);
    }

    /** One page of rows (pages count from 1). */
    public static JSONArray page(JSONArray rows, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < rows.length() && i < page * size; i++) {
            out.put(rows.opt(i));
        }
        return out;
    }

    private static PrivateKey key;

    /** RSA/ECB/PKCS1Padding with the private key that matches the app's public key. */
    public static synchronized String rsaDecrypt(String base64) throws Exception {
        if (key == null) {
            try (InputStream in = Backend.class.getResourceAsStream("rsa_private.pem")) {
                String pem = new String(Backend.readAll(in), StandardCharsets.UTF_8)
                        .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            }
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = parse(exchange);
            Object answer;
            try {
                answer = dispatch(request);
            } catch (NoAuth e) {
                answer = new JSONObject().put("state", "no_auth").put("message", "请先登录");
            }
            if (answer == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (answer instanceof byte[]) {
                send(exchange, 200, (byte[]) answer, "image/png");
            } else {
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** Runs the route of the request's path (unless it is broken): an exact path, else the longest registered prefix ending in "/". */
    public Object dispatch(Request request) throws Exception {
        if (broken.containsKey(request.path)) return broken.get(request.path);
        Route route = routes.get(request.path);
        if (route == null) {
            String best = null;
            for (String p : routes.keySet()) {
                if (p.endsWith("/") && request.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            }
            route = best == null ? null : routes.get(best);
        }
        if (route == null) return null;
        synchronized (this) {
            return route.handle(request);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.backend = this;
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        r.token = exchange.getRequestHeaders().getFirst("token");
        decodeForm(exchange.getRequestURI().getRawQuery(), r.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return r;
        if (type.startsWith("application/json")) {
            try {
                r.json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void decodeForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

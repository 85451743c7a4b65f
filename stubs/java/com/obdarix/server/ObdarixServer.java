// Stands in for the app's backend server (ObdarixApi base URL, the google-http-client sign-in
// calls and Google's userinfo endpoint): an HTTP server on this machine over in-memory state.
package com.obdarix.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObdarixServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with a status other than 200; the app's tasks switch on 901..906. */
    public static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A body that is not JSON (files, pages, redirects). */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    public static class Req {
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject json;
        public Store.Account user;
        public ZoneId zone = ZoneId.systemDefault();
        public HttpExchange exchange;

        public String str(String name) {
            return params.get(name);
        }

        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(901, "missing " + name);
            return v;
        }

        public long num(String name) {
            try {
                return Long.parseLong(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(901, "bad " + name);
            }
        }

        public Float flt(String name) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? null : Float.valueOf(v);
            } catch (NumberFormatException e) {
                throw new ApiError(901, "bad " + name);
            }
        }

        public boolean bool(String name) {
            return "true".equalsIgnoreCase(params.get(name)) || "1".equals(params.get(name));
        }

        /** A JSON value sent as text (901 when it does not parse to the type). */
        public <T> T json(String name, Class<T> type) {
            String v = need(name);
            try {
                return GSON.fromJson(v, type);
            } catch (RuntimeException e) {
                throw new ApiError(901, "bad " + name);
            }
        }

        public String token() {
            return exchange.getRequestHeaders().getFirst("X-Token");
        }
    }

    static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final Store store = new Store(this);
    private HttpServer http;
    private ExecutorService pool;
    private int port;
    /** Each request as received: "VERB /path {form or JSON fields}". */
    public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ObdarixServer() {
        AccountApi.register(this, store);
        TeamApi.register(this, store);
        DataApi.register(this, store);
    }

    public Store getStore() {
        return store;
    }

    /** With token, the X-Token header must name a session (401 else); r.user is its account. */
    void route(String verbPath, boolean token, Handler h) {
        routes.put(verbPath, !token ? h : r -> {
            r.user = store.userForToken(r.token());
            if (r.user == null) throw new ApiError(401, "invalid token");
            return h.handle(r);
        });
    }

    /** GET routes under a path prefix that need no token (files, pictures, pages). */
    void prefix(String verbPrefix, Handler h) {
        prefixRoutes.put(verbPrefix, h);
    }

    public synchronized int start(int wanted) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        port = http.getAddress().getPort();
        return port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            Req r = parse(ex);
            String key = ex.getRequestMethod() + " " + r.path;
            received.add(key + " " + r.params);
            Handler h = routes.get(key);
            for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                if (h == null && key.startsWith(e.getKey())) h = e.getValue();
            }
            if (h == null) throw new ApiError(404, "no route " + key);
            synchronized (store) {
                result = h.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            result = obj("code", e.status, "message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = obj("code", 500, "message", String.valueOf(e));
        }
        send(ex, status, result);
    }

    private static void send(HttpExchange ex, int status, Object result) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            status = raw.status;
            type = raw.type;
            body = raw.body;
            if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
        } else {
            body = GSON.toJson(result == null ? new JsonObject() : result).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.exchange = ex;
        r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement el = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (!el.isJsonObject()) throw new ApiError(901, "JSON object expected");
            r.json = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive()) r.params.put(e.getKey(), v.getAsString());
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type, r);
        }
        String tz = ex.getRequestHeaders().getFirst("Time-Zone");
        if (tz != null && tz.matches("[+-]\\d{4}")) {
            r.zone = ZoneOffset.of(tz.substring(0, 3) + ":" + tz.substring(3));
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) throw new ApiError(901, "no boundary");
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) marks.add(i);
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delim.length + 2;
            int end = marks.get(m + 1) - 2;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split < 0 || split > end) continue;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, split + 4, Math.max(split + 4, end));
            if (name == null) continue;
            if (file != null) r.files.put(name, content);
            else r.params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A JSON object from ("key", value, ...) pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}

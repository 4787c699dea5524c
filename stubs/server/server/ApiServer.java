// Stand-in for the app's API server (the real one cannot be had): the HTTP frame on com.sun.net.httpserver.
// Every API call is a POST to a path under the base URL; app/entrance carries an envelope
// {"data":{..},"type":"<product>","method":"<name>","flag":"android"} and is dispatched by "method",
// every other path by the path itself ("unapp/login", "wallet/walletSum"). Replies are HTTP 200 JSON
// {"code":"0"|other,"msg":..,"data":..} with every scalar a string. Files are served by GET files/<name>.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** One API method: gets the request, returns the reply (use ok(..)/fail(..)). */
    public interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** One page served by GET: gets the query parameters, returns the HTML (null: 404). */
    public interface Page {
        String html(Store db, Map<String, String> query) throws Exception;
    }

    public final Store db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(Store db) {
        this.db = db;
        // One register call per group of methods; each group is a class with static register(ApiServer).
        AccountApi.register(this);
        ProveApi.register(this);
        PosApi.register(this);
        BusinessApi.register(this);
        TenantApi.register(this);
        WalletApi.register(this);
        PartnerApi.register(this);
        AddressApi.register(this);
        VoucherApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
    }

    /** Registers the handler for an entrance method name ("agentInfo") or a path ("unapp/login"). */
    public void on(String methodOrPath, Handler h) { handlers.put(methodOrPath, h); }

    /** Registers a page served by GET at path ("page/home"). */
    public void page(String path, Page p) { pages.put(path, p); }

    /** Binds 127.0.0.1:port (0 = any free port) and loads the seed file into memory. */
    public static ApiServer start(int port, String seedPath) throws IOException {
        Store db;
        try {
            db = new Store(new File(seedPath));
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath + ": " + e.getMessage(), e);
        }
        ApiServer s = new ApiServer(db);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        db.baseUrl = s.baseUrl();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Args: [port (default 8086)] [seed path (default stubs/server/seed.json)]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        ApiServer s = start(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
        log("listening on " + s.baseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- replies ----

    public static JSONObject ok(Object data) { return ok("成功", data); }

    public static JSONObject ok(String msg, Object data) {
        return Store.obj("code", "0", "msg", msg, "data", data == null ? "" : data);
    }

    public static JSONObject fail(String msg) { return Store.obj("code", "1", "msg", msg); }

    /** One line on stderr (request log; the stand-in's SMS inbox). */
    public static void log(String line) { System.err.println("[api] " + line); }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (ex.getRequestMethod().equals("GET") && pages.containsKey(path)) {
                servePage(ex, path);
                return;
            }
            if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path);
                return;
            }
            JSONObject reply;
            try {
                reply = dispatch(ex, path);
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail("服务器错误：" + e.getMessage());
            }
            send(ex, 200, "application/json;charset=utf-8", strings(reply).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(HttpExchange ex, String path) throws Exception {
        byte[] raw = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Map<String, Req.Upload> uploads = new HashMap<>();
        JSONObject body;
        if (ct.startsWith("multipart/")) body = multipart(raw, ex.getRequestHeaders().getFirst("Content-Type"), uploads);
        else body = new JSONObject(new String(raw, StandardCharsets.UTF_8));

        boolean entrance = path.equals("app/entrance");
        String method = entrance ? body.optString("method") : path;
        JSONObject data = body;
        String type = body.optString("productType");
        if (entrance) {
            Object d = body.opt("data");
            data = d instanceof JSONObject ? (JSONObject) d
                    : d instanceof String && ((String) d).trim().startsWith("{") ? new JSONObject((String) d) : new JSONObject();
            type = body.optString("type");
        }
        Req r = new Req(this, path, method, body, data, type);
        r.uploads.putAll(uploads);
        String shown = data.toString();
        log("POST " + path + (entrance ? " method=" + method + " type=" + type : "")
                + (uploads.isEmpty() ? "" : " files=" + uploads.keySet()) + " " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
        Handler h = handlers.get(method);
        if (h == null) return fail("unknown method");
        JSONObject reply;
        synchronized (db) { reply = h.handle(r); }
        return reply == null ? fail("服务器错误") : reply;
    }

    private void servePage(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        String html;
        try {
            JSONObject o = form(String.valueOf(ex.getRequestURI().getRawQuery()));
            for (String k : Store.keys(o)) q.put(k, o.optString(k));
            synchronized (db) { html = pages.get(path).html(db, q); }
        } catch (Exception e) {
            throw new IOException(e);
        }
        log("GET " + path + " " + q + (html == null ? " -> 404" : ""));
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("files/") ? path.substring(6) : null;
        byte[] b;
        synchronized (db) { b = name == null ? null : db.files.get(name); }
        log(ex.getRequestMethod() + " " + path + (b == null ? " -> 404" : ""));
        if (b == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String n = name.toLowerCase();
        String ct = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".htm") || n.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
        send(ex, 200, ct, b);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A page's query: a=1&b=x%20y -> {"a":"1","b":"x y"} */
    private static JSONObject form(String text) throws Exception {
        JSONObject o = new JSONObject();
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            o.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return o;
    }

    /** multipart/form-data: text fields into the body, file parts into uploads. */
    private static JSONObject multipart(byte[] raw, String contentType, Map<String, Req.Upload> uploads) throws Exception {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new IOException("multipart without boundary");
        JSONObject o = new JSONObject();
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // 1 char per byte, so file bytes survive
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) uploads.put(name, new Req.Upload(utf8(file), bytes));
            else o.put(utf8(name), new String(bytes, StandardCharsets.UTF_8));
        }
        return o;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** A copy of a reply with every scalar as a string (numbers/booleans via toString, null as ""). */
    static Object strings(Object v) {
        if (v instanceof JSONObject) {
            JSONObject src = (JSONObject) v, o = new JSONObject();
            for (String k : Store.keys(src)) Store.put(o, k, strings(src.opt(k)));
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray src = (JSONArray) v, a = new JSONArray();
            for (int i = 0; i < src.length(); i++) a.put(strings(src.opt(i)));
            return a;
        }
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }
}

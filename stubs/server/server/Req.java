// Stand-in for the app's API server (the real one cannot be had): one parsed API request, as handlers see it.
package server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    /** An uploaded file part of a multipart body. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;
        Upload(String fileName, byte[] bytes) { this.fileName = fileName; this.bytes = bytes; }
    }

    public final ApiServer server;
    public final Store db;
    /** Path without leading/trailing '/', e.g. "unapp/login", "app/entrance", "wallet/walletSum". */
    public final String path;
    /** Handler key: the envelope "method" for app/entrance, else the path. */
    public final String method;
    /** The whole body as sent (envelope or flat body; multipart fields as strings). */
    public final JSONObject body;
    /** The arguments: the envelope's "data" for app/entrance, else the body itself. */
    public final JSONObject data;
    /** Product type: envelope "type", or flat-body "productType"; "" if none. */
    public final String type;
    /** Multipart file parts by field name (e.g. "file"). */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();

    Req(ApiServer server, String path, String method, JSONObject body, JSONObject data, String type) {
        this.server = server;
        this.db = server.db;
        this.path = path;
        this.method = method;
        this.body = body;
        this.data = data;
        this.type = type;
    }

    /** A string argument from data ("" if absent). */
    public String s(String key) {
        Object v = data.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    /** An integer argument, or def if absent/bad. */
    public int i(String key, int def) {
        try { return Integer.parseInt(s(key).trim()); } catch (NumberFormatException e) { return def; }
    }
}

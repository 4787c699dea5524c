// Stand-in for the app's API server (the real one cannot be had): the in-memory data store.
// The seed JSON file is loaded once; each top-level key is a table (a JSONArray of row objects).
// Handlers read and change the rows directly, so the next request sees every write.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Store {
    /** The whole data set: {"users":[...],"agents":[...],...}. */
    public final JSONObject root;
    /** Served files by name (GET files/<name>): seed images and uploads. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** "http://127.0.0.1:<port>/", set by ApiServer once bound. */
    String baseUrl = "";

    private static final Pattern DATE_TOKEN = Pattern.compile("@([+-]?\\d+)([dm]):(.+)");
    private static final Pattern IMAGE = Pattern.compile("[\\w.-]+\\.(png|jpg|jpeg)");

    Store(File seed) throws IOException, JSONException {
        root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
        resolve(root, new File(seed.getAbsoluteFile().getParentFile(), "files"));
    }

    // Seed strings "@-3d:yyyyMMdd" / "@-1m:yyyy-MM" become dates relative to today (so the seed never ages);
    // every bare image name in the seed ("head1.png") gets a served file: stubs/server/files/<name> or a placeholder.
    private void resolve(Object node, File dir) throws JSONException, IOException {
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String) a.put(i, resolveString((String) v, dir)); else resolve(v, dir);
            }
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String k : keys(o)) {
                Object v = o.get(k);
                if (v instanceof String) o.put(k, resolveString((String) v, dir)); else resolve(v, dir);
            }
        }
    }

    private String resolveString(String s, File dir) throws IOException {
        Matcher m = DATE_TOKEN.matcher(s);
        if (m.matches()) {
            Calendar c = Calendar.getInstance();
            c.add(m.group(2).equals("d") ? Calendar.DAY_OF_MONTH : Calendar.MONTH, Integer.parseInt(m.group(1)));
            return new SimpleDateFormat(m.group(3), Locale.US).format(c.getTime());
        }
        if (IMAGE.matcher(s).matches() && !files.containsKey(s)) {
            File f = new File(dir, s);
            files.put(s, f.isFile() ? Files.readAllBytes(f.toPath()) : placeholderPng(s));
        }
        return s;
    }

    /** A 64x64 one-colour PNG (colour from the name), made without java.awt. */
    static byte[] placeholderPng(String name) throws IOException {
        int w = 64, h = 64, rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw.toByteArray());
        dz.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    // ---- tables and rows ----

    /** The table's array (created empty if the seed lacks it). Changes to it are changes to the data. */
    public JSONArray table(String name) {
        JSONArray a = root.optJSONArray(name);
        if (a == null) { a = new JSONArray(); put(root, name, a); }
        return a;
    }

    /** The table's rows as a list (a copy of the list; the rows themselves are live). */
    public List<JSONObject> rows(String table) {
        JSONArray a = table(table);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Rows whose field `key` equals `value` (string compare). */
    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows(table)) if (r.optString(key).equals(value)) l.add(r);
        return l;
    }

    /** First row whose field `key` equals `value`, or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject r : rows(table)) if (r.optString(key).equals(value)) return r;
        return null;
    }

    public JSONObject add(String table, JSONObject row) { table(table).put(row); return row; }

    public boolean remove(String table, JSONObject row) {
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == row) { a.remove(i); return true; }
        return false;
    }

    /** Next id like prefix + number, one above the highest existing `key` with that prefix ("N0007"). */
    public String nextId(String table, String key, String prefix, int digits) {
        int max = 0;
        for (JSONObject r : rows(table)) {
            String v = r.optString(key);
            if (v.startsWith(prefix) && v.substring(prefix.length()).matches("\\d+"))
                max = Math.max(max, Integer.parseInt(v.substring(prefix.length())));
        }
        return prefix + String.format(Locale.US, "%0" + digits + "d", max + 1);
    }

    // ---- people ----

    public JSONObject user(String phone) { return find("users", "phone", phone); }
    public JSONObject agent(String agentId) { return find("agents", "agent", agentId); }
    public JSONObject agentByTcode(String tcode) { return find("agents", "tcode", tcode); }
    public JSONObject userOfAgent(String agentId) { return find("users", "agent", agentId); }
    public List<JSONObject> children(String agentId) { return where("agents", "parent", agentId); }

    /** All agents below agentId (children, grandchildren, ...), not agentId itself. */
    public List<JSONObject> descendants(String agentId) {
        List<JSONObject> out = new ArrayList<>(children(agentId));
        for (int i = 0; i < out.size(); i++) out.addAll(children(out.get(i).optString("agent")));
        return out;
    }

    /** The prove (real-name) record of a phone, or null. */
    public JSONObject prove(String phone) { return find("proves", "phone", phone); }

    // ---- files ----

    /** Absolute URL of a served file name; "" for ""; an http URL is returned as is. */
    public String fileUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return baseUrl + "files/" + name;
    }

    /** Stores bytes as a served file; returns its absolute URL. */
    public String saveFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileUrl(name);
    }

    // ---- small value helpers ----

    public static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    /** put without the checked exception. */
    public static JSONObject put(JSONObject o, String k, Object v) {
        try { return o.put(k, v); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** obj("k1", v1, "k2", v2, ...) */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** A copy of row with only the given keys (missing ones as ""). */
    public static JSONObject pick(JSONObject row, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) put(o, k, row.optString(k));
        return o;
    }

    /** Money as "123.45". */
    public static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    /** A number from a string, 0 for ""/bad. */
    public static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    /** Today shifted by `days`, formatted ("yyyy-MM-dd HH:mm:ss", "yyyyMMdd", ...). */
    public static String date(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}

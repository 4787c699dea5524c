// Stand-in for the app's API server (the real one cannot be had): the address book and the stores.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.ApiServer.fail;
import static server.ApiServer.ok;

final class AddressApi {
    static void register(ApiServer s) {
        s.on("addressList", AddressApi::list);
        s.on("addressSave", AddressApi::save);
        s.on("addressDelete", AddressApi::delete);
        s.on("warehouseList", AddressApi::warehouses);
    }

    /** The owner's phone: {"phone"} or, for the agent-keyed form, the phone of {"agent"}'s user. */
    static String owner(Req r) {
        if (!r.s("phone").isEmpty()) return r.s("phone");
        JSONObject u = r.db.userOfAgent(r.s("agent"));
        return u == null ? "" : u.optString("phone");
    }

    /** {"phone"} or {"agent"} -> the owner's addresses [{id,name,phone,mobile,area,address,isf,username}]. */
    static JSONObject list(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject a : r.db.where("addresses", "mobile", owner(r)))
            out.put(Store.pick(a, "id", "name", "phone", "mobile", "area", "address", "isf", "username"));
        return ok(out);
    }

    /** {"id" ("" = new),"name","phone","mobile","area","address","isf"}; a default clears the owner's other defaults. */
    static JSONObject save(Req r) {
        JSONObject a = r.s("id").isEmpty() ? null : r.db.find("addresses", "id", r.s("id"));
        if (a == null && !r.s("id").isEmpty()) return fail("地址不存在");
        if (a == null) a = r.db.add("addresses", Store.obj("id", r.db.nextId("addresses", "id", "", 1), "mobile", r.s("mobile")));
        for (String k : new String[]{"name", "phone", "area", "address", "isf"}) Store.put(a, k, r.s(k));
        if (!a.optString("isf").equals("0"))
            for (JSONObject o : r.db.where("addresses", "mobile", a.optString("mobile")))
                if (o != a) Store.put(o, "isf", "0");
        return ok("保存成功", a.optString("id"));
    }

    /** {"no"} -> removes that address. */
    static JSONObject delete(Req r) {
        JSONObject a = r.db.find("addresses", "id", r.s("no"));
        if (a == null) return fail("地址不存在");
        r.db.remove("addresses", a);
        return ok("删除成功", "");
    }

    /** {"phone"} -> every store (the app filters by province itself). */
    static JSONObject warehouses(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject w : r.db.rows("warehouses")) out.put(w);
        return ok(out);
    }
}

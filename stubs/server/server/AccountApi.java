// Stand-in for the app's API server (the real one cannot be had): account methods (login; later
// registration, SMS codes, real-name proving).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class AccountApi {
    static void register(ApiServer s) {
        s.on("unapp/login", AccountApi::login);
    }

    /** {"mobile","password","creditid"} -> data {agent,phone,name,tcode,proveType,headImage,editPrice}, top-level product [{type,name}]. */
    static JSONObject login(Req r) {
        JSONObject u = r.db.user(r.s("mobile"));
        if (u == null) return fail("用户不存在");
        if (!u.optString("password").equals(r.s("password"))) return fail("密码错误");
        if (!r.s("creditid").isEmpty()) Store.put(u, "creditid", r.s("creditid"));
        JSONObject a = r.db.agent(u.optString("agent"));
        JSONObject data = obj("agent", u.optString("agent"), "phone", u.optString("phone"), "name", u.optString("name"),
                "tcode", a == null ? "" : a.optString("tcode"), "proveType", u.optString("proveType"),
                "headImage", r.db.fileUrl(u.optString("headImage")), "editPrice", u.optString("editPrice", "0"));
        JSONArray products = new JSONArray(), own = u.optJSONArray("products");
        for (int i = 0; own != null && i < own.length(); i++) {
            JSONObject p = own.optJSONObject(i);
            products.put(obj("type", p.optString("type"), "name", p.optString("name")));
        }
        return Store.put(ok("登录成功", data), "product", products);
    }
}

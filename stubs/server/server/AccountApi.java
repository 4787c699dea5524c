// Stand-in for the app's API server (the real one cannot be had): account methods (login,
// registration, SMS codes, version, products, the superior agent).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class AccountApi {
    static void register(ApiServer s) {
        s.on("unapp/login", AccountApi::login);
        s.on("unapp/sendSms", AccountApi::sendSms);
        s.on("validateSmsCode", AccountApi::validateSmsCode);
        s.on("unapp/addUser", AccountApi::addUser);
        s.on("getVersion", AccountApi::getVersion);
        s.on("productList", AccountApi::productList);
        s.on("bundTcode", AccountApi::bundTcode);
        s.on("getMyParent", AccountApi::getMyParent);
    }

    /** {"phone"} -> a new 6-digit code for the phone, printed on the log (the phone's inbox). */
    static JSONObject sendSms(Req r) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        JSONObject row = r.db.find("smsCodes", "phone", r.s("phone"));
        if (row == null) row = r.db.add("smsCodes", obj("phone", r.s("phone")));
        Store.put(row, "code", code);
        ApiServer.log("SMS to " + r.s("phone") + ": code " + code);
        return ok("验证码已发送", "");
    }

    /** {"phone","code"}: the last code sent to the phone. */
    static JSONObject validateSmsCode(Req r) {
        JSONObject row = r.db.find("smsCodes", "phone", r.s("phone"));
        if (row == null || r.s("code").isEmpty() || !row.optString("code").equals(r.s("code"))) return fail("验证码错误");
        return ok("验证成功", "");
    }

    /** {"mobile","password"}: a new phone becomes a user (not yet verified, no product); a known one gets the new password. */
    static JSONObject addUser(Req r) {
        if (r.s("mobile").isEmpty() || r.s("password").isEmpty()) return fail("手机号和密码不可为空");
        JSONObject u = r.db.user(r.s("mobile"));
        if (u == null) {
            r.db.add("users", obj("phone", r.s("mobile"), "password", r.s("password"), "name", "", "agent", "", "proveType", "3",
                    "headImage", "", "editPrice", "0", "creditid", "", "products", new JSONArray()));
            return ok("注册成功", "");
        }
        Store.put(u, "password", r.s("password"));
        return ok("密码已修改", "");
    }

    /** {"type"} -> the newest version row of that type. */
    static JSONObject getVersion(Req r) {
        JSONObject v = null;
        for (JSONObject row : r.db.where("versions", "type", r.s("type")))
            if (v == null || row.optString("date").compareTo(v.optString("date")) > 0) v = row;
        return v == null ? fail("无版本信息") : ok(v);
    }

    /** {"phone"} -> every product line, status "1" where the user is bound to it. */
    static JSONObject productList(Req r) {
        JSONObject u = r.db.user(r.s("phone"));
        if (u == null) return fail("用户不存在");
        JSONArray list = new JSONArray();
        for (JSONObject p : r.db.rows("productTypes"))
            list.put(obj("type", p.optString("type"), "name", p.optString("name"), "status", product(u, p.optString("type")) == null ? "0" : "1"));
        return ok(list);
    }

    /** {"phone","productType","tcode"}: binds the product under the referrer with that code; a user without an agent gets one below the referrer. */
    static JSONObject bundTcode(Req r) {
        JSONObject u = r.db.user(r.s("phone")), p = r.db.find("productTypes", "type", r.s("productType"));
        JSONObject ref = r.db.agentByTcode(r.s("tcode"));
        if (u == null || p == null) return fail("用户或产品不存在");
        if (ref == null) return fail("推荐码不存在");
        JSONObject refUser = r.db.userOfAgent(ref.optString("agent"));
        if (refUser == null || product(refUser, p.optString("type")) == null) return fail("推荐人未开通该产品");
        if (product(u, p.optString("type")) != null) return fail("已绑定该产品");
        if (u.optString("agent").isEmpty()) {
            String id = r.db.nextId("agents", "agent", "A", 4);
            r.db.add("agents", obj("agent", id, "parent", ref.optString("agent"), "agentName", u.optString("name"), "phone", u.optString("phone"),
                    "tcode", "TS" + id.substring(1), "joinDate", Store.date(0, "yyyy-MM-dd HH:mm:ss"), "price", new JSONObject()));
            Store.put(u, "agent", id);
        }
        if (u.optJSONArray("products") == null) Store.put(u, "products", new JSONArray());
        u.optJSONArray("products").put(obj("type", p.optString("type"), "name", p.optString("name")));
        return ok("绑定成功", obj("type", p.optString("type"), "name", p.optString("name")));
    }

    /** {"agent"} -> the parent agent's name, referral code and phone. */
    static JSONObject getMyParent(Req r) {
        JSONObject a = r.db.agent(r.s("agent")), parent = a == null ? null : r.db.agent(a.optString("parent"));
        return parent == null ? fail("没有上级") : ok(Store.pick(parent, "agent", "agentName", "tcode", "phone"));
    }

    private static JSONObject product(JSONObject user, String type) {
        JSONArray own = user.optJSONArray("products");
        for (int i = 0; own != null && i < own.length(); i++)
            if (own.optJSONObject(i).optString("type").equals(type)) return own.optJSONObject(i);
        return null;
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

// Stand-in for the app's API server (the real one cannot be had): vouchers, their cash-out and
// their exchange for terminals (exchange orders, shipped by the seller through saveShopOrder).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.ApiServer.fail;
import static server.ApiServer.ok;

final class VoucherApi {
    static void register(ApiServer s) {
        s.on("getSysConfig", VoucherApi::config);
        s.on("voucherCount", VoucherApi::count);
        s.on("getVoucherList", VoucherApi::list);
        s.on("voucherMoney", VoucherApi::money);
        s.on("exchange", VoucherApi::exchange);
        s.on("exchangeList", VoucherApi::exchangeList);
        s.on("exchangeInfo", VoucherApi::exchangeInfo);
        s.on("updateAddress", VoucherApi::updateAddress);
        s.on("voucherConfirm", VoucherApi::confirm);
    }

    static String now() { return Store.date(0, "yyyy-MM-dd HH:mm:ss"); }

    static JSONObject config(Req r) { return ok(r.db.table("sysConfig").optJSONObject(0)); }

    static int cfg(Req r, String key) { return (int) Store.num(r.db.table("sysConfig").optJSONObject(0).optString(key)); }

    static List<JSONObject> vouchers(Req r, String agent, String status) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : r.db.where("vouchers", "agent", agent)) if (v.optString("status").equals(status)) l.add(v);
        return l;
    }

    static JSONObject product(Req r, String type) {
        JSONObject p = r.db.find("productTypes", "type", type);
        return Store.obj("type", type, "name", p == null ? "" : p.optString("name"));
    }

    /** {"agent"} -> {count (unused), usedCount, product {type,name}: the product line of the agent's vouchers' terminals, this one if any}. */
    static JSONObject count(Req r) {
        String type = null;
        for (JSONObject v : r.db.where("vouchers", "agent", r.s("agent"))) {
            JSONObject p = r.db.find("pos", "sn", v.optString("sn").split(",")[0]);
            if (p != null && (type == null || p.optString("type").equals(r.type))) type = p.optString("type");
        }
        return ok(Store.obj("count", String.valueOf(vouchers(r, r.s("agent"), "0").size()),
                "usedCount", String.valueOf(vouchers(r, r.s("agent"), "1").size()), "product", type == null ? new JSONObject() : product(r, type)));
    }

    /** {"agent","status" ("0" unused, else used),"page","limit"} -> {totalCount, list}. */
    static JSONObject list(Req r) throws Exception {
        List<JSONObject> all = vouchers(r, r.s("agent"), r.s("status").equals("0") ? "0" : "1");
        int limit = r.i("limit", 10), from = (r.i("page", 1) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + limit; i++) {
            JSONObject v = new JSONObject(all.get(i).toString());
            JSONObject pos = r.db.find("pos", "sn", v.optString("sn").split(",")[0]);
            Store.put(v, "productName", pos == null ? "" : product(r, pos.optString("type")).optString("name"));
            out.put(v);
        }
        return ok(Store.obj("totalCount", String.valueOf(all.size()), "list", out));
    }

    /** {"agent","voucher":[..]} -> at least cashNum unused vouchers of the agent become cash (an award each). */
    static JSONObject money(Req r) {
        JSONArray ids = r.data.optJSONArray("voucher");
        if (ids == null || ids.length() < cfg(r, "cashNum")) return fail("兑换券数量不足" + cfg(r, "cashNum") + "张");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject v = r.db.find("vouchers", "voucher", ids.optString(i));
            if (v == null || !v.optString("agent").equals(r.s("agent")) || !v.optString("status").equals("0"))
                return fail("兑换券" + ids.optString(i) + "不可用");
            l.add(v);
        }
        for (JSONObject v : l) {
            Store.put(v, "status", "1");
            Store.put(v, "type", "2");
            Store.put(v, "dateTime", now());
            r.db.add("awards", Store.obj("id", r.db.nextId("awards", "id", "R", 4), "agent", r.s("agent"), "type", r.type,
                    "awardType", "voucher", "awardName", "兑换券变现", "sumMoney", v.optString("money"), "awardDateTime", now(),
                    "voucherId", v.optString("voucher"), "awardSn", v.optString("sn"), "awardSource", v.optString("voucherType"), "payType", "T+1结算"));
        }
        return ok("变现成功", "");
    }

    /**
     * {"agent","address" (address id),"good" (product type),"num","orderType" ("1" delivery, "2" store),"wareId"}:
     * uses num x exchangeNum vouchers and makes an exchange order for the store's owner (pick-up) or the agent's parent.
     */
    static JSONObject exchange(Req r) {
        JSONObject agent = r.db.agent(r.s("agent"));
        int num = r.i("num", 0), need = num * cfg(r, "exchangeNum");
        List<JSONObject> able = vouchers(r, r.s("agent"), "0");
        if (agent == null || num <= 0) return fail("兑换数量有误");
        if (able.size() < need) return fail("兑换券不足");
        JSONObject o = Store.obj("id", r.db.nextId("exchangeOrders", "id", "E", 4), "buyer", agent.optString("agent"),
                "agentName", agent.optString("agentName"), "productName", product(r, r.s("good")).optString("name"),
                "count", String.valueOf(num), "vouchers", String.valueOf(need), "price", "0.00", "date", now(),
                "status", "待发货", "payType", "5", "pos", "", "orderType", r.s("orderType"));
        if (r.s("orderType").equals("2")) {
            JSONObject w = r.db.find("warehouses", "wareId", r.s("wareId"));
            if (w == null) return fail("门店不存在");
            Store.put(o, "agentNum", w.optString("agentNum"));
            Store.put(o, "wareId", w.optString("wareId"));
            Store.put(o, "wareName", w.optString("wareName"));
        } else {
            JSONObject a = r.db.find("addresses", "id", r.s("address"));
            if (a == null) return fail("收货地址不存在");
            Store.put(o, "agentNum", agent.optString("parent").isEmpty() ? agent.optString("agent") : agent.optString("parent"));
            for (String k : new String[]{"name", "phone", "area", "address"}) Store.put(o, k, a.optString(k));
        }
        for (int i = 0; i < need; i++) {
            Store.put(able.get(i), "status", "1");
            Store.put(able.get(i), "type", "1");
            Store.put(able.get(i), "dateTime", now());
        }
        r.db.add("exchangeOrders", o);
        return ok("兑换成功", o.optString("id"));
    }

    static JSONObject row(JSONObject o) {
        return Store.pick(o, "id", "productName", "count", "vouchers", "date", "status", "orderType", "wareName",
                "name", "phone", "area", "address", "pos");
    }

    /** {"agent","page","limit"[,"status"]} -> {totalCount, list} of the agent's exchanges, newest first. */
    static JSONObject exchangeList(Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : r.db.where("exchangeOrders", "buyer", r.s("agent")))
            if (r.s("status").isEmpty() || o.optString("status").equals(r.s("status"))) all.add(0, o);
        int limit = r.i("limit", 10), from = (r.i("page", 1) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + limit; i++) out.put(row(all.get(i)));
        return ok(Store.obj("totalCount", String.valueOf(all.size()), "list", out));
    }

    static JSONObject exchangeInfo(Req r) {
        JSONObject o = r.db.find("exchangeOrders", "id", r.s("id"));
        return o == null ? fail("兑换记录不存在") : ok(row(o));
    }

    /** {"agent","id" (exchange),"name","phone","area","address"}: a new delivery address while it waits to be shipped. */
    static JSONObject updateAddress(Req r) {
        JSONObject o = r.db.find("exchangeOrders", "id", r.s("id"));
        if (o == null || !o.optString("buyer").equals(r.s("agent"))) return fail("兑换记录不存在");
        if (!o.optString("status").equals("待发货")) return fail("已发货，不能修改地址");
        for (String k : new String[]{"name", "phone", "area", "address"}) Store.put(o, k, r.s(k));
        return ok("修改成功", new JSONArray());
    }

    /** {"id"}: a shipped exchange is received. */
    static JSONObject confirm(Req r) {
        JSONObject o = r.db.find("exchangeOrders", "id", r.s("id"));
        if (o == null) return fail("兑换记录不存在");
        if (!o.optString("status").equals("已发货")) return fail("尚未发货");
        Store.put(o, "status", "已收货");
        return ok("确认收货成功", "");
    }
}

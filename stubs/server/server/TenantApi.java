// Stand-in for the app's API server (the real one cannot be had): the merchant (tenant) reports,
// one merchant's details, and its remarks and extra info, from the stored merchants and deals.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class TenantApi {
    static void register(ApiServer s) {
        s.on("standTenants", TenantApi::stand);
        s.on("silenceTenants", TenantApi::silence);
        s.on("activeTenants", TenantApi::active);
        s.on("tenantManagerInfo", TenantApi::info);
        s.on("saveRemarks", TenantApi::save);
    }

    static List<JSONObject> own(Req r) { return BusinessApi.tenants(r, BusinessApi.one(r.s("agent"))); }

    static List<JSONObject> deals(Req r, JSONObject t) { return r.db.where("deals", "tenantNum", t.optString("tenantNum")); }

    /** Days from yyyyMMdd to today. */
    static long age(String yyyyMMdd) {
        try {
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd), now = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(Store.date(0, "yyyyMMdd"));
            return (now.getTime() - d.getTime()) / 86400000L;
        } catch (Exception e) { return 0; }
    }

    /** {agent,name,order,stand ("0,2" or ""),page,limit}: the agent's merchants, searched and filtered by stage. */
    static JSONObject stand(Req r) {
        List<String> stages = Arrays.asList(r.s("stand").split(","));
        String q = r.s("name");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : own(r))
            if ((r.s("stand").isEmpty() || stages.contains(t.optString("standStage")))
                    && (t.optString("tenantNum") + t.optString("tenantName") + t.optString("phone")).contains(q)) l.add(t);
        return page(r, l);
    }

    /** {startDate,endDate: day counts ("181","" = no end)}: merchants whose last deal (or activation) is that old. */
    static JSONObject silence(Req r) {
        long from = r.i("startDate", 0), to = r.i("endDate", Integer.MAX_VALUE);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : own(r)) {
            String last = BusinessApi.day(t.optString("checkDate"));
            for (JSONObject d : deals(r, t)) if (d.optString("date").compareTo(last) > 0) last = d.optString("date");
            if (age(last) >= from && age(last) <= to) l.add(t);
        }
        return page(r, l);
    }

    /** Merchants with more than 100000 of deals in the last 90 days. */
    static JSONObject active(Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : own(r)) {
            double v = 0;
            for (JSONObject d : deals(r, t)) if (age(d.optString("date")) <= 90) v += Store.num(d.optString("money"));
            if (v > 100000) l.add(t);
        }
        return page(r, l);
    }

    /** Orders by activation date ("order" desc/asc), then {totalCount,totalPage,list} of page/limit. */
    static JSONObject page(Req r, List<JSONObject> l) {
        l.sort((a, b) -> a.optString("operationDate").compareTo(b.optString("operationDate")) * (r.s("order").equals("asc") ? 1 : -1));
        int limit = r.i("limit", 20), from = (r.i("page", 1) - 1) * limit;
        JSONArray a = new JSONArray();
        for (int i = Math.max(from, 0); i < l.size() && i < from + limit; i++) {
            JSONObject t = l.get(i), row = Store.pick(t, "tenantNum", "tenantName", "phone", "standStage", "standStatus", "text", "operationDate");
            Store.put(row, "date", t.optString("checkDate"));
            a.put(Store.put(row, "money", Store.money(BusinessApi.sum(deals(r, t), ""))));
        }
        return ok(obj("totalCount", l.size(), "totalPage", (l.size() + limit - 1) / limit, "list", a));
    }

    /** {tenant} -> the merchant, its totals and its last deal. */
    static JSONObject info(Req r) {
        JSONObject t = r.db.find("tenants", "tenantNum", r.s("tenant"));
        if (t == null) return fail("商户不存在");
        JSONObject o = Store.pick(t, "tenantNum", "tenantName", "phone", "sn", "operationDate", "checkDate", "standStatus", "remarks");
        List<JSONObject> d = deals(r, t);
        JSONObject last = null;
        for (JSONObject x : d) if (last == null || (x.optString("date") + x.optString("time")).compareTo(last.optString("date") + last.optString("time")) > 0) last = x;
        Store.put(o, "totalMoney", Store.money(BusinessApi.sum(d, "")));
        Store.put(o, "count", d.size());
        if (last != null) {
            Store.put(o, "date", last.optString("date"));
            Store.put(o, "time", last.optString("time"));
            Store.put(o, "dealMethod", last.optString("method"));
            Store.put(o, "dealMoney", last.optString("money"));
        }
        return ok(o);
    }

    /** {tenant,remarks}: the remarks; or {tenantName,phone,sn,agent}: the merchant of the agent
     *  found by its terminal, else its phone, else its name, gets all three. */
    static JSONObject save(Req r) {
        if (r.data.has("tenant")) {
            JSONObject t = r.db.find("tenants", "tenantNum", r.s("tenant"));
            if (t == null) return fail("商户不存在");
            Store.put(t, "remarks", r.s("remarks"));
            return ok(obj());
        }
        JSONObject t = null;
        for (String k : new String[]{"sn", "phone", "tenantName"})
            for (JSONObject o : own(r)) if (t == null && o.optString(k).equals(r.s(k))) t = o;
        if (t == null) return fail("未找到该商户");
        for (String k : new String[]{"sn", "phone", "tenantName"}) Store.put(t, k, r.s(k));
        return ok(obj());
    }
}

// Stand-in for the app's API server (the real one cannot be had): the Business tab's performance
// methods, summed from the stored deals, merchants, terminals and agents; and the venue pictures.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static server.ApiServer.ok;
import static server.Store.obj;

final class BusinessApi {
    static void register(ApiServer s) {
        s.on("resultsData", BusinessApi::resultsData);
        s.on("agentDealCount", r -> ok(days(r, deals(r, team(r.db, r.s("agent"))), tenants(r, team(r.db, r.s("agent"))), r.db.descendants(r.s("agent")))));
        s.on("tenantDealCount", BusinessApi::tenantList);
        s.on("tenantResultList", r -> ok(days(r, tenantDeals(r), tenantsOf(r), new ArrayList<>())));
        s.on("totalDealMoney", r -> ok(byMethod(deals(r, team(r.db, r.s("agent"))), r.s("date"), true)));
        s.on("totalDealCount", r -> ok(byMethod(deals(r, team(r.db, r.s("agent"))), r.s("date"), false)));
        s.on("tenantTotalDealMoney", r -> ok(byMethod(tenantDeals(r), r.s("date"), true)));
        s.on("tenantTotalDealCount", r -> ok(byMethod(tenantDeals(r), r.s("date"), false)));
        s.on("getImage", BusinessApi::images);
    }

    /** The agent and every agent below it. */
    static Set<String> team(Store db, String agent) {
        Set<String> ids = new HashSet<>();
        ids.add(agent);
        for (JSONObject a : db.descendants(agent)) ids.add(a.optString("agent"));
        return ids;
    }

    /** Rows of a table of the request's product type owned by one of the agents. */
    static List<JSONObject> owned(Req r, String table, Set<String> agents) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : r.db.rows(table))
            if (agents.contains(o.optString("agent")) && o.optString("type").equals(r.type)) l.add(o);
        return l;
    }

    static List<JSONObject> deals(Req r, Set<String> agents) { return owned(r, "deals", agents); }

    static List<JSONObject> tenants(Req r, Set<String> agents) { return owned(r, "tenants", agents); }

    /** "tenant" is a merchant number, or an agent id meaning all of that agent's own merchants. */
    static List<JSONObject> tenantsOf(Req r) {
        String t = r.s("tenant");
        if (r.db.agent(t) != null) return tenants(r, one(t));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : r.db.where("tenants", "tenantNum", t)) l.add(o);
        return l;
    }

    static List<JSONObject> tenantDeals(Req r) {
        Set<String> nums = new HashSet<>();
        for (JSONObject t : tenantsOf(r)) nums.add(t.optString("tenantNum"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : r.db.rows("deals")) if (nums.contains(d.optString("tenantNum"))) l.add(d);
        return l;
    }

    static Set<String> one(String id) { Set<String> s = new HashSet<>(); s.add(id); return s; }

    /** "2024-03-05 10:00:00" or "20240305" -> "20240305". */
    static String day(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.length() >= 8 ? d.substring(0, 8) : d;
    }

    static double sum(List<JSONObject> deals, String prefix) {
        double v = 0;
        for (JSONObject d : deals) if (d.optString("date").startsWith(prefix)) v += Store.num(d.optString("money"));
        return v;
    }

    static int count(List<JSONObject> rows, String key, String prefix) {
        int n = 0;
        for (JSONObject o : rows) if (day(o.optString(key)).startsWith(prefix)) n++;
        return n;
    }

    /** {agent} -> this month's figures of the agent (own) and of its team. */
    static JSONObject resultsData(Req r) {
        String me = r.s("agent"), month = Store.date(0, "yyyyMM");
        Set<String> team = team(r.db, me);
        List<JSONObject> own = deals(r, one(me)), all = deals(r, team);
        return ok(obj("agentCount", r.db.children(me).size(), "tenantCount", tenants(r, one(me)).size(),
                "agentDealMoney", Store.money(sum(all, month)), "agentAgentCount", count(r.db.descendants(me), "joinDate", month),
                "agentTenantCount", count(tenants(r, team), "operationDate", month),
                "dealMoney", Store.money(sum(own, month)), "dealCount", count(own, "date", month),
                "posCount", owned(r, "pos", one(me)).size()));
    }

    /** {agent} -> the agent's own merchants with their deal totals. */
    static JSONObject tenantList(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject t : tenants(r, one(r.s("agent")))) {
            List<JSONObject> d = new ArrayList<>();
            for (JSONObject o : r.db.where("deals", "tenantNum", t.optString("tenantNum"))) d.add(o);
            JSONObject row = Store.pick(t, "tenantNum", "tenantName", "phone");
            Store.put(row, "money", Store.money(sum(d, "")));
            a.put(Store.put(row, "dealCount", d.size()));
        }
        return ok(a);
    }

    /** One row per day with activity, newest first: deals, activated and registered merchants, new agents. */
    static JSONArray days(Req r, List<JSONObject> deals, List<JSONObject> tenants, List<JSONObject> agents) {
        TreeMap<String, double[]> m = new TreeMap<>();
        for (JSONObject d : deals) { double[] v = at(m, d.optString("date")); v[0] += Store.num(d.optString("money")); v[1]++; }
        for (JSONObject t : tenants) { at(m, t.optString("checkDate"))[2]++; at(m, t.optString("operationDate"))[3]++; }
        for (JSONObject a : agents) at(m, a.optString("joinDate"))[4]++;
        JSONArray a = new JSONArray();
        for (Map.Entry<String, double[]> e : m.descendingMap().entrySet()) {
            double[] v = e.getValue();
            a.put(obj("date", e.getKey(), "money", Store.money(v[0]), "dealCount", (int) v[1], "tenantCount", (int) v[2],
                    "inWebTenantCount", (int) v[3], "agentCount", (int) v[4]));
        }
        return a;
    }

    static double[] at(TreeMap<String, double[]> m, String date) {
        return m.computeIfAbsent(day(date), k -> new double[5]);
    }

    /** Deals of the day (yyyyMMdd) or month (yyyyMM) by payment method: money or count. */
    static JSONArray byMethod(List<JSONObject> deals, String date, boolean money) {
        Map<String, double[]> m = new LinkedHashMap<>();
        for (JSONObject d : deals) {
            if (!d.optString("date").startsWith(date)) continue;
            double[] v = m.computeIfAbsent(d.optString("method"), k -> new double[2]);
            v[0] += Store.num(d.optString("money"));
            v[1]++;
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, double[]> e : m.entrySet())
            a.put(money ? obj("method", e.getKey(), "money", Store.money(e.getValue()[0]))
                    : obj("method", e.getKey(), "count", (int) e.getValue()[1]));
        return a;
    }

    /** {type} -> the stored pictures of that kind, {img, href} as absolute URLs. */
    static JSONObject images(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject b : r.db.where("banners", "type", r.s("type")))
            a.put(obj("img", r.db.fileUrl(b.optString("img")), "href", r.db.fileUrl(b.optString("href"))));
        return ok(a);
    }
}

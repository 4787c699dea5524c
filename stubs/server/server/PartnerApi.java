// Stand-in for the app's API server (the real one cannot be had): partners (the agent tree), their
// rates, performance and terminals, and the HTML pages of the products without a native screen.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;
import static server.Store.pick;

/**
 * Serves the partner routes and two GET pages from the Store, taking children and descendants from
 * the Store and teams and owned rows from BusinessApi helpers. Each agent keeps its rates in a
 * per-product map under its "price" key. price() creates that map on first read, so agentPrice,
 * setPrice and agentPage all share one map. resultList puts the deal dates and the tenants'
 * operationDate, cut to yyyyMMdd by day(), into one newest-first set of days.
 */
final class PartnerApi {
    static void register(ApiServer s) {
        s.on("getChildList", PartnerApi::childList);
        s.on("getChildAgentInfo", PartnerApi::agentPrice);
        s.on("setPrice", PartnerApi::setPrice);
        s.on("newAgent", PartnerApi::newAgent);
        s.on("agentInfo", PartnerApi::agentInfo);
        s.on("partnerInfo", PartnerApi::partnerInfo);
        s.on("agentResultList", PartnerApi::resultList);
        s.on("getChildInfo", r -> ok(rows(r.db.children(r.s("agent")), "agent", "agentName", "phone", "tcode", "joinDate")));
        s.on("getTenantInfo", r -> ok(rows(tenants(r, r.s("agent")), "tenantNum", "tenantName", "phone", "operationDate")));
        s.page("page/agentInfo", PartnerApi::agentPage);
        s.page("page/home", PartnerApi::homePage);
    }

    static JSONArray rows(List<JSONObject> l, String... keys) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(pick(o, keys));
        return a;
    }

    static List<JSONObject> tenants(Req r, String agent) { return BusinessApi.tenants(r, BusinessApi.one(agent)); }

    /** {agent} -> the children, newest first, with this month's deal money and count of their teams in the product. */
    static JSONObject childList(Req r) {
        String month = Store.date(0, "yyyyMM");
        List<JSONObject> kids = r.db.children(r.s("agent"));
        kids.sort((a, b) -> b.optString("joinDate").compareTo(a.optString("joinDate")));
        JSONArray out = new JSONArray();
        for (JSONObject k : kids) {
            double money = 0;
            int deal = 0;
            for (JSONObject d : BusinessApi.owned(r, "deals", BusinessApi.team(r.db, k.optString("agent"))))
                if (d.optString("date").startsWith(month)) { money += Store.num(d.optString("money")); deal++; }
            out.put(Store.put(Store.put(pick(k, "agent", "agentName", "phone", "tcode", "joinDate"), "money", Store.money(money)), "deal", String.valueOf(deal)));
        }
        return ok(out);
    }

    static JSONObject price(JSONObject agent, String type) {
        JSONObject all = agent.optJSONObject("price");
        if (all == null) { all = new JSONObject(); Store.put(agent, "price", all); }
        JSONObject p = all.optJSONObject(type);
        if (p == null) { p = new JSONObject(); Store.put(all, type, p); }
        return p;
    }

    /** {agent} -> name, phone, the product's price map and the agent's terminals of the product. */
    static JSONObject agentPrice(Req r) {
        JSONObject a = r.db.agent(r.s("agent"));
        if (a == null) return fail("代理商不存在");
        JSONObject o = pick(a, "agent", "agentName", "phone", "tcode");
        Store.put(o, "posCount", String.valueOf(BusinessApi.owned(r, "pos", BusinessApi.one(a.optString("agent"))).size()));
        return ok(Store.put(o, "price", price(a, r.type)));
    }

    /** {agent, key: value ...} -> the keys merged into the agent's price map of the product. */
    static JSONObject setPrice(Req r) {
        JSONObject a = r.db.agent(r.s("agent"));
        if (a == null) return fail("代理商不存在");
        JSONObject p = price(a, r.type);
        for (String k : Store.keys(r.data)) if (!k.equals("agent")) Store.put(p, k, r.s(k));
        return ok("变更已受理", p);
    }

    /** {agent} -> the children who joined in the last 30 days, newest first. */
    static JSONObject newAgent(Req r) {
        String since = Store.date(-30, "yyyy-MM-dd HH:mm:ss");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject k : r.db.children(r.s("agent"))) if (k.optString("joinDate").compareTo(since) >= 0) l.add(k);
        l.sort((a, b) -> b.optString("joinDate").compareTo(a.optString("joinDate")));
        return ok(rows(l, "agent", "agentName", "phone", "tcode", "joinDate"));
    }

    /** {agent} -> name, code, phone, and type: the user's proving state (0 none, 1 full, 3 name and ID, 2 refused). */
    static JSONObject agentInfo(Req r) {
        JSONObject a = r.db.agent(r.s("agent"));
        if (a == null) return fail("代理商不存在");
        JSONObject u = r.db.userOfAgent(a.optString("agent"));
        String prove = u == null ? "" : u.optString("proveType");
        String type = prove.equals("1") ? "1" : prove.equals("4") ? "3" : prove.equals("2") ? "2" : "0";
        return ok(Store.put(pick(a, "agent", "agentName", "phone", "tcode"), "type", type));
    }

    /** {agent} -> counts: children, own merchants, all descendants, the team's merchants, activated terminals. */
    static JSONObject partnerInfo(Req r) {
        String agent = r.s("agent");
        int pos = 0;
        for (JSONObject p : BusinessApi.owned(r, "pos", BusinessApi.one(agent))) if (p.optString("status").equals("已使用")) pos++;
        return ok(obj("agent", String.valueOf(r.db.children(agent).size()), "tenant", String.valueOf(tenants(r, agent).size()),
                "totalAgent", String.valueOf(r.db.descendants(agent).size()),
                "totalTenant", String.valueOf(BusinessApi.owned(r, "tenants", BusinessApi.team(r.db, agent)).size()), "pos", String.valueOf(pos)));
    }

    /** {agent} -> one row a day with activity, newest first: the agent's deals, new and total merchants, total children. */
    static JSONObject resultList(Req r) {
        String agent = r.s("agent");
        List<JSONObject> deals = BusinessApi.owned(r, "deals", BusinessApi.one(agent)), tens = tenants(r, agent);
        List<JSONObject> kids = r.db.children(agent);
        TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
        for (JSONObject d : deals) days.add(d.optString("date"));
        for (JSONObject t : tens) days.add(day(t.optString("operationDate")));
        JSONArray out = new JSONArray();
        for (String day : days) {
            double money = 0;
            int count = 0, fresh = 0, online = 0, agents = 0;
            for (JSONObject d : deals) if (d.optString("date").equals(day)) { money += Store.num(d.optString("money")); count++; }
            for (JSONObject t : tens) {
                String op = day(t.optString("operationDate"));
                if (op.equals(day)) fresh++;
                if (op.compareTo(day) <= 0) online++;
            }
            for (JSONObject k : kids) if (day(k.optString("joinDate")).compareTo(day) <= 0) agents++;
            out.put(obj("date", day, "money", Store.money(money), "dealCount", String.valueOf(count), "tenantCount", String.valueOf(fresh),
                    "inWebTenantCount", String.valueOf(online), "agentCount", String.valueOf(agents)));
        }
        return ok(out);
    }

    /** "yyyy-MM-dd HH:mm:ss" -> "yyyyMMdd" */
    static String day(String time) { return time.length() < 10 ? "" : time.substring(0, 10).replace("-", ""); }

    // ---- pages (GET, for the WebView screens; the page calls the app through window.android) ----

    static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static String productName(Store db, JSONObject agent, String type) {
        JSONObject u = db.userOfAgent(agent.optString("agent"));
        JSONArray ps = u == null ? null : u.optJSONArray("products");
        for (int i = 0; ps != null && i < ps.length(); i++)
            if (ps.optJSONObject(i).optString("type").equals(type)) return ps.optJSONObject(i).optString("name");
        return "";
    }

    /** ?agent&type&nType (0 own policy, 1 a partner's) -> the agent's rates of the product, with a call button for a partner. */
    static String agentPage(Store db, Map<String, String> q) {
        JSONObject a = db.agent(q.get("agent"));
        if (a == null) return null;
        StringBuilder b = new StringBuilder("<h3 id=\"name\">" + a.optString("agentName") + "</h3><p id=\"product\">" + productName(db, a, q.get("type")) + "</p><table>");
        JSONObject p = price(a, String.valueOf(q.get("type")));
        for (String k : Store.keys(p)) b.append("<tr><td>").append(k).append("</td><td id=\"").append(k).append("\">").append(p.optString(k)).append("</td></tr>");
        b.append("</table>");
        if ("1".equals(q.get("nType")))
            b.append("<button id=\"call\" onclick=\"android.Call('").append(a.optString("phone")).append("')\">").append(a.optString("phone")).append("</button>");
        return html("0".equals(q.get("nType")) ? "我的政策" : "伙伴政策", b);
    }

    /** ?agent&type -> the agent's product page: terminals, this month's deals, the parent to call, unpaid orders to pay, a refresh. */
    static String homePage(Store db, Map<String, String> q) {
        JSONObject a = db.agent(q.get("agent"));
        if (a == null) return null;
        String type = String.valueOf(q.get("type")), month = Store.date(0, "yyyyMM");
        int pos = 0, deals = 0;
        double money = 0;
        for (JSONObject o : db.where("pos", "agent", a.optString("agent"))) if (o.optString("type").equals(type)) pos++;
        for (JSONObject d : db.where("deals", "agent", a.optString("agent")))
            if (d.optString("type").equals(type) && d.optString("date").startsWith(month)) { money += Store.num(d.optString("money")); deals++; }
        StringBuilder b = new StringBuilder("<h3 id=\"name\">" + a.optString("agentName") + " " + productName(db, a, type) + "</h3>");
        b.append("<p id=\"pos\">机具：").append(pos).append("台</p><p id=\"month\">本月交易：￥").append(Store.money(money)).append("，").append(deals).append("笔</p>");
        JSONObject parent = db.agent(a.optString("parent"));
        if (parent != null)
            b.append("<button id=\"call\" onclick=\"android.Call('").append(parent.optString("phone")).append("')\">联系上级</button>");
        for (JSONObject o : db.where("shopOrders", "buyer", a.optString("agent")))
            if (o.optString("payStatus").equals("待付款"))
                b.append("<p id=\"").append(o.optString("id")).append("\">").append(o.optString("goodsName")).append(" ").append(o.optString("payStatus"))
                        .append(" <button onclick=\"android.sendToAlipay('orderNo=").append(o.optString("id")).append("&money=")
                        .append(o.optString("price")).append("')\">支付</button></p>");
        b.append("<button id=\"fresh\" onclick=\"android.freshView()\">刷新</button>");
        return html(productName(db, a, type), b);
    }
}

// Stand-in for the app's API server (the real one cannot be had): POS terminals (table pos), their
// transfers between an agent and a direct child (table posTransfers), and the product the voucher
// scheme runs on (voucherCount).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class PosApi {
    static void register(ApiServer s) {
        s.on("posCount", PosApi::posCount);
        s.on("myPosList", PosApi::myPosList);
        s.on("getPosRemarks", PosApi::getPosRemarks);
        s.on("savePosRemarks", PosApi::savePosRemarks);
        s.on("toIssuePos", PosApi::snList);
        s.on("toRecyclePos", PosApi::snList);
        s.on("issuePos", r -> transfer(r, "1"));
        s.on("takeBackPos", r -> transfer(r, "2"));
        s.on("myChildAgent", PosApi::myChildAgent);
        s.on("issueList", PosApi::issueList);
    }

    /** The agent's terminals of the request's product, by SN. */
    static List<JSONObject> held(Req r, String agent) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : r.db.where("pos", "agent", agent)) if (p.optString("type").equals(r.type)) l.add(p);
        l.sort((a, b) -> a.optString("sn").compareTo(b.optString("sn")));
        return l;
    }

    /** {agent} -> [{status, count}] per terminal status. */
    static JSONObject posCount(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject p : held(r, r.s("agent"))) counts.merge(p.optString("status"), 1, Integer::sum);
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) a.put(obj("status", e.getKey(), "count", e.getValue()));
        return ok(a);
    }

    /** {agent, status "0" all / "1" activated / "2" not activated} -> [{sn, tenantName, standStage, status}]. */
    static JSONObject myPosList(Req r) {
        String want = r.s("status");
        JSONArray a = new JSONArray();
        for (JSONObject p : held(r, r.s("agent"))) {
            boolean unused = p.optString("status").equals("未使用");
            if (want.equals("1") && unused || want.equals("2") && !unused) continue;
            JSONObject t = r.db.find("tenants", "tenantNum", p.optString("tenantNum"));
            a.put(obj("sn", p.optString("sn"), "tenantName", t == null ? "" : t.optString("tenantName"),
                    "standStage", p.optString("standStage"), "status", p.optString("status")));
        }
        return ok(a);
    }

    /** {sn} -> {name, phone, remarks} */
    static JSONObject getPosRemarks(Req r) {
        JSONObject p = r.db.find("pos", "sn", r.s("sn"));
        if (p == null) return fail("机具不存在");
        return ok(Store.pick(p.optJSONObject("remarks"), "name", "phone", "remarks"));
    }

    /** {sn, name, phone, remarks} stores the terminal's remarks. */
    static JSONObject savePosRemarks(Req r) {
        JSONObject p = r.db.find("pos", "sn", r.s("sn"));
        if (p == null) return fail("机具不存在");
        Store.put(p, "remarks", obj("name", r.s("name"), "phone", r.s("phone"), "remarks", r.s("remarks")));
        return ok("保存成功", "");
    }

    /** {agent, start, end} -> SNs (strings) of the agent's not activated terminals, start <= sn <= end where given. */
    static JSONObject snList(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject p : held(r, r.s("agent"))) {
            String sn = p.optString("sn");
            if (!p.optString("status").equals("未使用") || !r.s("start").isEmpty() && sn.compareTo(r.s("start")) < 0
                    || !r.s("end").isEmpty() && sn.compareTo(r.s("end")) > 0) continue;
            a.put(sn);
        }
        return ok(a);
    }

    /** {agent, child, pos "SN1,SN2"}: type "1" moves the agent's terminals to its direct child, "2" the
     *  child's back to the agent; stores and returns the transfer record. */
    static JSONObject transfer(Req r, String type) {
        JSONObject parent = r.db.agent(r.s("agent")), child = r.db.agent(r.s("child"));
        if (parent == null || child == null || !child.optString("parent").equals(parent.optString("agent")))
            return fail("请选择您的直属伙伴");
        String from = type.equals("1") ? r.s("agent") : r.s("child"), to = type.equals("1") ? r.s("child") : r.s("agent");
        List<JSONObject> moved = new ArrayList<>();
        for (String sn : r.s("pos").split(",")) {
            JSONObject p = r.db.find("pos", "sn", sn.trim());
            if (p == null || !p.optString("agent").equals(from) || !p.optString("type").equals(r.type)
                    || !p.optString("status").equals("未使用"))
                return fail("机具" + sn + "不可" + (type.equals("1") ? "调拨" : "回拨"));
            moved.add(p);
        }
        for (JSONObject p : moved) Store.put(p, "agent", to);
        JSONObject rec = r.db.add("posTransfers", obj("id", r.db.nextId("posTransfers", "id", "P", 4), "type", type,
                "productType", r.type, "parent", parent.optString("agent"), "name", parent.optString("agentName"),
                "child", child.optString("agent"), "childName", child.optString("agentName"),
                "date", Store.date(0, "yyyy-MM-dd HH:mm:ss"), "count", moved.size(), "pos", r.s("pos")));
        return ok(type.equals("1") ? "调拨成功" : "回拨成功", record(rec));
    }

    static JSONObject record(JSONObject t) {
        return Store.pick(t, "type", "name", "childName", "date", "count", "pos");
    }

    /** {agent} -> the direct children having the request's product: [{agent, agentName, tcode, phone}]. */
    static JSONObject myChildAgent(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject c : r.db.children(r.s("agent"))) {
            JSONObject u = r.db.userOfAgent(c.optString("agent"));
            JSONArray products = u == null ? null : u.optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++)
                if (products.optJSONObject(i).optString("type").equals(r.type)) {
                    a.put(Store.pick(c, "agent", "agentName", "tcode", "phone"));
                    break;
                }
        }
        return ok(a);
    }

    /** {agent, type "1" issue / "2" take-back, t "1" agent is the child / "2" the parent, start, end yyyy-MM-dd}
     *  -> transfer records of the request's product in the range, newest first. */
    static JSONObject issueList(Req r) {
        List<JSONObject> l = new ArrayList<>();
        String role = r.s("t").equals("1") ? "child" : "parent";
        for (JSONObject t : r.db.where("posTransfers", role, r.s("agent"))) {
            String day = t.optString("date").substring(0, 10);
            if (t.optString("type").equals(r.s("type")) && t.optString("productType").equals(r.type)
                    && day.compareTo(r.s("start")) >= 0 && day.compareTo(r.s("end")) <= 0) l.add(t);
        }
        l.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray a = new JSONArray();
        for (JSONObject t : l) a.put(record(t));
        return ok(a);
    }
}

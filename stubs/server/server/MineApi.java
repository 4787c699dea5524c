// Stand-in for the app's API server (the real one cannot be had): the Mine tab's methods (messages,
// the invitation, the avatar upload).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class MineApi {
    static void register(ApiServer s) {
        s.on("noticelimitlist", MineApi::noticelimitlist);
        s.on("updatenoticestatus", MineApi::updatenoticestatus);
        s.on("updateAllNoticeStatus", MineApi::updateAllNoticeStatus);
        s.on("promoteInfo", MineApi::promoteInfo);
    }

    /** {"phone","parent_id"} -> {result: the phone's messages of that list, newest first}. */
    static JSONObject noticelimitlist(Req r) {
        List<JSONObject> rows = messages(r, r.s("phone"));
        rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray list = new JSONArray();
        for (JSONObject m : rows) list.put(Store.pick(m, "id", "title", "message", "createTime", "status", "parent_id"));
        return ok(obj("result", list));
    }

    /** {"id"}: the message becomes read. */
    static JSONObject updatenoticestatus(Req r) {
        JSONObject m = r.db.find("messages", "id", r.s("id"));
        if (m == null) return fail("消息不存在");
        Store.put(m, "status", "1");
        return ok("已读", "");
    }

    /** {"agent" (the login phone),"parent_id"}: every message of that list becomes read. */
    static JSONObject updateAllNoticeStatus(Req r) {
        for (JSONObject m : messages(r, r.s("agent"))) Store.put(m, "status", "1");
        return ok("已全部标为已读", "");
    }

    /** {"agent"} -> the agent's name, referral code and invitation link. */
    static JSONObject promoteInfo(Req r) {
        JSONObject a = r.db.agent(r.s("agent"));
        if (a == null) return fail("代理商不存在");
        return ok(obj("agent", a.optString("agent"), "agentName", a.optString("agentName"), "tcode", a.optString("tcode"),
                "url", "http://share.example/page?tcode=" + a.optString("tcode")));
    }

    private static List<JSONObject> messages(Req r, String phone) {
        List<JSONObject> rows = r.db.where("messages", "phone", phone);
        rows.removeIf(m -> !m.optString("parent_id").equals(r.s("parent_id")));
        return rows;
    }
}

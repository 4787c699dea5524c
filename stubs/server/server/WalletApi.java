// Stand-in for the app's API server (the real one cannot be had): wallet, income and withdrawal.
// The wallet/* paths take flat bodies {productType, agent, ...}; the income methods come through
// app/entrance. Everything is computed from the "awards", "withdrawals" and "withdrawRules" tables:
// an award type's withdrawable amount is its awards less its withdrawals.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.money;
import static server.Store.num;
import static server.Store.obj;

/**
 * Answers the wallet and income requests from the "awards", "withdrawals", "withdrawRules",
 * "deals", "agents" and "pos" tables: register binds each path to a handler, and each handler
 * filters rows by the request's agent, product type (r.type), award type and an inclusive yyyyMMdd
 * date range, then sorts them newest first by comparing date strings. What is left of an award
 * type is its summed award rows minus its summed withdrawal rows. pay appends a withdrawal row
 * only after checks on real-name status, whether the rule is enabled, the amount format, the
 * minimum and the remaining balance, so every later remain, walletSum or payAuth call sees a lower
 * figure. Paging is 1-based and gives an empty list past the end.
 */
final class WalletApi {
    static final String[] TYPES = {"activeStand", "teamAward", "depositAward", "allotProfits", "voucher", "promoteAward", "terminalPos", "activityAward"};
    // wallet/<path> of InComeActivity's nType 1..8, in TYPES order
    static final String[] INFO = {"activeStandInfo", "teamAwardInfo", "depositAwardInfo", "allotProfitsInfo", "voucherAwardInfo", "promoteAwardInfo", "terminalPosInfo", "activityAwardInfo"};

    static void register(ApiServer s) {
        s.on("wallet/walletSum", WalletApi::walletSum);
        s.on("wallet/walletMonthSum", WalletApi::monthSum);
        s.on("wallet/walletMonthInfo", WalletApi::monthInfo);
        for (int i = 0; i < INFO.length; i++) {
            final String type = TYPES[i], key = INFO[i];
            s.on("wallet/" + key, r -> typeInfo(r, type, key));
        }
        s.on("wallet/allotProfitsInfoExtend", r -> {
            JSONObject a = r.db.find("awards", "id", r.s("id"));
            return a == null ? fail("记录不存在") : ok(Store.pick(a, "awardAgentStep", "awardAgentPeriod"));
        });
        s.on("wallet/appPayAuth", WalletApi::payAuth);
        s.on("wallet/appPay", WalletApi::pay);
        s.on("wallet/walletWithdrawal", WalletApi::withdrawalList);
        s.on("getPaidListInfo", WalletApi::paidList);
        s.on("returnMoneyInfo", r -> ok(array(awards(r, "activeStand", r.s("startDate"), r.s("endDate")))));
        s.on("dealMoneyInfo", r -> ok(array(awards(r, "allotProfits", r.s("startDate"), r.s("endDate")))));
        s.on("teamRewardsMoneyInfo", WalletApi::teamRewards);
        s.on("voucherMoneyCountInfo", WalletApi::richMoney);
        s.on("myAccountAnalysis", WalletApi::analysis);
    }

    // ---- data ----

    /** yyyyMMdd of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "yyyyMMdd". */
    static String day(String s) {
        s = s.replace("-", "");
        return s.length() >= 8 ? s.substring(0, 8) : s;
    }

    static boolean inRange(String date, String from, String to) {
        String d = day(date);
        return (from.isEmpty() || d.compareTo(day(from)) >= 0) && (to.isEmpty() || d.compareTo(day(to)) <= 0);
    }

    /** Rows of the agent and product in the request, of one award type ("" = all), in the date range, newest first. */
    static List<JSONObject> rows(Req r, String table, String dateKey, String awardType, String from, String to) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : r.db.where(table, "agent", r.s("agent")))
            if (a.optString("type").equals(r.type) && (awardType.isEmpty() || a.optString("awardType").equals(awardType))
                    && inRange(a.optString(dateKey), from, to))
                l.add(a);
        l.sort(Comparator.comparing((JSONObject a) -> a.optString(dateKey)).reversed());
        return l;
    }

    static List<JSONObject> awards(Req r, String awardType, String from, String to) {
        return rows(r, "awards", "awardDateTime", awardType, from, to);
    }

    static double sum(List<JSONObject> l) {
        double v = 0;
        for (JSONObject a : l) v += num(a.optString("sumMoney"));
        return v;
    }

    /** What is left to withdraw of an award type. */
    static double remain(Req r, String awardType) {
        return sum(awards(r, awardType, "", "")) - sum(rows(r, "withdrawals", "date", awardType, "", ""));
    }

    static JSONObject rule(Req r, String awardType) {
        return r.db.find("withdrawRules", "awardType", awardType);
    }

    static JSONArray array(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }


    /** The rows of page `page` (1-based) of `limit`; an empty list past the end. */
    static List<JSONObject> page(List<JSONObject> l, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + limit));
    }

    // ---- wallet/* ----

    static JSONObject walletSum(Req r) {
        JSONObject remain = new JSONObject(), cash = new JSONObject();
        Map<String, Double> left = new LinkedHashMap<>();
        for (String t : TYPES) {
            left.put(t, remain(r, t));
            Store.put(remain, t + "Allot", money(left.get(t)));
            JSONObject rule = rule(r, t);
            Store.put(cash, t, rule == null ? "0" : rule.optString("enabled"));
        }
        double total = sum(awards(r, "", "", ""));
        return ok(obj("totalSum", money(total),
                "remainSum", money(total - sum(rows(r, "withdrawals", "date", "", "", ""))),
                "activeStandRemain", money(left.get("activeStand") + left.get("teamAward") + left.get("depositAward")),
                "allotProfitsRemain", money(left.get("allotProfits")),
                "addValueRemain", money(left.get("voucher") + left.get("promoteAward") + left.get("terminalPos")),
                "activityAwardRemain", money(left.get("activityAward")),
                "awardInfoRemain", remain, "cashBolInfo", cash));
    }

    /** {startMonth, endMonth} "yyyy-MM": each month with income, newest first. */
    static JSONObject monthSum(Req r) {
        List<JSONObject> l = awards(r, "", "", "");
        Map<String, Double> months = new LinkedHashMap<>();
        int count = 0;
        double total = 0;
        for (JSONObject a : l) {
            String m = a.optString("awardDateTime").substring(0, 7);
            if (m.compareTo(r.s("startMonth")) < 0 || m.compareTo(r.s("endMonth")) > 0) continue;
            months.merge(m, num(a.optString("sumMoney")), Double::sum);
            count++;
            total += num(a.optString("sumMoney"));
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Double> e : months.entrySet()) rows.put(obj("nowMonth", e.getKey(), "sumMoney", money(e.getValue())));
        return ok(obj("totalCount", count, "totalSum", money(total), "awardMonthListInfo", rows));
    }

    /** {month} "yyyy-MM": the month's income per award kind. */
    static JSONObject monthInfo(Req r) {
        Map<String, Double> kinds = new LinkedHashMap<>();
        double total = 0;
        for (JSONObject a : awards(r, "", "", "")) {
            if (!a.optString("awardDateTime").startsWith(r.s("month"))) continue;
            kinds.merge(a.optString("awardName"), num(a.optString("sumMoney")), Double::sum);
            total += num(a.optString("sumMoney"));
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Double> e : kinds.entrySet()) rows.put(obj("awardName", e.getKey(), "sumMoney", money(e.getValue())));
        return ok(obj("totalSum", money(total), "monthListInfo", rows));
    }

    /** {startDate, endDate[, page, limit]}: one award type's records; unpaged requests get it all as one page. */
    static JSONObject typeInfo(Req r, String awardType, String key) {
        List<JSONObject> l = awards(r, awardType, r.s("startDate"), r.s("endDate"));
        int limit = r.i("limit", 0);
        List<JSONObject> shown = r.s("page").isEmpty() || limit <= 0 ? l : page(l, r.i("page", 1), limit);
        int pages = r.s("page").isEmpty() || limit <= 0 ? 1 : (l.size() + limit - 1) / limit;
        return ok(obj("totalCount", l.size(), "totalSum", money(sum(l)), "totalPage", pages, key, array(shown)));
    }

    /** {phone, queryType}: what the agent may withdraw of the type, the card and the fee rule. */
    static JSONObject payAuth(Req r) {
        JSONObject prove = r.db.prove(r.s("phone")), rule = rule(r, r.s("queryType"));
        if (prove == null || !prove.optString("type").equals("1")) return fail("未实名认证");
        if (rule == null) return fail("未知的奖励类型");
        return ok(obj("ableMoney", money(remain(r, r.s("queryType"))), "bankId", prove.optString("bankId"),
                "bankName", prove.optString("bankName"), "cardName", prove.optString("cardName"),
                "paidAppAuthRtnInfo", Store.pick(rule, "awardFee", "cashMoney", "lowMoney", "cashType")));
    }

    /** {loginPhone, queryType, money}: stores the withdrawal, which lowers what is left of the type. */
    static JSONObject pay(Req r) {
        String type = r.s("queryType");
        JSONObject prove = r.db.prove(r.s("loginPhone")), rule = rule(r, type);
        if (prove == null || !prove.optString("type").equals("1")) return fail("未实名认证");
        if (rule == null || !rule.optString("enabled").equals("1")) return fail("该奖励暂时关闭提现");
        if (!r.s("money").matches("\\d+(\\.\\d{1,2})?")) return fail("提现金额格式错误");
        double m = num(r.s("money")), fee = m * num(rule.optString("awardFee")) / 100 + num(rule.optString("cashMoney"));
        if (m < num(rule.optString("lowMoney"))) return fail("最低提现金额不能小于" + rule.optString("lowMoney") + "元");
        if (m > remain(r, type) + 0.001) return fail("提现金额不可大于可提余额");
        JSONObject product = r.db.find("productTypes", "type", r.type);
        r.db.add("withdrawals", obj("id", r.db.nextId("withdrawals", "id", "W", 4), "agent", r.s("agent"), "type", r.type,
                "awardType", type, "awardName", rule.optString("awardName") + "提现", "sumMoney", money(m), "awardFee", money(fee),
                "money", money(m - fee), "bankId", prove.optString("bankId"), "bankName", prove.optString("bankName"),
                "companyName", product == null ? "" : product.optString("name"),
                "dealType", type.equals("allotProfits") ? "1" : type.equals("activeStand") ? "2" : "3",
                "date", Store.date(0, "yyyy-MM-dd HH:mm:ss")));
        return ok("提现申请已提交", "");
    }

    /** {startDate, endDate, queryTypes "all" | "a;b"}: the withdrawals (bills) of those kinds. */
    static JSONObject withdrawalList(Req r) {
        List<String> kinds = Arrays.asList(r.s("queryTypes").split(";"));
        JSONArray rows = new JSONArray();
        double total = 0;
        for (JSONObject w : rows(r, "withdrawals", "date", "", r.s("startDate"), r.s("endDate"))) {
            if (!kinds.contains("all") && !kinds.contains(w.optString("awardType"))) continue;
            rows.put(obj("awardDateTime", w.optString("date"), "awardFee", w.optString("awardFee"), "sumMoney", w.optString("sumMoney"),
                    "awardName", w.optString("awardName"), "awardBank", w.optString("bankId")));
            total += num(w.optString("sumMoney"));
        }
        return ok(obj("totalCount", rows.length(), "totalSum", money(total), "withdrawalInfo", rows));
    }

    // ---- app/entrance methods ----

    /** {agent, start, end, limit, page}: withdrawal records, one page. */
    static JSONObject paidList(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject w : page(rows(r, "withdrawals", "date", "", r.s("start"), r.s("end")), r.i("page", 1), r.i("limit", 10)))
            list.put(obj("companyName", w.optString("companyName"), "zfb", w.optString("bankId"), "dealType", w.optString("dealType"),
                    "bill", w.optString("sumMoney"), "account", w.optString("money"), "date", w.optString("date")));
        return ok(obj("list", list));
    }

    /** Team service fees: the service-fee awards that come from partners. */
    static JSONObject teamRewards(Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : awards(r, "allotProfits", "", ""))
            if (a.optString("awardSourceType").equals("1")) l.add(a);
        return ok(array(page(l, r.i("page", 1), r.i("limit", 10000))));
    }

    static String kind(String type) {
        return type.equals("award") ? "promoteAward" : type.equals("posAward") ? "terminalPos" : type.equals("jhjl") ? "activeStand" : type;
    }

    /** {type voucher|award|posAward, dateStart, dateEnd}: the awards with the partner they come from. */
    static JSONObject richMoney(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject a : awards(r, kind(r.s("type")), r.s("dateStart"), r.s("dateEnd"))) {
            JSONObject partner = r.db.find("agents", "agentName", a.optString("awardSource"));
            String id = partner == null ? "" : partner.optString("agent");
            int pos = 0, act = 0;
            for (JSONObject p : r.db.where("pos", "agent", id)) {
                pos++;
                if (p.optString("status").equals("已使用")) act++;
            }
            list.put(obj("activateDate", a.optString("awardDateTime"), "money", a.optString("sumMoney"), "billStatus", a.optString("payType"),
                    "agentName", a.optString("awardSource"), "TcCode", partner == null ? "" : partner.optString("tcode"),
                    "posNum", pos, "actPosNum", act));
        }
        return ok(obj("list", list));
    }

    /** {startTime, endTime, accType "[\"jhjl\"]"}: count and sum of that income (yjfx: of the deals). */
    static JSONObject analysis(Req r) throws Exception {
        String acc = new JSONArray(r.s("accType").isEmpty() ? "[]" : r.s("accType")).optString(0);
        int count = 0;
        double total = 0;
        if (acc.equals("yjfx")) {
            for (JSONObject d : r.db.where("deals", "agent", r.s("agent")))
                if (d.optString("type").equals(r.type) && inRange(d.optString("date"), r.s("startTime"), r.s("endTime"))) {
                    count++;
                    total += num(d.optString("money"));
                }
        } else {
            List<JSONObject> l = awards(r, kind(acc), r.s("startTime"), r.s("endTime"));
            count = l.size();
            total = sum(l);
        }
        return ok(obj("orderCount", count, "orderSum", money(total)));
    }
}

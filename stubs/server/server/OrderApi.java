// Stand-in for the app's API server (the real one cannot be had): the shop (goods, cart, buyer
// orders, payment), the seller's order lists, the audit of offline payments and the shipping of
// terminals for shop and exchange orders. Payment is a billing service: its stand-in answers unpaid.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static server.ApiServer.fail;
import static server.ApiServer.ok;

/**
 * Maps the shop, seller-order and shipping routes to handlers that read and change tables of the
 * Store held by each Req: goods, carts, shopOrders, exchangeOrders, pos and files. A shop order's
 * payStatus moves from 待付款 to 待审核 when offlinePay records an uploaded proof, then audit turns it
 * into 待发货 or 审核不通过, ship turns it into 已发货, and confirm turns it into 已收货. delete and offlinePay
 * accept only 待付款 or 审核不通过, and ship moves each listed terminal from the seller to the order's
 * buyer.
 */
final class OrderApi {
    static void register(ApiServer s) {
        s.on("goodsList", OrderApi::goods);
        s.on("goods/addShop", OrderApi::addCart);
        s.on("goods/deleteShop", OrderApi::delCart);
        s.on("getOrderNo", OrderApi::orderNo);
        s.on("saveOrder", OrderApi::save);
        s.on("pay/pay", r -> fail("支付未完成，订单未支付"));
        s.on("alipay", OrderApi::alipay);
        s.on("offlinePay", OrderApi::offlinePay);
        s.on("orderList", OrderApi::list);
        s.on("deleteOrder", OrderApi::delete);
        s.on("confirm", OrderApi::confirm);
        s.on("sendReminder", OrderApi::remind);
        s.on("findShopOrder", r -> sellerOrders(r, "shopOrders", "orderTime", "payStatus"));
        s.on("findExchangeInfo", r -> sellerOrders(r, "exchangeOrders", "date", "status"));
        s.on("getPayImage", OrderApi::payImage);
        s.on("auditOrder", OrderApi::audit);
        s.on("getFCPosList", OrderApi::posList);
        s.on("saveShopOrder", OrderApi::ship);
    }

    /** {} -> the goods of the product line [{no,name,pprice,unit,type}]. */
    static JSONObject goods(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject g : r.db.where("goods", "type", r.type)) out.put(g);
        return ok(out);
    }

    /** Flat {"phone","goodsno","num","type" (unit),"count"}: sets the cart line. */
    static JSONObject addCart(Req r) {
        if (r.db.find("goods", "no", r.s("goodsno")) == null) return fail("商品不存在");
        JSONObject c = cartLine(r);
        if (c == null) c = r.db.add("carts", Store.obj("phone", r.s("phone"), "goodsno", r.s("goodsno")));
        Store.put(c, "num", r.s("num"));
        Store.put(c, "count", r.s("count"));
        return ok("已加入购物车", Store.pick(c, "goodsno", "num", "count"));
    }

    static JSONObject delCart(Req r) {
        JSONObject c = cartLine(r);
        if (c != null) r.db.remove("carts", c);
        return ok("已移出购物车", "");
    }

    static JSONObject cartLine(Req r) {
        for (JSONObject c : r.db.where("carts", "phone", r.s("phone"))) if (c.optString("goodsno").equals(r.s("goodsno"))) return c;
        return null;
    }

    static JSONObject orderNo(Req r) { return ok(r.db.nextId("shopOrders", "id", "O", 4)); }

    static JSONObject buyer(Req r) {
        JSONObject u = r.db.user(r.s("phone"));
        return u == null ? null : r.db.agent(u.optString("agent"));
    }

    static JSONObject mine(Req r, String no) {
        JSONObject o = r.db.find("shopOrders", "id", no), b = buyer(r);
        return o == null || (b != null && !o.optString("buyer").equals(b.optString("agent"))) ? null : o;
    }

    static void setAddress(Req r, JSONObject o, JSONObject a) {
        Store.put(o, "addressno", a.optString("id"));
        Store.put(o, "addressname", a.optString("name"));
        Store.put(o, "addressphone", a.optString("phone"));
        Store.put(o, "address", a.optString("area") + a.optString("address"));
    }

    /**
     * {"no","phone","sendType" ("0" delivery, "1" store),"addressno","wareId","goods":[{goodsno,num}]} creates the
     * order (money from the goods' prices; the cart is emptied). An existing no only takes the new addressno, until shipped.
     */
    static JSONObject save(Req r) {
        JSONObject b = buyer(r), old = r.db.find("shopOrders", "id", r.s("no"));
        if (b == null) return fail("用户不存在");
        JSONObject a = r.db.find("addresses", "id", r.s("addressno"));
        if (old != null) {
            if (mine(r, r.s("no")) == null) return fail("订单不存在");
            String st = old.optString("payStatus");
            if (st.equals("已发货") || st.equals("已收货") || st.equals("已取消")) return fail("订单已发货，不能修改地址");
            if (a == null) return fail("收货地址不存在");
            setAddress(r, old, a);
            return ok("修改成功", old.optString("id"));
        }
        JSONArray lines = r.data.optJSONArray("goods");
        if (lines == null || lines.length() == 0) return fail("购物车为空");
        StringBuilder names = new StringBuilder();
        int num = 0;
        double money = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.optJSONObject(i), g = r.db.find("goods", "no", l.optString("goodsno"));
            int n = (int) Store.num(l.optString("num"));
            if (g == null || n <= 0) return fail("商品有误");
            names.append(names.length() == 0 ? "" : "，").append(g.optString("name")).append("×").append(n);
            num += n;
            money += n * Store.num(g.optString("pprice"));
        }
        JSONObject o = Store.obj("id", r.s("no"), "buyer", b.optString("agent"), "agentName", b.optString("agentName"),
                "phone", r.s("phone"), "goodsName", names.toString(), "price", Store.money(money), "num", String.valueOf(num),
                "orderTime", VoucherApi.now(), "payType", "", "payStatus", "待付款", "payImage", "", "pos", "", "sendType", r.s("sendType"));
        if (r.s("sendType").equals("1")) {
            JSONObject w = r.db.find("warehouses", "wareId", r.s("wareId"));
            if (w == null) return fail("请选择自提门店");
            Store.put(o, "agentNum", w.optString("agentNum"));
            for (String k : new String[]{"wareId", "wareName", "wareAddress", "warePhone", "businessHours"}) Store.put(o, k, w.optString(k));
        } else {
            if (a == null) return fail("请选择收货地址");
            Store.put(o, "agentNum", b.optString("parent").isEmpty() ? b.optString("agent") : b.optString("parent"));
            setAddress(r, o, a);
        }
        r.db.add("shopOrders", o);
        for (JSONObject c : r.db.where("carts", "phone", r.s("phone"))) r.db.remove("carts", c);
        return ok("下单成功", o.optString("id"));
    }

    static JSONObject alipay(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("orderNo"));
        if (o == null || !o.optString("payStatus").equals("待付款")) return fail("订单不可支付");
        // Alipay's app payment takes an order string signed by the merchant, with fields such as
        // app_id and sign; this stub hands back only the order id and amount, unsigned.
        String sign = "out_trade_no=" + o.optString("id") + "&total_amount=" + o.optString("price");   // the order string Alipay is given
        return ok(Store.obj("orderNo", o.optString("id"), "money", o.optString("price"), "paySign", sign));
    }

    /** {"orderNo","payImage" (uploaded URL)}: the order waits for the seller's audit. */
    static JSONObject offlinePay(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("orderNo"));
        if (o == null) return fail("订单不存在");
        if (!o.optString("payStatus").equals("待付款") && !o.optString("payStatus").equals("审核不通过")) return fail("订单不可支付");
        String img = r.s("payImage");
        if (!r.db.files.containsKey(img.substring(img.lastIndexOf('/') + 1))) return fail("支付凭证未上传");
        Store.put(o, "payImage", img.substring(img.lastIndexOf('/') + 1));
        Store.put(o, "payType", "4");
        Store.put(o, "payStatus", "待审核");
        return ok("已提交，等待审核", "");
    }

    /** {"phone","page","limit"} -> {totalCount, list} of the buyer's orders, newest first. */
    static JSONObject list(Req r) {
        JSONObject b = buyer(r);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : r.db.where("shopOrders", "buyer", b == null ? "" : b.optString("agent"))) all.add(0, o);
        int limit = r.i("limit", 10), from = (r.i("page", 1) - 1) * limit;
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + limit; i++) {
            JSONObject o = all.get(i);
            JSONObject row = Store.pick(o, "sendType", "addressno", "addressname", "addressphone", "address",
                    "wareName", "wareAddress", "warePhone", "businessHours", "pos");
            Store.put(row, "no", o.optString("id"));
            Store.put(row, "paystatus", o.optString("payStatus"));
            Store.put(row, "paytype", o.optString("payType"));
            Store.put(row, "goods", o.optString("goodsName"));
            Store.put(row, "money", o.optString("price"));
            Store.put(row, "createtime", o.optString("orderTime"));
            out.put(row);
        }
        return ok(Store.obj("totalCount", String.valueOf(all.size()), "list", out));
    }

    static JSONObject delete(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("no"));
        if (o == null) return fail("订单不存在");
        if (!o.optString("payStatus").equals("待付款") && !o.optString("payStatus").equals("审核不通过")) return fail("订单已支付，不能删除");
        r.db.remove("shopOrders", o);
        return ok("删除成功", "");
    }

    static JSONObject confirm(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("no"));
        if (o == null || !o.optString("payStatus").equals("已发货")) return fail("订单尚未发货");
        Store.put(o, "payStatus", "已收货");
        return ok("确认收货成功", "");
    }

    static JSONObject remind(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("no"));
        if (o == null || !o.optString("payStatus").equals("待发货")) return fail("订单不是待发货状态");
        Store.put(o, "reminders", String.valueOf((int) Store.num(o.optString("reminders")) + 1));
        return ok("已提醒卖家发货", "");
    }

    /** {"agentNum","startDate","endDate" (yyyy-MM-dd),"status" ("[..]" labels, "[]" = all)} -> the seller's orders. */
    static JSONObject sellerOrders(Req r, String table, String dateKey, String statusKey) throws Exception {
        String st = r.s("status");
        JSONArray wanted = st.isEmpty() ? new JSONArray() : new JSONArray(st);
        JSONArray out = new JSONArray();
        for (JSONObject o : r.db.where(table, "agentNum", r.s("agentNum"))) {
            String day = o.optString(dateKey).length() >= 10 ? o.optString(dateKey).substring(0, 10) : "";
            if (day.compareTo(r.s("startDate")) < 0 || day.compareTo(r.s("endDate")) > 0) continue;
            boolean hit = wanted.length() == 0;
            for (int i = 0; i < wanted.length(); i++) hit |= wanted.optString(i).equals(o.optString(statusKey));
            if (!hit) continue;
            out.put(o);
        }
        return ok(out);
    }

    static JSONObject payImage(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("orderNo"));
        if (o == null || o.optString("payImage").isEmpty()) return fail("暂无支付凭证");
        return ok(r.db.fileUrl(o.optString("payImage")));
    }

    /** {"orderNo","status" ("1" pass -> 待发货, "0" refuse -> 审核不通过)}. */
    static JSONObject audit(Req r) {
        JSONObject o = r.db.find("shopOrders", "id", r.s("orderNo"));
        if (o == null || !o.optString("payStatus").equals("待审核")) return fail("订单不是待审核状态");
        Store.put(o, "payStatus", r.s("status").equals("1") ? "待发货" : "审核不通过");
        return ok("审核完成", new JSONArray());
    }

    static List<JSONObject> stock(Req r, String agent, String start, String end) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : r.db.where("pos", "agent", agent)) {
            String sn = p.optString("sn");
            if (p.optString("type").equals(r.type) && p.optString("status").equals("未使用")
                    && sn.compareTo(start) >= 0 && sn.compareTo(end) <= 0) l.add(p);
        }
        return l;
    }

    /** {"agent","startCode","endCode"} -> top-level "list": the agent's unused terminals in that SN range. */
    static JSONObject posList(Req r) {
        JSONArray sns = new JSONArray();
        for (JSONObject p : stock(r, r.s("agent"), r.s("startCode"), r.s("endCode"))) sns.put(p.optString("sn"));
        if (sns.length() == 0) return fail("该号段内没有可发货的机具");
        return Store.put(ok(""), "list", sns);
    }

    /** {"id","pos" (comma list),"num","type" ("1" shop order, "2" exchange)}: the terminals go to the buyer, the order is shipped. */
    static JSONObject ship(Req r) {
        boolean shop = r.s("type").equals("1");
        JSONObject o = r.db.find(shop ? "shopOrders" : "exchangeOrders", "id", r.s("id"));
        String statusKey = shop ? "payStatus" : "status";
        if (o == null || !o.optString(statusKey).equals("待发货")) return fail("订单不是待发货状态");
        String need = o.optString(shop ? "num" : "count");
        String[] sns = r.s("pos").split(",");
        if (!need.equals(String.valueOf(sns.length))) return fail("发货数量与订单数量不符（" + need + "台）");
        List<JSONObject> pos = new ArrayList<>();
        for (String sn : sns) {
            JSONObject p = r.db.find("pos", "sn", sn);
            if (p == null || !p.optString("agent").equals(o.optString("agentNum")) || !p.optString("status").equals("未使用"))
                return fail("机具" + sn + "不可发货");
            pos.add(p);
        }
        for (JSONObject p : pos) Store.put(p, "agent", o.optString("buyer"));
        Store.put(o, "pos", r.s("pos"));
        Store.put(o, statusKey, "已发货");
        return ok("发货成功", "");
    }
}

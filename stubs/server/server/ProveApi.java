// Stand-in for the app's API server (the real one cannot be had): real-name proving and the bank card.
// The prove record (table "proves") is keyed by phone; a bank code is made for the reserved phone,
// printed on the log and kept under a ref until proveAuto/proveAutoBank uses it. Photos are stored
// and served as they are; no text is read from them.
package server;

import org.json.JSONObject;

import java.util.Random;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.Store.obj;

final class ProveApi {
    static final String[] FIELDS = {"phone", "cardName", "cardId", "bankId", "bankName", "bankPhone", "bankAddress",
            "cardFront", "cardBack", "cardHand", "bankFront", "type", "msg", "updateDate"};
    static final String[] BANK = {"bankId", "bankName", "bankPhone", "bankAddress", "bankFront"};
    static final String ID = "\\d{15}|\\d{17}[\\dXx]";

    static void register(ApiServer s) {
        s.on("proveInfo", ProveApi::proveInfo);
        s.on("uploadImage", ProveApi::uploadImage);
        s.on("sendBankCode", ProveApi::sendBankCode);
        s.on("proveAuto", ProveApi::proveAuto);
        s.on("proveAutoBank", ProveApi::proveAutoBank);
        s.on("proveIdCode", ProveApi::proveIdCode);
    }

    /** {"phone"} -> the record with photo URLs (empty fields when the phone has none). */
    static JSONObject proveInfo(Req r) {
        JSONObject p = r.db.prove(r.s("phone")), o = Store.pick(p == null ? obj("phone", r.s("phone")) : p, FIELDS);
        for (String k : new String[]{"cardFront", "cardBack", "cardHand", "bankFront"}) Store.put(o, k, r.db.fileUrl(o.optString(k)));
        return ok(o);
    }

    /** multipart {phone, type (1..4 proving photos, 5 payment picture, 6 avatar), file} -> {path, name "", card ""}; the avatar becomes the user's headImage. */
    static JSONObject uploadImage(Req r) {
        Req.Upload f = r.uploads.get("file");
        JSONObject u = r.db.user(r.s("phone"));
        if (f == null || f.bytes.length == 0 || u == null) return fail("上传失败");
        String name = "upload_" + r.s("phone") + "_" + r.s("type") + "_" + System.nanoTime() + ".jpg";
        String path = r.db.saveFile(name, f.bytes);
        if (r.s("type").equals("6")) Store.put(u, "headImage", name);
        return ok("上传成功", obj("path", path, "name", "", "card", ""));
    }

    /** The record's fields -> {ref}; the code goes to bankPhone (the log). */
    static JSONObject sendBankCode(Req r) {
        if (!r.s("cardId").matches(ID)) return fail("身份证号码格式错误");
        if (!r.s("bankId").matches("\\d{12,19}")) return fail("银行卡号格式错误");
        if (!r.s("bankPhone").matches("1\\d{10}")) return fail("预留手机号格式错误");
        String ref = "R" + System.currentTimeMillis(), code = String.format("%06d", new Random().nextInt(1000000));
        r.db.add("bankCodes", obj("ref", ref, "phone", r.s("phone"), "bankPhone", r.s("bankPhone"), "code", code));
        ApiServer.log("SMS to " + r.s("bankPhone") + ": bank code " + code + " (ref " + ref + ")");
        return ok("验证码已发送", obj("ref", ref));
    }

    /** All fields + code + ref: the record passes and the user becomes verified ("1"). */
    static JSONObject proveAuto(Req r) {
        JSONObject err = useCode(r);
        if (err != null) return err;
        JSONObject p = record(r);
        for (String k : FIELDS) if (!r.s(k).isEmpty()) Store.put(p, k, r.s(k));
        Store.put(p, "type", "1");
        Store.put(p, "msg", "");
        JSONObject u = r.db.user(r.s("phone"));
        Store.put(u, "proveType", "1");
        Store.put(u, "name", r.s("cardName"));
        return ok("认证成功", obj("type", "1"));
    }

    /** The record + new bank fields + code + ref: only the bank card changes. */
    static JSONObject proveAutoBank(Req r) {
        JSONObject err = useCode(r);
        if (err != null) return err;
        JSONObject p = record(r);
        for (String k : BANK) Store.put(p, k, r.s(k));
        return ok("认证成功", obj("bankId", r.s("bankId")));
    }

    /** {"phone","cardName","cardId"}: name and ID are stored, the user becomes "4". */
    static JSONObject proveIdCode(Req r) {
        JSONObject u = r.db.user(r.s("phone"));
        if (u == null) return fail("用户不存在");
        if (r.s("cardName").isEmpty() || !r.s("cardId").matches(ID)) return fail("身份证号码格式错误");
        JSONObject other = r.db.find("proves", "cardId", r.s("cardId"));
        if (other != null && !other.optString("phone").equals(r.s("phone"))) return fail("该身份证已被其他账号认证");
        JSONObject p = record(r);
        Store.put(p, "cardName", r.s("cardName"));
        Store.put(p, "cardId", r.s("cardId"));
        Store.put(u, "proveType", "4");
        Store.put(u, "name", r.s("cardName"));
        return ok("认证成功", "");
    }

    /** Checks code+ref against the code sent for this phone and uses it up; null when it matches. */
    private static JSONObject useCode(Req r) {
        JSONObject c = r.db.find("bankCodes", "ref", r.s("ref"));
        if (c == null || !c.optString("phone").equals(r.s("phone")) || !c.optString("code").equals(r.s("code")))
            return fail("验证码错误");
        r.db.remove("bankCodes", c);
        return null;
    }

    /** The phone's record, made if missing; its date becomes now. */
    private static JSONObject record(Req r) {
        JSONObject p = r.db.prove(r.s("phone"));
        if (p == null) p = r.db.add("proves", Store.pick(obj("phone", r.s("phone")), FIELDS));
        Store.put(p, "updateDate", Store.date(0, "yyyy-MM-dd HH:mm:ss"));
        return p;
    }
}

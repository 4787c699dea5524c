/*
 * Exercises real-name verification, the verified-card screen and the bank-card change against the
 * test server. Each form is driven through its checks in order and finished with the bank SMS
 * code. Helpers fake the camera and gallery by writing a small JPEG where the app expects it, pick
 * the first area in the picker dialog, and read the code the server stored for the reserved phone.
 * Each account's proveType decides what the Mine tab's rows allow, and some tests change the
 * server record between opens to watch the form switch state.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Full real-name verification, the verified card and changing it. */
public class ProveTest extends ServerTest {

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Clicks the view and waits for the toast. */
    private static void expect(Activity a, int id, String toast) throws Exception {
        // Resetting first keeps a toast with the same text from an earlier step from ending the
        // wait.
        ShadowToast.reset();
        click(a, id);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void writeJpeg(File f) throws Exception {
        // The camera target may sit in a directory that does not exist yet, so its parents are
        // created.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 90x60 bitmap compressed as JPEG gives a real image file, whose first bytes are
            // checked after upload.
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps a photo slot, takes the picture with the camera or picks it from the gallery, and waits for the upload. */
    private static void photo(Activity a, int slot, boolean camera) throws Exception {
        click(a, slot);
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.camera : R.id.photo).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // On the camera path the file goes where the app asked in EXTRA_OUTPUT and the result
        // carries no data, as from a camera app. On the gallery path a cache file is written and
        // its Uri is returned as the result data.
        File jpeg = camera ? new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(a.getCacheDir(), "picked.jpg");
        writeJpeg(jpeg);
        // The reset comes before the result is delivered, so only this upload's toast ends the
        // wait.
        ShadowToast.reset();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(jpeg)));
        waitFor(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the area picker and takes its first area. */
    private static void area(Activity a) {
        click(a, R.id.editarea);
        // The confirm button is found by its text in the dialog's view tree. Confirming without
        // touching the wheels takes their first area.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView with matching text, buttons included,
        // or null if there is none.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The last bank code sent for the phone, as the reserved phone's inbox shows it. */
    private String bankCode(String phone) {
        String code = null;
        // Each row overwrites the last, so the last stored code wins; the result is null if no
        // code was sent.
        for (JSONObject row : server.db.where("bankCodes", "phone", phone)) code = row.optString("code");
        return code;
    }

    /** Types the code into the six-box dialog and confirms. */
    private static void enterCode(String code) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editcode)).setText(code);
        d.findViewById(R.id.enter).performClick();
    }

    @Test
    public void fullVerificationChecksUploadsAndProves() throws Exception {
        CardActivity card = mineRow(mine("13800000006"), R.id.layoutprove, CardActivity.class);   // proveType 4
        waitFor(() -> text(card, R.id.editname).equals("赵磊"));
        assertEquals("330381199511113010", text(card, R.id.editcard));

        // Each tap of next reports only the first failing check. The fields are filled one at a
        // time in the form's order: name and ID, bank, area, the four photos, then the reserved
        // phone.
        type(card, R.id.editname, "");
        expect(card, R.id.butnext, "请确认姓名和身份证号不为空！");
        type(card, R.id.editname, "赵磊");
        expect(card, R.id.butnext, "请确认开户行和银行卡号不为空！");
        type(card, R.id.editbankname, "中国银行");
        type(card, R.id.editbanknum, "6216600000000009876");
        expect(card, R.id.butnext, "请确认所属地区不为空！");
        area(card);
        assertTrue(text(card, R.id.editarea).matches(".+-.+-.+"));
        expect(card, R.id.butnext, "请确认身份证正面照片已上传！");
        photo(card, R.id.imagefront, true);
        assertEquals("", text(card, R.id.editname));   // no text is read from the photo
        type(card, R.id.editname, "赵磊");
        type(card, R.id.editcard, "330381199511113010");
        expect(card, R.id.butnext, "请确认身份证反面照片已上传！");
        photo(card, R.id.imageback, false);
        expect(card, R.id.butnext, "请确认手持身份证照片已上传！");
        photo(card, R.id.imagehand, false);
        expect(card, R.id.butnext, "请确认银行卡照片已上传！");
        photo(card, R.id.imagebank, false);
        type(card, R.id.editbankname, "中国银行");
        type(card, R.id.editbanknum, "6216600000000009876");
        expect(card, R.id.butnext, "请确认银行预留手机号不为空！");
        type(card, R.id.editphone, "13800000006");

        expect(card, R.id.butnext, "验证码发送成功！验证码10分钟内有效，不会重复发送。");
        // Choosing between two fixed values always gives a code that differs from the stored one.
        enterCode(bankCode("13800000006").equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code shows as a refusal reason, and a new code has to be requested.
        assertEquals("审核拒绝原因：验证码错误", text(card, R.id.reason));
        expect(card, R.id.butnext, "验证码发送成功！验证码10分钟内有效，不会重复发送。");
        enterCode(bankCode("13800000006"));
        waitFor(() -> "通过认证！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.isFinishing());
        // Global.proveType turns 1 only after the pass, so it is waited for.
        waitFor(() -> Global.proveType.equals("1"));

        JSONObject p = server.db.prove("13800000006");
        assertEquals("1", p.optString("type"));
        assertEquals("6216600000000009876", p.optString("bankId"));
        // cardHand holds a URL that serves the upload back; 0xFF 0xD8 is the JPEG start-of-image
        // marker.
        try (InputStream in = new URL(p.optString("cardHand")).openStream()) {
            assertEquals(0xFF, in.read());   // the uploaded JPEG comes back by GET
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void storedRecordLocksOrExplainsTheForm() throws Exception {
        MainActivity main = mine("13800000004");   // proveType 2: refused
        CardActivity refused = mineRow(main, R.id.layoutprove, CardActivity.class);
        waitFor(() -> text(refused, R.id.reason).equals("审核拒绝原因：手持身份证照片缺失，请重新上传"));
        assertEquals("张伟", text(refused, R.id.editname));

        server.db.prove("13800000004").put("type", "0");   // the record goes back to review meanwhile
        CardActivity review = mineRow(main, R.id.layoutprove, CardActivity.class);
        waitFor(() -> "您提交的信息正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        // Under review the name and ID number are masked and the next button is hidden.
        assertEquals("张*", text(review, R.id.editname));
        assertEquals("330108********0011", text(review, R.id.editcard));
        assertEquals("您提交的信息正在审核中", text(review, R.id.reason));
        assertEquals(View.GONE, review.findViewById(R.id.butnext).getVisibility());

        server.db.prove("13800000004").put("type", "1");   // and passes
        CardActivity passed = mineRow(main, R.id.layoutprove, CardActivity.class);
        waitFor(() -> "您提交的信息已通过审核".equals(ShadowToast.getTextOfLatestToast()));
        // Once the record has passed, tapping a photo slot is refused.
        expect(passed, R.id.imagefront, "认证已经提交，请勿重复上传!");
    }

    /** Taps the Mine tab's row and waits for the toast; no screen opens. */
    private static void refuses(MainActivity main, int row, String toast) throws Exception {
        ShadowToast.reset();
        tapMine(row);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // A null next started activity shows the tap opened no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void provingRowFollowsProveType() throws Exception {
        // The row follows proveType: 13800000003 is told its record is under review, and
        // 13800000001 is told it is done.
        refuses(mine("13800000003"), R.id.layoutprove, "实名信息审核中！");
        refuses(mine("13800000001"), R.id.layoutprove, "实名认证已完成！");
        MainActivity main = mine("13800000005");   // proveType 3: the quick name check
        tapMine(R.id.layoutprove);
        // Account 13800000005 gets a dialog with an ID field instead of a new screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etcardid));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cardInfoOnlyForProveType1() throws Exception {
        refuses(mine("13800000006"), R.id.layoutchangebank, "实名认证未完成！");   // 4 is not enough
        CardInfoActivity info = mineRow(mine("13800000001"), R.id.layoutchangebank, CardInfoActivity.class);
        waitFor(() -> text(info, R.id.name).equals("王建国"));
        assertEquals("330102198001011234", text(info, R.id.cardid));
        // For proveType 1 the card screen shows the stored name, ID number and bank number.
        assertEquals("6222021202001234567", text(info, R.id.bankid));
    }

    @Test
    public void changeBankCardChecksAndStoresNewCard() throws Exception {
        server.db.prove("13800000002").put("bankFront", "");   // a stored card without its photo
        MainActivity main = mine("13800000002");
        CardInfoActivity info = mineRow(main, R.id.layoutchangebank, CardInfoActivity.class);
        waitFor(() -> text(info, R.id.bankid).equals("6217001540012345678"));
        click(info, R.id.modify);
        BankActivity bank = next(info, BankActivity.class);
        waitFor(() -> text(bank, R.id.editbankname).equals("中国建设银行"));
        assertEquals("李明", text(bank, R.id.editname));

        // The change form checks its fields in its own order: bank name and number, the card
        // photo, the reserved phone, then the area.
        type(bank, R.id.editbanknum, "");
        expect(bank, R.id.butnext, "请确认开户银行和银行卡号不为空！");
        type(bank, R.id.editbanknum, "6217001540012345678");
        expect(bank, R.id.butnext, "请确认银行卡照片不为空！");
        photo(bank, R.id.bankfront, true);
        type(bank, R.id.editbankname, "中国银行");
        type(bank, R.id.editbanknum, "123");
        type(bank, R.id.editphone, "");
        expect(bank, R.id.butnext, "请确认银行预留手机号不为空！");
        type(bank, R.id.editphone, "13800000002");
        type(bank, R.id.editarea, "");
        expect(bank, R.id.butnext, "请确认所属地区不为空！");
        area(bank);
        // The number format is checked only after every field is filled: 123 fails, and the
        // 19-digit number then passes.
        expect(bank, R.id.butnext, "银行卡号格式错误");
        type(bank, R.id.editbanknum, "6216600000000001234");
        click(bank, R.id.butnext);
        // No toast follows here, so the wait is for the code to appear on the server.
        waitFor(() -> bankCode("13800000002") != null);
        enterCode(bankCode("13800000002"));
        waitFor(() -> "认证成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bank.isFinishing());

        CardInfoActivity again = mineRow(main, R.id.layoutchangebank, CardInfoActivity.class);
        waitFor(() -> text(again, R.id.bankid).equals("6216600000000001234"));
        assertEquals("中国银行", server.db.prove("13800000002").optString("bankName"));
    }

    /** Whether the activity started cls (its permission request is started too). */
    private static boolean started(Activity a, Class<?> cls) {
        // Pops every queued start, so a later call on the same activity sees only newer starts;
        // intents without a component are skipped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
        return false;
    }

    @Test
    public void killedAppRestartsFromLogo() throws Exception {
        login("13800000001", "123456");
        // With the status set to STATUS_RECYVLE, a screen built directly restarts LogoActivity and
        // finishes itself.
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_RECYVLE);
        CardActivity card = Robolectric.buildActivity(CardActivity.class).setup().get();
        assertTrue(started(card, LogoActivity.class));
        assertTrue(card.isFinishing());
        BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        assertTrue(started(bank, LogoActivity.class));
        assertTrue(bank.isFinishing());
    }
}

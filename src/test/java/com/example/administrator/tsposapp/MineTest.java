/*
 * Covers the Mine tab and the screens it opens: the account header, the message centre, personal
 * info with avatar upload, the invitation QR code and the rules web pages. openMine runs a full
 * login through LoginActivity and builds MainActivity from the intent that login starts. It stores
 * the controller in main and the fragment's root view in mine, so every test calls it first and
 * the later helpers read those two fields. Server results arrive asynchronously, so checks wait on
 * toasts, visibilities or bitmap widths rather than asserting right after a click. Database
 * effects are checked by reading server.db directly.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, messages, personal info and avatar, invitation, rules pages. */
public class MineTest extends ServerTest {

    /**
     * Set by openMine; the controller lets the avatar test pause and resume the activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the Mine fragment for the current login, used by mineClick and the header
     * assertions.
     */
    private View mine;

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Searches the whole window, so views outside the fragment, such as tvnotice, are also found.
     */
    private static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /**
     * Polls until the latest toast has exactly this text; a toast with any other text keeps it
     * waiting.
     */
    private static void toast(String expected) throws Exception { waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Returns the bitmap width, or 0 for a null or non-bitmap drawable, which tells a loaded
     * avatar apart from no image.
     */
    private static int width(Drawable d) {
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? 0 : b.getWidth();
    }

    /** Logs in from the start and opens the Mine tab once its message lists have arrived. */
    private void openMine(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editphone, phone);
        type(login, R.id.editpwd, "123456");
        click(login, R.id.btnlogin);
        final Intent[] it = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for. Login completes
        // asynchronously, so MainActivity's intent appears only after some polling.
        waitFor(() -> (it[0] = shadowOf(login).getNextStartedActivity()) != null);
        // MainActivity is built from that exact intent, so it starts with whatever extras login
        // put on it.
        main = Robolectric.buildActivity(MainActivity.class, it[0]).setup();
        click(main.get(), R.id.tabmine);
        assertTrue(main.get().findViewById(R.id.tabmine).isSelected());
        // The fragment is reached through a static instance; the activity check below fails if
        // that instance is left over from an earlier login.
        mine = MineFragment.minefragment.getView();
        assertEquals(main.get(), MineFragment.minefragment.getActivity());
        waitFor(() -> !HomeFragment.homefragment.messageText.isEmpty());   // MineFragment's lists arrived
    }

    private void mineClick(int id) { mine.findViewById(id).performClick(); }

    @Test
    public void mineTabOfVerifiedUser() throws Exception {
        openMine("13800000001");
        assertEquals("王建国", text(mine, R.id.name));
        assertEquals("13800000001", text(mine, R.id.phone));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.phone).getVisibility());
        assertEquals("推荐码：TS1000", text(mine, R.id.tcode));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textprove3).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvnew).getVisibility());
        // The avatar is 64 pixels wide once it has loaded, while width returns 0 before any bitmap
        // is set.
        waitFor(() -> width(((ImageView) mine.findViewById(R.id.minepic)).getDrawable()) == 64);   // head1.png, circled

        mineClick(R.id.tcodecopy);
        ClipboardManager cm = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts only the code on the clipboard, without the 推荐码： label shown in the view.
        assertEquals("TS1000", cm.getPrimaryClip().getItemAt(0).getText().toString());

        String notice = text(main.get(), R.id.tvnotice);   // shown as soon as the Mine tab hands it over
        // The notice lists unread titles only; 新版分润政策发布 is already read, so it must be absent.
        assertTrue(notice, notice.contains("系统升级通知") && notice.contains("春季冲量活动开始") && notice.contains("分润到账提醒"));
        assertTrue(!notice.contains("新版分润政策发布"));
    }

    @Test
    public void mineTabOfUnverifiedUserHidesAndRefuses() throws Exception {
        openMine("13800000005");
        assertEquals("未实名认证", text(mine, R.id.name));
        assertEquals(View.GONE, mine.findViewById(R.id.phone).getVisibility());
        assertEquals("请进行实名认证！", text(mine, R.id.tcode));
        // textprove1 is the unverified badge, where the verified account showed textprove3.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textprove1).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tvnew).getVisibility());

        mineClick(R.id.tcodecopy);
        assertEquals("没有推荐码，请先进行实名认证", ShadowToast.getTextOfLatestToast());
        // Resetting between clicks makes each toast assertion see only the toast from its own
        // click.
        ShadowToast.reset();
        mineClick(R.id.minepic);
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        mineClick(R.id.mineinfo);
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        // None of the blocked clicks may start a screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        click(main.get(), R.id.tabhome);
        assertEquals("欢迎使用示例应用！", text(main.get(), R.id.tvnotice));
    }

    private MessageActivity openMessages() throws Exception {
        // The reset ensures the awaited 查询完成！ toast comes from this load rather than an earlier
        // one.
        ShadowToast.reset();
        mineClick(R.id.layoutmessage);
        MessageActivity msgs = next(main.get(), MessageActivity.class);
        toast("查询完成！");
        return msgs;
    }

    private static ListView list(Activity a) { return a.findViewById(R.id.listview); }

    private static View row(Activity a, int i) { return list(a).getAdapter().getView(i, null, list(a)); }

    @Test
    public void messageCentreListsBothTabsWithUnreadCounts() throws Exception {
        openMine("13800000001");
        MessageActivity msgs = openMessages();
        // The first tab holds three messages. Rows with tvnew visible are unread, and
        // messagecount1 shows the two unread ones.
        assertEquals(3, list(msgs).getAdapter().getCount());
        assertEquals("系统升级通知", text(row(msgs, 0), R.id.title));
        assertEquals(View.VISIBLE, row(msgs, 0).findViewById(R.id.tvnew).getVisibility());
        assertEquals("新版分润政策发布", text(row(msgs, 1), R.id.title));
        assertEquals(View.INVISIBLE, row(msgs, 1).findViewById(R.id.tvnew).getVisibility());
        assertEquals("2", text(msgs, R.id.messagecount1));
        assertEquals("1", text(msgs, R.id.messagecount2));

        // layout2 switches to the second tab, whose list holds two messages.
        click(msgs, R.id.layout2);
        assertEquals(2, list(msgs).getAdapter().getCount());
        assertEquals("分润到账提醒", text(row(msgs, 0), R.id.title));
    }

    @Test
    public void markAllReadClearsCountsAndMineDot() throws Exception {
        openMine("13800000001");
        MessageActivity msgs = openMessages();
        // Marking all read affects only the shown tab: N0003 becomes status 1 while N0004 in the
        // other tab stays 0. Because unread messages remain, the Mine dot stays visible.
        click(msgs, R.id.allread);
        waitFor(() -> msgs.findViewById(R.id.messagecount1).getVisibility() == View.INVISIBLE);
        assertEquals("1", server.db.find("messages", "id", "N0003").optString("status"));
        assertEquals("0", server.db.find("messages", "id", "N0004").optString("status"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvnew).getVisibility());

        // Once the second tab is cleared too, nothing is unread, so the Mine dot hides and the
        // notice falls back to the default text.
        click(msgs, R.id.layout2);
        click(msgs, R.id.allread);
        waitFor(() -> msgs.findViewById(R.id.messagecount2).getVisibility() == View.INVISIBLE);
        waitFor(() -> mine.findViewById(R.id.tvnew).getVisibility() == View.INVISIBLE);
        assertEquals("欢迎使用示例应用！", text(main.get(), R.id.tvnotice));
        assertEquals("0", server.db.find("messages", "id", "N0006").optString("status"));   // another user's
    }

    @Test
    public void readingOneMessageStoresItRead() throws Exception {
        openMine("13800000001");
        MessageActivity msgs = openMessages();
        // Opening a message marks it read on the server, so the first tab's count drops from 2 to
        // 1.
        row(msgs, 0).findViewById(R.id.layoutinfo).performClick();
        MessageInfoActivity info = next(msgs, MessageInfoActivity.class);
        assertEquals("系统升级通知", text(info, R.id.title));
        assertEquals(server.db.find("messages", "id", "N0001").optString("createTime"), text(info, R.id.datetime));
        assertEquals("本周六凌晨0:00-6:00系统升级维护，期间暂停提现。", text(info, R.id.message).trim());
        waitFor(() -> text(msgs, R.id.messagecount1).equals("1"));
        assertEquals("1", server.db.find("messages", "id", "N0001").optString("status"));
    }

    @Test
    public void unreadCountCapsAt99AndEmptyListShowsNoMessage() throws Exception {
        // This adds 100 unread messages for one account with parent_id 1. They land in the second
        // tab, where the counter caps them as 99+, while the first tab still shows 1.
        for (int i = 0; i < 100; i++)
            server.db.add("messages", new JSONObject().put("id", "X" + i).put("phone", "13800000002").put("parent_id", "1")
                    .put("title", "t" + i).put("message", "m").put("createTime", "2020-01-01 00:00:00").put("status", "0"));
        openMine("13800000002");
        MessageActivity msgs = openMessages();
        assertEquals("1", text(msgs, R.id.messagecount1));
        assertEquals("99+", text(msgs, R.id.messagecount2));

        // An account with no messages shows the empty layout and hides both the list and its
        // counter.
        openMine("13800000003");
        msgs = openMessages();
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.layoutnomessage).getVisibility());
        assertEquals(View.INVISIBLE, list(msgs).getVisibility());
        assertEquals(View.INVISIBLE, msgs.findViewById(R.id.messagecount1).getVisibility());
    }

    @Test
    public void avatarIsPickedUploadedAndShownOnReturn() throws Exception {
        openMine("13800000006");
        mineClick(R.id.mineinfo);
        MineInfoActivity info = next(main.get(), MineInfoActivity.class);
        assertEquals("赵磊", text(info, R.id.provename));
        assertEquals("13800000006", text(info, R.id.phone));
        assertEquals("TS1005", text(info, R.id.tcode));
        click(info, R.id.layoutpic);
        ImagePickActivity pick = next(info, ImagePickActivity.class);

        // The dialog's photo option starts an activity for result. The test answers it with a
        // 90x60 JPEG written to the cache directory.
        click(pick, R.id.tvpick);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult req = shadowOf(pick).getNextStartedActivityForResult();
        File jpeg = new File(pick.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK with the file URI starts the upload. Success toasts, finishes the
        // picker, stores a headImage name beginning with upload_ and the phone, and sets
        // Global.userHeaderImage to that file's URL.
        shadowOf(pick).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        toast("保存成功！");
        assertTrue(pick.isFinishing());
        String head = server.db.user("13800000006").optString("headImage");
        assertTrue(head.startsWith("upload_13800000006_6_"));
        assertEquals(server.db.fileUrl(head), Global.userHeaderImage);

        // Pausing and resuming makes the Mine tab load the avatar again; the 90x60 upload cut
        // square is 60 pixels wide.
        main.pause().resume();
        waitFor(() -> width(((ImageView) mine.findViewById(R.id.minepic)).getDrawable()) == 60);   // 90x60 cut square
    }

    /**
     * Copies the ARGB pixels into an int array, wraps them in a luminance source, binarizes them
     * and reads the QR text with ZXing. It throws if no code is found.
     */
    private static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void invitationShowsQrAndSharesThroughWeChatSdk() throws Exception {
        openMine("13800000002");
        mineClick(R.id.mineinfo);
        MineInfoActivity info = next(main.get(), MineInfoActivity.class);
        click(info, R.id.layoutinvite);
        ShareActivity share = next(info, ShareActivity.class);
        waitFor(() -> text(share, R.id.tcode).equals("推荐码：TS1001"));
        assertEquals("李明", text(share, R.id.name));
        // The QR must encode the share page URL with the user's code as the tcode parameter.
        assertEquals("http://share.example/page?tcode=TS1001", qr(share.findViewById(R.id.qrcode)));

        click(share, R.id.tvshare);
        ShadowLog.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharewet).performClick();
        // anyMatch is used because the SDK may log other lines before sendReq.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
    }

    @Test
    public void rulesPagesFromMineHomeAndLogin() throws Exception {
        openMine("13800000003");
        mineClick(R.id.layoutrule);
        WebViewActivity web = next(main.get(), WebViewActivity.class);
        assertEquals("展业守则", text(web, R.id.tvtitle));
        // The title picks the document, and the expected URL carries its name unencoded in the
        // path.
        assertEquals("http://docs.example/doc/展业守则.htm", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        mineClick(R.id.layoutpaper);
        web = next(main.get(), WebViewActivity.class);
        assertEquals("销售协议", text(web, R.id.tvtitle));
        assertEquals("http://docs.example/doc/销售协议.htm", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        click(main.get(), R.id.tabhome);
        main.get().findViewById(R.id.entrypolicy).performClick();
        web = next(main.get(), WebViewActivity.class);
        assertEquals("市场政策", text(web, R.id.tvtitle));
        // 市场政策 shows an image view in place of the web view; the zero width means no bitmap is set
        // on it.
        assertEquals(View.VISIBLE, web.findViewById(R.id.picview).getVisibility());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.webview).getVisibility());
        assertEquals(0, width(((ImageView) web.findViewById(R.id.pic)).getDrawable()));

        // A fresh LoginActivity opens the agreement page, which loads the same document as 销售协议.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvagreement);
        web = next(login, WebViewActivity.class);
        assertEquals("服务协议和隐私政策", text(web, R.id.tvtitle));
        assertEquals("http://docs.example/doc/销售协议.htm", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

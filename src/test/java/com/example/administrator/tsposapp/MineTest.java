package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the Mine tab, messages, personal info and avatar, invitation, rules pages. */
public class MineTest extends ServerTest {

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void toast(String expected) throws Exception { waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())); }

    private static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void invitationShowsQrAndSharesThroughWeChatSdk() throws Exception {
        login("13800000002", "123456");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        click(info, R.id.layoutinvite);
        ShareActivity share = next(info, ShareActivity.class);
        waitFor(() -> text(share, R.id.tcode).equals("推荐码：TS1001"));
        assertEquals("李明", text(share, R.id.name));
        assertEquals("http://share.example/page?tcode=TS1001", qr(share.findViewById(R.id.qrcode)));

        click(share, R.id.tvshare);
        ShadowDialog.getLatestDialog().findViewById(R.id.sharewet).performClick();
        toast("未安装微信，无法分享");
    }

    @Test
    public void avatarIsPickedUploadedAndServed() throws Exception {
        login("13800000001", "123456");
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        assertEquals("王建国", text(info, R.id.provename));
        assertEquals("13800000001", text(info, R.id.phone));
        assertEquals("TS1000", text(info, R.id.tcode));
        click(info, R.id.layoutpic);
        ImagePickActivity pick = next(info, ImagePickActivity.class);

        click(pick, R.id.tvpick);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult req = shadowOf(pick).getNextStartedActivityForResult();
        File jpeg = new File(pick.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pick).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        toast("保存成功！");
        assertTrue(pick.isFinishing());

        String head = server.db.user("13800000001").optString("headImage");
        assertTrue(head.startsWith("upload_13800000001_5_"));
        assertEquals(server.db.fileUrl(head), Global.userHeaderImage);
        Bitmap served = PublicFunction.GetUrlBitmap(Global.userHeaderImage);
        assertEquals(60, served.getWidth());
        assertEquals(60, served.getHeight());
    }

    @Test
    public void agreementsFromLoginAndPolicyFromHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvagreement);
        WebViewActivity web = next(login, WebViewActivity.class);
        assertEquals("服务协议和隐私政策", text(web, R.id.tvtitle));
        assertEquals("http://docs.example/doc/销售协议.htm", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        MainActivity main = login("13800000003", "123456");
        main.findViewById(R.id.entrypolicy).performClick();
        web = next(main, WebViewActivity.class);
        assertEquals("市场政策", text(web, R.id.tvtitle));
        assertEquals(View.VISIBLE, web.findViewById(R.id.picview).getVisibility());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.webview).getVisibility());
        assertNull(((BitmapDrawable) ((ImageView) web.findViewById(R.id.pic)).getDrawable()).getBitmap());
    }
}

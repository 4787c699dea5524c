package com.example.administrator.tsposapp;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the server's pages in AgentInfoHtmlActivity and HtmlActivity; the tests call the bridge as the page would. */
public class HtmlPagesTest extends ServerTest {

    private static ShadowWebView web(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    private static String page(ShadowWebView web) throws Exception {
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void dialled(android.app.Activity a, String phone) {
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    @Test
    public void policyPagesOfSelfAndPartnerWithCall() throws Exception {
        MainActivity main = login("13800000001", "123456");
        product(main, "6");
        MyFriendActivity friends = open(main, R.id.tabbusiness, R.id.layoutmyfriend, MyFriendActivity.class);
        waitFor(() -> ((ListView) friends.findViewById(R.id.listchild)).getAdapter() != null);

        friends.findViewById(R.id.mypolicy).performClick();
        AgentInfoHtmlActivity own = next(friends, AgentInfoHtmlActivity.class);
        assertEquals("我的政策", ((TextView) own.findViewById(R.id.tvtitle)).getText().toString());
        String html = page(web(own));
        assertTrue(html, html.contains("王建国") && html.contains("电签宝") && html.contains(">0.55<"));
        assertFalse(html.contains("android.Call"));
        own.finish();

        ((ListView) friends.findViewById(R.id.listchild)).performItemClick(null, 1, 1);
        AgentInfoHtmlActivity partner = next(friends, AgentInfoHtmlActivity.class);
        assertEquals("伙伴政策", ((TextView) partner.findViewById(R.id.tvtitle)).getText().toString());
        html = page(web(partner));
        assertTrue(html, html.contains("李明") && html.contains(">0.57<") && html.contains("android.Call('13800000002')"));
        ((AndroidtoJs) web(partner).getJavascriptInterface("android")).Call("13800000002");
        dialled(partner, "13800000002");
    }

    @Test
    public void productPageFromHomeReloadsCallsAndPaymentStaysUnpaid() throws Exception {
        MainActivity main = login("13800000003", "123456");
        View entry = HomeFragment.homefragment.getView().findViewById(R.id.entryhtml);
        assertEquals(View.GONE, entry.getVisibility());   // product 4 has native screens
        product(main, "6");
        waitFor(() -> entry.getVisibility() == View.VISIBLE);
        click(main, R.id.tabhome);
        entry.performClick();
        HtmlActivity html = next(main, HtmlActivity.class);
        ShadowWebView web = web(html);
        String text = page(web);
        assertTrue(text, text.contains("陈静") && text.contains("待付款") && text.contains("sendToAlipay('orderNo=O0003&money=99.00')"));
        AndroidtoJs bridge = (AndroidtoJs) web.getJavascriptInterface("android");

        bridge.freshView();
        assertEquals(1, web.getReloadInvocations());

        bridge.sendToAlipay("orderNo=O0003&money=99.00");
        waitFor(() -> web.getReloadInvocations() == 2);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(page(web).contains("待付款"));

        bridge.Call("13800000001");
        dialled(html, "13800000001");
    }
}

/*
 * Opens the two web-page activities, from the friends list and from the home tab, then calls the
 * JavaScript bridge registered under the name android directly, as a page script would.
 * ShadowWebView exposes that bridge object and counts reloads. Each bridge method is checked by
 * its visible effect: a started dial intent, a reload, or a toast.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server's pages in AgentInfoHtmlActivity and HtmlActivity; the tests call the bridge as the page would. */
public class HtmlPagesTest extends ServerTest {

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /**
     * Pops the next started intent and checks that it opens the dialler with a tel: URI, which
     * shows the number without placing a call.
     */
    private static void dialled(Activity a, String phone) {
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
        own.finish();

        ((ListView) friends.findViewById(R.id.listchild)).performItemClick(null, 1, 1);
        AgentInfoHtmlActivity partner = next(friends, AgentInfoHtmlActivity.class);
        assertEquals("伙伴政策", ((TextView) partner.findViewById(R.id.tvtitle)).getText().toString());
        ((AndroidtoJs) web(partner).getJavascriptInterface("android")).Call("13800000002");
        dialled(partner, "13800000002");
    }

    @Test
    public void productPageFromHomeReloadsCallsAndPaymentStaysUnpaid() throws Exception {
        MainActivity main = login("13800000003", "123456");
        // The entry view is taken from the home fragment's static instance, which is already
        // attached once login has opened MainActivity.
        View entry = HomeFragment.homefragment.getView().findViewById(R.id.entryhtml);
        click(main, R.id.tabhome);
        entry.performClick();
        HtmlActivity html = next(main, HtmlActivity.class);
        ShadowWebView web = web(html);
        AndroidtoJs bridge = (AndroidtoJs) web.getJavascriptInterface("android");

        // freshView must trigger exactly one WebView reload.
        bridge.freshView();
        assertEquals(1, web.getReloadInvocations());

        // With no completed payment the app toasts that payment is unfinished and reloads the
        // page, which brings the reload count to 2.
        bridge.sendToAlipay("orderNo=O0003&money=99.00");
        waitFor(() -> web.getReloadInvocations() == 2);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        bridge.Call("13800000001");
        dialled(html, "13800000001");
    }
}

/*
 * Exercises three things against the seeded server: the merchant report reached from the Business
 * tab, one merchant's detail and edit screens, and the recruiting poster. openReport logs in,
 * opens the report and waits for its query-finished toast. reload clears the toasts before a step,
 * so the same toast can mark the end of the next load. row binds a fresh view from the list's
 * adapter, so checks read bound data whatever the list has laid out. Saves are checked in the
 * server's store through server.db.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant reports, one merchant with remarks and extra info, the recruiting poster. */
public class TenantTest extends ServerTest {

    /**
     * Set by openReport, which every test except the poster test calls first.
     */
    private ActivateReportActivity report;
    private ListView list;

    private void openReport() throws Exception {
        MainActivity main = login("13800000001", "123456");   // proveType 1 passes the Business tab's gate
        report = open(main, R.id.tabbusiness, R.id.layoutmytenant, ActivateReportActivity.class);
        list = report.findViewById(R.id.listtenant);
        // The report screen toasts this text when a query finishes, so the toast marks the first
        // load as done.
        waitFor(() -> "查询完成！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs a step and waits for the list to be reloaded. */
    private void reload(Runnable step) throws Exception {
        // Without the reset, the toast left by the previous load would end the wait at once.
        ShadowToast.reset();
        step.run();
        waitFor(() -> "查询完成！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate and bind a new row on its own, apart from
        // any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private TenantReportActivity openTenant(int position) throws Exception {
        row(position).findViewById(R.id.layoutinfo).performClick();
        final TenantReportActivity tenant = next(report, TenantReportActivity.class);
        // The name label stays empty until the detail request returns, so a filled name marks the
        // screen as loaded.
        waitFor(() -> text(tenant, R.id.name).length() > 0);
        return tenant;
    }

    @Test
    public void reportListsTheUsersMerchantsNewestFirstToTheEnd() throws Exception {
        openReport();
        // The count label and the rows come from the first load. Row 2 is the last of the three
        // merchants.
        assertEquals("总共3个", text(report, R.id.count));
        assertEquals("滨江小炒馆", text(row(0), R.id.name));
        assertEquals("达标状态: 未达标", text(row(0), R.id.reachstatus));
        assertEquals("杭州西湖便利店", text(row(2), R.id.name));
        assertEquals("交易总额: ￥3614.50", text(row(2), R.id.dealmoney));
        // With all three rows already shown, asking for more only gives the end-of-list toast.
        report.onLoadMore(null);
        assertEquals("已到最底部", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stageFilterSearchAndOrderReload() throws Exception {
        openReport();
        // Opens the filter, ticks two reach stages and confirms, all inside one reload, which
        // leaves two merchants.
        reload(() -> {
            click(report, R.id.tvfilter);
            click(report, R.id.reachone);
            click(report, R.id.reachtwo);
            click(report, R.id.enter);
        });
        assertEquals("总共2个", text(report, R.id.count));
        // Switching the order brings the merchant that was in row 2 to the top.
        reload(() -> click(report, R.id.orderplain));
        assertEquals("杭州西湖便利店", text(row(0), R.id.name));
        // The search runs through the field's IME search action, as the keyboard's search key
        // would send it, and one merchant matches.
        reload(() -> {
            type(report, R.id.etfind, "鲜果");
            ((EditText) report.findViewById(R.id.etfind)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
        assertEquals("总共1个", text(report, R.id.count));
        assertEquals("下沙鲜果坊", text(row(0), R.id.name));
    }

    @Test
    public void silentAndActiveTabsAskTheirRanges() throws Exception {
        openReport();
        // Each tab or range click reloads the list with its own range. The silent tab finds one
        // seeded merchant; the three-month range and the active tab find none.
        reload(() -> click(report, R.id.textnodeal));
        assertEquals("总共1个", text(report, R.id.count));
        assertEquals("滨江小炒馆", text(row(0), R.id.name));
        assertEquals("手  机  号:13900000003", text(row(0), R.id.phone));
        reload(() -> click(report, R.id.daythreemonth));
        assertEquals("总共0个", text(report, R.id.count));
        reload(() -> click(report, R.id.textmuchdeal));
        assertEquals("总共0个", text(report, R.id.count));
    }

    @Test
    public void pullOnAnEmptyPageStopsItsIndicator() throws Exception {
        openReport();
        reload(() -> click(report, R.id.textmuchdeal));
        assertEquals("总共0个", text(report, R.id.count));
        // The wait ends only when the list's vertical translation is back at 0, which shows the
        // pull on an empty page has finished.
        pull(report.findViewById(R.id.xrefreshview), true);
        waitFor(() -> list.getTranslationY() == 0);
    }

    @Test
    public void merchantDetailSavesRemarksAndCalls() throws Exception {
        openReport();
        TenantReportActivity tenant = openTenant(2);
        assertEquals("杭州西湖便利店", text(tenant, R.id.name));
        assertEquals("商户编号：T0001", text(tenant, R.id.tenantnum));
        assertEquals("XY0001", text(tenant, R.id.possn));
        assertEquals("3笔", text(tenant, R.id.dealcount));
        // The date part of the expected text comes from Store.date with offset 0 in yyyy-MM-dd
        // form; the time is fixed.
        assertEquals(Store.date(0, "yyyy-MM-dd") + " 09:30:12", text(tenant, R.id.dealdate));
        assertEquals("￥2058.00", text(tenant, R.id.dealnum));
        assertEquals("老客户，月底结账", text(tenant, R.id.extra));

        // With the remarks unchanged, saving only shows a refusal toast, read here with no wait.
        click(tenant, R.id.tvsave);
        assertEquals("备注未修改，不必保存！", ShadowToast.getTextOfLatestToast());
        type(tenant, R.id.extra, "改为月中结账");
        click(tenant, R.id.tvsave);
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The new remark is read back from the server's tenants table by merchant number.
        assertEquals("改为月中结账", server.db.find("tenants", "tenantNum", "T0001").optString("remarks"));

        click(tenant, R.id.layoutphone);
        // The phone row starts a dial intent with a tel: URI, so nothing is called directly.
        Intent call = shadowOf(tenant).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void extraInfoIsStoredAndShownOnReturn() throws Exception {
        openReport();
        final TenantReportActivity tenant = openTenant(1);
        click(tenant, R.id.tvedit);
        TenantAddActivity add = next(tenant, TenantAddActivity.class);
        // The edit screen opens filled with the merchant's current name.
        assertEquals("下沙鲜果坊", text(add, R.id.editname));
        type(add, R.id.editname, "下沙鲜果总店");
        type(add, R.id.editsn, "XY0005");
        click(add, R.id.tvsave);
        // The edit screen finishes after a successful save. The detail screen, still open behind
        // it, then shows the new name and POS serial.
        waitFor(add::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(tenant, R.id.name).equals("下沙鲜果总店"));
        assertEquals("XY0005", text(tenant, R.id.possn));
        assertEquals("XY0005", server.db.find("tenants", "tenantNum", "T0002").optString("sn"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void posterIsSavedAndSharedToWeChat() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrytenantpull);
        TenantPullActivity poster = next(main, TenantPullActivity.class);
        // A long press on the picture saves it and toasts success.
        poster.findViewById(R.id.picture).performLongClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        click(poster, R.id.tvshare);
        // The log is cleared just before the share choice, so the first WeChat SDK entry read
        // below comes from this tap.
        ShadowLog.clear();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.sharefriend);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").get(0).msg.startsWith("sendReq"));
    }
}

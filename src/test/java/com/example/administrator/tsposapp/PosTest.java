/*
 * Drives the terminal-management screens against the test server. Each test logs in through
 * manage, opens the overview and moves into the find, remarks, issue, take-back, partner-picker or
 * history screens. It then asserts on view text, toasts, started activities and the server's
 * stored pos records. The static helpers read TextViews, count and build ListView rows and pick a
 * partner, so tests act through the same views a user taps. Global.CurCompanyType is shared static
 * state, and a test that sets it depends on the After hook clearing it before the next login.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.itheima.wheelpicker.widgets.WheelYearPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** POS terminals — overview, find, remarks, issue, take back, partner picker, history, result screens. */
public class PosTest extends ServerTest {

    /**
     * Runs after every test. Login keeps whatever product was chosen before, so a test that sets
     * the product type to 1 would otherwise carry it into every later test.
     */
    @After
    public void firstProductAgain() {
        Global.CurCompanyType = "";   // a login keeps the product chosen before
    }

    /**
     * Reads a TextView's current text by id; an id that names another kind of view fails with a
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a, int listId) {
        ListView l = (ListView) a.findViewById(listId);
        // A list with no adapter yet counts as empty, so waitFor can poll it before the first load
        // instead of failing on a null adapter.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    static View row(Activity a, int listId, int position) {
        ListView l = (ListView) a.findViewById(listId);
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it works on
        // a list that is never measured; a click on this row reaches the listeners the adapter set
        // on it in getView.
        return l.getAdapter().getView(position, null, l);
    }

    static void waitToast(String text) throws Exception {
        // Nothing resets the toast here, so an earlier toast with the same text satisfies the wait
        // at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in and opens 机具管理 from the home entry, its counts loaded. */
    static PosManageActivity manage(String phone, String held) throws Exception {
        MainActivity main = login(phone, "123456");
        // HomeFragment.homefragment is a static reference, and its view must already exist after
        // login for this click to reach the terminal entry.
        HomeFragment.homefragment.getView().findViewById(R.id.entrypos).performClick();
        PosManageActivity m = next(main, PosManageActivity.class);
        // The counts arrive from the server after the screen opens, so the held count is waited
        // for. A wrong expected value fails only when waitFor gives up.
        waitFor(() -> text(m, R.id.poshold).equals(held));
        return m;
    }

    /** Picks the partner whose name, tcode or phone contains `find` in the picker opened from the form. */
    static void pickPartner(Activity form, String find) throws Exception {
        click(form, R.id.layoutfriend);
        PosOrderFriendActivity f = next(form, PosOrderFriendActivity.class);
        // The list must be loaded before typing; otherwise the filter runs on an empty list and
        // row 0 does not exist.
        waitFor(() -> rows(f, R.id.listfriend) > 0);
        type(f, R.id.etfind, find);
        // Only the first match is chosen, so find has to be specific enough that the wanted
        // partner comes first.
        row(f, R.id.listfriend, 0).findViewById(R.id.layoutinfo).performClick();
        click(f, R.id.enter);
        // With a choice made, Enter closes the picker and hands the partner back to the form.
        assertTrue(f.isFinishing());
    }

    static JSONObject pos(ServerTest t, String sn) {
        // Reads the stored terminal by serial number straight from the server's database, so
        // assertions see what the server changed rather than what the app shows.
        return t.server.db.find("pos", "sn", sn);
    }

    // D1
    @Test
    public void overviewShowsCountsAndOpensIssueAndTakeBack() throws Exception {
        // Account 13800000002 holds 3 terminals: 2 activated plus 1 not activated.
        PosManageActivity m = manage("13800000002", "3");
        assertEquals("2", text(m, R.id.posact));
        assertEquals("1", text(m, R.id.posunact));
        click(m, R.id.layoutorder);
        // next asserts that the click started this screen and returns it. Clicking the second
        // entry on the same overview then checks the take-back route separately.
        next(m, PosOrderActivity.class);
        click(m, R.id.layoutret);
        next(m, PosReturnActivity.class);
    }

    @Test
    public void issueAndTakeBackAreRefusedForAProductWithoutThem() throws Exception {
        // Product type 1 offers neither issue nor take-back, and the same account's counts drop
        // from 6 held to 2.
        Global.CurCompanyType = "1";
        PosManageActivity m = manage("13800000001", "2");
        assertEquals("1", text(m, R.id.posact));
        click(m, R.id.layoutorder);
        assertEquals("该功能暂不支持此产品！", ShadowToast.getTextOfLatestToast());
        click(m, R.id.layoutret);
        // The issue click already showed the refusal toast; a null here proves the take-back click
        // queued no screen either.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    // D2
    @Test
    public void findSearchesScansSortsAndFilters() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.poshold);
        PosFindActivity f = next(m, PosFindActivity.class);
        // By default the list is titled as held terminals and shows XY0006 first.
        waitFor(() -> text(f, R.id.textcount).equals("总共6台"));
        assertEquals("持有机具", text(f, R.id.tvtitle));
        assertEquals("XY0006", text(row(f, R.id.listpos, 0), R.id.textsn));
        // The search matches part of a serial number: 0002 leaves only XY0002. Its row carries the
        // merchant name and reach stage.
        type(f, R.id.etfind, "0002");
        assertEquals("总共1台", text(f, R.id.textcount));
        assertEquals("下沙鲜果坊", text(row(f, R.id.listpos, 0), R.id.name));
        assertEquals("一阶段达标", text(row(f, R.id.listpos, 0), R.id.textreachstatus));

        type(f, R.id.etfind, "");
        // Clearing the search restores all 6 rows, and the order toggle then puts XY0001 first.
        click(f, R.id.layoutorderimage);
        assertEquals("XY0001", text(row(f, R.id.listpos, 0), R.id.textsn));
        // Filtering on the second reach stage leaves 1 terminal. reset clears that choice before
        // not activated is picked, which leaves 3 of the 6.
        click(f, R.id.layoutfilterimage);
        click(f, R.id.reachtwo);
        click(f, R.id.enter);
        assertEquals("总共1台", text(f, R.id.textcount));
        click(f, R.id.layoutfilterimage);
        click(f, R.id.reset);
        click(f, R.id.unact);
        click(f, R.id.enter);
        assertEquals("总共3台", text(f, R.id.textcount));
        assertEquals("未激活", text(row(f, R.id.listpos, 0), R.id.textactstatus));

        click(f, R.id.findscan);
        // Scanning starts ScanActivity for a result. The SCAN_RESULT extra is written into the
        // search box and filters just as typing does.
        ShadowActivity.IntentForResult scan = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(f).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XY0005"));
        assertEquals("XY0005", text(f, R.id.etfind));
        assertEquals("总共1台", text(f, R.id.textcount));
        click(f, R.id.findscan);
        // A cancelled scan returns no data and only toasts; the search stays as it was.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("扫码取消！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activatedAndNotActivatedCountsOpenTheirOwnLists() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        // Each count on the overview opens the same find screen, already filtered. The activated
        // list hides the bind filter.
        click(m, R.id.posact);
        PosFindActivity act = next(m, PosFindActivity.class);
        waitFor(() -> text(act, R.id.textcount).equals("总共3台"));
        assertEquals("已激活机具", text(act, R.id.tvtitle));
        assertEquals("已激活", text(row(act, R.id.listpos, 0), R.id.textactstatus));
        assertEquals(View.GONE, act.findViewById(R.id.layoutfilterbund).getVisibility());
        click(m, R.id.posunact);
        PosFindActivity unact = next(m, PosFindActivity.class);
        waitFor(() -> text(unact, R.id.textcount).equals("总共3台"));
        assertEquals("未激活机具", text(unact, R.id.tvtitle));
        // The not-activated list hides the filter button entirely.
        assertEquals(View.GONE, unact.findViewById(R.id.layoutfilterimage).getVisibility());
    }

    // D4
    @Test
    public void remarksAreSavedAndShownAgain() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.poshold);
        PosFindActivity f = next(m, PosFindActivity.class);
        waitFor(() -> rows(f, R.id.listpos) == 6);
        // Row 5 is the last of the six in default order, XY0001, whose stored remarks load into
        // the form.
        row(f, R.id.listpos, 5).findViewById(R.id.layoutinfo).performClick();
        PosRemarksActivity r = next(f, PosRemarksActivity.class);
        waitFor(() -> text(r, R.id.name).equals("杭州西湖便利店"));
        assertEquals("放在收银台", text(r, R.id.extra));
        // The counter shows remark length over the 100-character limit: 放在收银台 is 5 characters.
        assertEquals("5/100", text(r, R.id.textlength));

        // Saving unchanged text is refused with a toast.
        click(r, R.id.tvsave);
        assertEquals("内容未修改，不必保存！", ShadowToast.getTextOfLatestToast());
        type(r, R.id.extra, "挂在门口");
        click(r, R.id.tvsave);
        waitToast("保存成功！");
        // The server nests the remark under remarks.remarks in the pos record.
        assertEquals("挂在门口", pos(this, "XY0001").getJSONObject("remarks").getString("remarks"));
        settle();   // the stored remarks are loaded again behind the waiting dialog

        // The edit dialog is prefilled with the stored phone. Confirming it saves the new name and
        // phone and keeps the remark that was saved just before.
        click(r, R.id.layoutedit);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("13900000001", ((TextView) d.findViewById(R.id.editphone)).getText().toString());
        ((TextView) d.findViewById(R.id.editname)).setText("西湖便利店");
        ((TextView) d.findViewById(R.id.editphone)).setText("13900000009");
        d.findViewById(R.id.enter).performClick();
        waitFor(() -> text(r, R.id.name).equals("西湖便利店"));
        assertEquals("挂在门口", text(r, R.id.extra));
        assertEquals("13900000009", pos(this, "XY0001").getJSONObject("remarks").getString("phone"));
    }

    // D7
    @Test
    public void partnerPickerSearchesAndNeedsAChoice() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutorder);
        PosOrderActivity o = next(m, PosOrderActivity.class);
        click(o, R.id.layoutfriend);
        PosOrderFriendActivity f = next(o, PosOrderFriendActivity.class);
        // Two partners are listed before any search. Enter with none selected toasts and leaves
        // the picker open.
        waitFor(() -> text(f, R.id.tvcount).equals("总共2个"));
        click(f, R.id.enter);
        assertEquals("请选择伙伴！", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        // The search also matches the tcode. The list row shows name(tcode), while the form shows
        // name (tcode) with a space.
        type(f, R.id.etfind, "TS1002");
        assertEquals("总共1个", text(f, R.id.tvcount));
        assertEquals("陈静(TS1002)", text(row(f, R.id.listfriend, 0), R.id.name));
        row(f, R.id.listfriend, 0).findViewById(R.id.layoutinfo).performClick();
        click(f, R.id.enter);
        assertTrue(f.isFinishing());
        assertEquals("陈静 (TS1002)", text(o, R.id.tvfriend));

        click(o, R.id.layoutfriend);   // the pick is kept: Enter again passes it on as it was
        PosOrderFriendActivity again = next(o, PosOrderFriendActivity.class);
        waitFor(() -> text(again, R.id.tvcount).equals("总共2个"));
        click(again, R.id.enter);
        assertEquals("陈静 (TS1002)", text(o, R.id.tvfriend));
    }

    // D5, D9 (success counts down back to the refreshed overview)
    @Test
    public void issueMovesTerminalsToThePartner() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutorder);
        PosOrderActivity o = next(m, PosOrderActivity.class);
        // The issue form lists 3 of the 6 terminals held.
        waitFor(() -> rows(o, R.id.listpos) == 3);
        // The checks run in order: partner first, then terminals.
        click(o, R.id.enter);
        assertEquals("请选择要调拨机具的伙伴！", ShadowToast.getTextOfLatestToast());
        pickPartner(o, "陈静");
        click(o, R.id.enter);
        assertEquals("请选择要调拨的机具！", ShadowToast.getTextOfLatestToast());

        // After taps on two different rows the total is 1台, so in this mode the later tap replaces
        // the earlier choice.
        row(o, R.id.listpos, 0).findViewById(R.id.layoutinfo).performClick();
        row(o, R.id.listpos, 1).findViewById(R.id.layoutinfo).performClick();
        assertEquals("1台", text(o, R.id.totalcount));
        // layout2 switches to batch mode. Asking for 5 of the 3 listed terminals toasts a
        // shortage; 2 narrows the list to 2 rows, and select-all marks both.
        click(o, R.id.layout2);
        type(o, R.id.editcount, "5");
        assertEquals("备选机具数量不足！", ShadowToast.getTextOfLatestToast());
        type(o, R.id.editcount, "2");
        assertEquals(2, rows(o, R.id.listpos));
        click(o, R.id.cballsel);
        assertEquals("2台", text(o, R.id.totalcount));
        click(o, R.id.enter);

        PosManageSuccessActivity s = next(o, PosManageSuccessActivity.class);
        assertEquals("调拨成功", text(s, R.id.title));
        // Both batch terminals now belong to partner A1002, while XY0006, outside the batch, stays
        // with A1000.
        assertEquals("A1002", pos(this, "XY0004").getString("agent"));
        assertEquals("A1002", pos(this, "XY0005").getString("agent"));
        assertEquals("A1000", pos(this, "XY0006").getString("agent"));
        // The success screen closes itself, the form closes with it, and the overview reloads. 6
        // held minus 2 issued leaves 4, and 3 not activated minus 2 leaves 1.
        waitFor(s::isFinishing);
        assertTrue(o.isFinishing());
        waitFor(() -> text(m, R.id.poshold).equals("4"));
        assertEquals("1", text(m, R.id.posunact));
    }

    @Test
    public void batchCountStaysWithinItsLimits() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutorder);
        PosOrderActivity o = next(m, PosOrderActivity.class);
        click(o, R.id.layout2);
        assertEquals(View.VISIBLE, o.findViewById(R.id.layoutcount).getVisibility());
        type(o, R.id.editcount, "1001");
        assertEquals("100", text(o, R.id.editcount));
        click(o, R.id.tvthousand);
        assertEquals("1000", text(o, R.id.editcount));
        click(o, R.id.tvadd);
        assertEquals("1000", text(o, R.id.editcount));
        o.findViewById(R.id.editcount).requestFocus();
        type(o, R.id.editcount, "");
        o.findViewById(R.id.etfind).requestFocus();
        assertEquals("1", text(o, R.id.editcount));
    }

    // D9 failure: the server's message, then back to the form
    @Test
    public void refusedIssueShowsTheFailureScreenAndReturnsToTheForm() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutorder);
        PosOrderActivity o = next(m, PosOrderActivity.class);
        waitFor(() -> rows(o, R.id.listpos) == 3);
        pickPartner(o, "陈静");
        row(o, R.id.listpos, 0).findViewById(R.id.layoutinfo).performClick();
        // The server refuses the terminal because its status changed after the form loaded, and
        // the toast carries the server's message naming it.
        pos(this, "XY0004").put("status", "已使用");   // activated meanwhile
        click(o, R.id.enter);
        PosManageFailActivity f = next(o, PosManageFailActivity.class);
        assertEquals("机具XY0004不可调拨", ShadowToast.getTextOfLatestToast());
        assertEquals("调拨失败", text(f, R.id.title));
        assertEquals("重新调拨", text(f, R.id.butorder));
        // Retry closes only the failure screen; the form stays open, and the terminal stays with
        // A1000.
        click(f, R.id.butorder);
        assertTrue(f.isFinishing());
        assertFalse(o.isFinishing());
        assertEquals("A1000", pos(this, "XY0004").getString("agent"));

        click(o, R.id.enter);   // refused again, and this time left with the back key
        PosManageFailActivity back = next(o, PosManageFailActivity.class);
        // After back and destroy, idling 4 seconds checks that nothing the failure screen queued
        // closes the form later.
        back.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(o.isFinishing());
    }

    // D6, D9 (success opens the record)
    @Test
    public void takeBackReturnsThePartnersTerminals() throws Exception {
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutret);
        PosReturnActivity r = next(m, PosReturnActivity.class);
        click(r, R.id.enter);
        assertEquals("请选择要回拨机具的伙伴！", ShadowToast.getTextOfLatestToast());
        pickPartner(r, "李明");
        // The list loads only after a partner is chosen and holds that partner's terminals: just
        // XY0013.
        waitFor(() -> rows(r, R.id.listpos) == 1);
        assertEquals("XY0013", text(row(r, R.id.listpos, 0), R.id.sn));
        click(r, R.id.enter);
        assertEquals("请选择要回拨的机具！", ShadowToast.getTextOfLatestToast());
        row(r, R.id.listpos, 0).findViewById(R.id.layoutinfo).performClick();
        click(r, R.id.enter);

        PosManageSuccessActivity s = next(r, PosManageSuccessActivity.class);
        assertEquals("回拨成功", text(s, R.id.title));
        assertEquals(s.findViewById(R.id.layouttoolbar), s.findViewById(R.id.title).getParent());   // the toolbar's title
        assertEquals("A1000", pos(this, "XY0013").getString("agent"));
        // The take-back success screen offers the record, whose detail names the partner as the
        // source and lists the single terminal.
        click(s, R.id.buthistory);
        OrderHistoryInfoActivity h = next(s, OrderHistoryInfoActivity.class);
        assertEquals("记录详情", text(h, R.id.tvtitle));
        assertEquals("回拨源", text(h, R.id.textname));
        assertEquals("李明", text(h, R.id.name));
        assertEquals("共1台", text(h, R.id.textcount));
        assertEquals("XY0013", text(row(h, R.id.listpos, 0), R.id.textsn));
    }

    // D8
    @Test
    public void historyListsTransfersInTheDateRange() throws Exception {
        PosManageActivity m = manage("13800000002", "3");
        click(m, R.id.tvhistory);
        PosOrderHistoryActivity h = next(m, PosOrderHistoryActivity.class);
        click(h, R.id.datestart);
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelYearPicker) d.findViewById(R.id.wheelpickeryear)).setSelectedYear(Calendar.getInstance().get(Calendar.YEAR) - 1);
        d.findViewById(R.id.enter).performClick();
        waitFor(() -> rows(h, R.id.listhistory) == 1);
        View in = row(h, R.id.listhistory, 0);
        // The first tab lists transfers to this account, titled by the sender. textdown switches
        // to transfers it made, titled by the receiver.
        assertEquals("调拨者", text(in, R.id.texttitle));
        assertEquals("王建国", text(in, R.id.textname));
        assertEquals("3台", text(in, R.id.textcount));

        click(h, R.id.textdown);
        waitFor(() -> rows(h, R.id.listhistory) == 1);
        View out = row(h, R.id.listhistory, 0);
        assertEquals("接收者", text(out, R.id.texttitle));
        assertEquals("张伟", text(out, R.id.textname));
        out.findViewById(R.id.layoutinfo).performClick();
        // Tapping a row opens its record, which lists both terminals; the second is XY0022.
        OrderHistoryInfoActivity info = next(h, OrderHistoryInfoActivity.class);
        assertEquals("共2台", text(info, R.id.textcount));
        assertEquals(2, rows(info, R.id.listpos));
        assertEquals("XY0022", text(row(info, R.id.listpos, 1), R.id.textsn));
    }

    @Test
    public void historyShowsOnlyTheTabLastChosen() throws Exception {
        // Replaces the server's issueList handler. Each answer is one row whose date carries the
        // query's t value, so rows from different queries differ.
        server.on("issueList", r -> {
            if (r.s("type").equals(r.s("t")))   // the first tab's queries answer late
                r.db.wait(200);
            return ApiServer.ok(new JSONArray().put(Store.obj("date", "2024-03-0" + r.s("t") + " 10:00:00")));
        });
        PosManageActivity m = manage("13800000002", "3");
        click(m, R.id.tvhistory);
        PosOrderHistoryActivity h = next(m, PosOrderHistoryActivity.class);
        // The tab is switched while the first tab's queries are still being answered. After both
        // settle calls the list still holds the second tab's 2 rows and nothing more, so late
        // answers for the earlier tab are not added.
        click(h, R.id.textdown);
        waitFor(() -> rows(h, R.id.listhistory) == 2);
        settle();
        settle();
        assertEquals(2, rows(h, R.id.listhistory));
    }

    @Test
    public void historyMergesIssuedAndTakenBackNewestFirst() throws Exception {
        // Account 13800000001 first takes XY0013 back from 李明. Logging in as 13800000002 then
        // shows a held count fallen from 3 to 2.
        PosManageActivity m = manage("13800000001", "6");
        click(m, R.id.layoutret);
        PosReturnActivity r = next(m, PosReturnActivity.class);
        pickPartner(r, "李明");
        waitFor(() -> rows(r, R.id.listpos) == 1);
        row(r, R.id.listpos, 0).findViewById(R.id.layoutinfo).performClick();
        click(r, R.id.enter);
        next(r, PosManageSuccessActivity.class);

        PosManageActivity m2 = manage("13800000002", "2");
        click(m2, R.id.tvhistory);
        PosOrderHistoryActivity h = next(m2, PosOrderHistoryActivity.class);
        // The sent tab merges issues and take-backs. The new take-back, with 王建国 as taker, sorts
        // ahead of the older issue.
        click(h, R.id.textdown);
        waitFor(() -> rows(h, R.id.listhistory) == 2);
        assertEquals("回拨者", text(row(h, R.id.listhistory, 0), R.id.texttitle));
        assertEquals("王建国", text(row(h, R.id.listhistory, 0), R.id.textname));
        assertEquals("接收者", text(row(h, R.id.listhistory, 1), R.id.texttitle));
    }

    /**
     * Same read as the Activity overload, but on a row view; overload resolution picks by the
     * first argument's type.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

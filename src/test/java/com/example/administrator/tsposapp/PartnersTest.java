/*
 * Drives the partner screens through Robolectric against the fake server. It covers the partner
 * list with its parent row, sorting, search and dialing; the detail screens for product types 4
 * and 1; the rate and return change screens with their checks, wheel picker and confirm dialog;
 * the new-partner list; and the personal detail with day and month rows and sub-lists. Tests shape
 * data by adding deals, editing stored prices or replacing a handler with server.on, and they set
 * static flags such as Global.EditPrice and Global.CurCompanyType. List rows are checked through
 * the adapter's Map items, not their views.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.itheima.wheelpicker.WheelPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partners (MyFriendActivity = MyChildActivity), their rates and details. */
public class PartnersTest extends ServerTest {

    /** Opens the partner screen from the Business tab's partner tile (proveType 1 or 4 passes its gate). */
    private MyFriendActivity partners(String phone) throws Exception {
        // Logs in with the shared test password, then opens the list as below.
        return partners(login(phone, "123456"));
    }

    private MyFriendActivity partners(MainActivity main) throws Exception {
        // open goes through the business tab, then the partner tile. The wait needs a set adapter
        // with at least one row, so it suits only accounts that have partners.
        MyFriendActivity friends = open(main, R.id.tabbusiness, R.id.layoutmyfriend, MyFriendActivity.class);
        waitFor(() -> ((ListView) friends.findViewById(R.id.listchild)).getAdapter() != null && ((ListView) friends.findViewById(R.id.listchild)).getCount() > 0);
        return friends;
    }

    /** A1001's Xzf detail from A1000's partner list, loaded. */
    private AgentInfoXzfActivity xzfDetail() throws Exception {
        MyFriendActivity friends = partners("13800000001");
        item(friends, R.id.listchild, 1);
        AgentInfoXzfActivity detail = next(friends, AgentInfoXzfActivity.class);
        // Waiting for the 0.61% rate ensures the detail's request has answered before tests tap
        // its rows.
        waitFor(() -> text(detail, R.id.pricenotfrozen).equals("0.61%"));
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(Activity a, int list, int position, String key) {
        // The cast assumes each adapter item is a Map<String, String>, so a row's bound data can
        // be read without inflating a view. Another item type would fail with ClassCastException.
        return ((Map<String, String>) ((ListView) a.findViewById(list)).getAdapter().getItem(position)).get(key);
    }

    private static void item(Activity a, int list, int position) {
        ListView l = (ListView) a.findViewById(list);
        // performItemClick passes a null view and uses the position as the id, so a listener that
        // dereferences the view would fail here.
        l.performItemClick(null, position, position);
    }

    private void deal(String agent, String money) {
        // Holding db's monitor keeps the insert from interleaving with other code that locks the
        // same store.
        synchronized (server.db) {
            // Each deal is a type 4 card deal dated today in yyyyMMdd, so it counts toward today's
            // totals. Map.of rejects null values, so agent and money must be set.
            server.db.add("deals", new JSONObject(Map.of("agent", agent, "type", "4", "money", money, "method", "刷卡",
                    "date", new SimpleDateFormat("yyyyMMdd").format(new Date()))));
        }
    }

    private JSONObject price(String agent, String type) {
        // Reads the agent's price object for one product type straight from the store;
        // optJSONObject yields null for a type the agent lacks.
        return server.db.agent(agent).optJSONObject("price").optJSONObject(type);
    }

    /**
     * Presses the positive button of the newest dialog; that dialog must be an AlertDialog or the
     * cast throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void partnerListWithParentSearchSortAndCall() throws Exception {
        // Seeds today's deals: one of 50000.00 for A1003 and three of 10.00 for A1004. The newest
        // partner's row then shows the ￥30.00 sum of its three deals.
        deal("A1003", "50000.00");
        deal("A1004", "10.00");
        deal("A1004", "10.00");
        deal("A1004", "10.00");
        MyFriendActivity friends = partners("13800000002");
        waitFor(() -> text(friends, R.id.textcount).equals("共2个") && text(friends, R.id.parentname).equals("王建国"));
        assertEquals("推荐码：TS1000", text(friends, R.id.parenttcode));
        assertEquals("刘洋", row(friends, R.id.listchild, 0, "agentName"));   // newest first
        View first = ((ListView) friends.findViewById(R.id.listchild)).getAdapter().getView(0, null, null);
        assertEquals("￥30.00", ((TextView) first.findViewById(R.id.money)).getText().toString());
        assertEquals("3笔", ((TextView) first.findViewById(R.id.dealcount)).getText().toString());

        Spinner order = (Spinner) friends.findViewById(R.id.ordertype);
        // Calling the listener directly applies a sort at once. Option 1 puts the 50000.00 partner
        // first, so it sorts by money, largest first. Option 2 returns the three-deal partner to
        // the top, so it sorts by deal count.
        order.getOnItemSelectedListener().onItemSelected(order, null, 1, 1);
        assertEquals("张伟", row(friends, R.id.listchild, 0, "agentName"));
        order.getOnItemSelectedListener().onItemSelected(order, null, 2, 2);
        assertEquals("刘洋", row(friends, R.id.listchild, 0, "agentName"));

        // The search filters as the text changes, so count and rows are checked without waiting;
        // matching the phone leaves one partner.
        type(friends, R.id.etfind, "13800000004");
        assertEquals("共1个", text(friends, R.id.textcount));
        assertEquals("张伟", row(friends, R.id.listchild, 0, "agentName"));

        click(friends, R.id.parentphone);
        Intent dial = shadowOf(friends).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the parent's tel: URI instead of placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void partnersWithoutMoneyOrWithDecimalDealsAreSortedAsZeroAndWhole() throws Exception {
        // The replacement handler returns one partner with empty money and a deal count of "2.0",
        // and one with 5.00 and "1".
        server.on("getChildList", r -> ApiServer.ok(new JSONArray().put(Store.obj("agentName", "李明", "money", "", "deal", "2.0"))
                .put(Store.obj("agentName", "陈静", "money", "5.00", "deal", "1"))));
        MyFriendActivity friends = partners("13800000001");
        Spinner order = (Spinner) friends.findViewById(R.id.ordertype);
        order.getOnItemSelectedListener().onItemSelected(order, null, 1, 1);
        // Empty money must sort as zero, so 5.00 leads by money; "2.0" must read as 2, so that
        // partner leads by deals.
        assertEquals("陈静", row(friends, R.id.listchild, 0, "agentName"));
        order.getOnItemSelectedListener().onItemSelected(order, null, 2, 2);
        assertEquals("李明", row(friends, R.id.listchild, 0, "agentName"));
    }

    @Test
    public void topAgentHasNoParentRow() throws Exception {
        MyFriendActivity friends = partners("13800000001");
        // The top agent has no parent, so the parent row is hidden.
        waitFor(() -> friends.findViewById(R.id.layoutparent).getVisibility() == View.GONE);
    }

    @Test
    public void partnerDetailForXzfAndAnposProducts() throws Exception {
        // Each case gives the product type, the detail activity's simple name and the expected
        // rate: type 1 shows three decimals in price1, and type 4 shows two decimals in
        // pricenotfrozen.
        String[][] cases = {{"4", "AgentInfoXzfActivity", "0.61%"}, {"1", "AgentInfoActivity", "0.520%"}};
        MainActivity main = login("13800000001", "123456");
        for (String[] c : cases) {
            // product switches the current product before the list is reopened, so the same row
            // opens a different detail screen.
            product(main, c[0]);
            MyFriendActivity friends = partners(main);
            waitFor(() -> "李明".equals(row(friends, R.id.listchild, 1, "agentName")));
            item(friends, R.id.listchild, 1);
            // Builds the class from this test's package and the simple name; the unchecked cast
            // only narrows the generic type for next.
            Activity detail = next(friends, (Class<Activity>) Class.forName(getClass().getPackage().getName() + "." + c[1]));
            int rate = c[0].equals("1") ? R.id.price1 : R.id.pricenotfrozen;
            waitFor(() -> text(detail, R.id.name).equals("李明"));
            assertEquals(c[2], text(detail, rate));
            assertEquals("伙伴政策", text(detail, R.id.tvtitle));
        }
    }

    @Test
    public void ownPolicyIsLockedAndEditPriceLocksRatesOnly() throws Exception {
        MyFriendActivity friends = partners("13800000001");
        click(friends, R.id.mypolicy);
        AgentInfoXzfActivity own = next(friends, AgentInfoXzfActivity.class);
        waitFor(() -> text(own, R.id.pricenotfrozen).equals("0.60%"));
        assertEquals("我的政策", text(own, R.id.tvtitle));
        assertEquals("100.00元", text(own, R.id.retnuma));
        assertEquals("6台", text(own, R.id.poscount));
        click(own, R.id.layoutnotfrozen);
        click(own, R.id.layoutreta);
        click(own, R.id.phonecall);
        // On one's own policy, the rate row, the return row and the phone all start nothing.
        assertNull(shadowOf(own).getNextStartedActivity());

        // With EditPrice set to 1, a partner's rate row starts nothing, while the return row still
        // opens its change screen.
        Global.EditPrice = "1";
        item(friends, R.id.listchild, 0);
        AgentInfoXzfActivity child = next(friends, AgentInfoXzfActivity.class);
        click(child, R.id.layoutnotfrozen);
        assertNull(shadowOf(child).getNextStartedActivity());
        click(child, R.id.layoutreta);
        next(child, ChangeReturnXzfActivity.class);
    }

    @Test
    public void changeChildRatesAndReturnsIsStoredAndShown() throws Exception {
        AgentInfoXzfActivity detail = xzfDetail();
        click(detail, R.id.layoutnotfrozen);
        ChangePriceXzfActivity change = next(detail, ChangePriceXzfActivity.class);
        ViewGroup rows = (ViewGroup) change.findViewById(R.id.layoutprice);
        // The change screen builds one row per value inside layoutprice. Child 0 holds the
        // unfrozen rate, prefilled from the detail.
        TextView notFrozen = (TextView) rows.getChildAt(0).findViewById(R.id.pricevalue);
        assertEquals("0.61", notFrozen.getText().toString());
        notFrozen.setText("0.65");
        click(change, R.id.enter);
        confirm();
        // After the confirm, the change screen finishes and the detail reloads the new rate; the
        // stored notFrozen becomes 0.65, and oldFrozen is checked at 0.63.
        waitFor(() -> change.isFinishing() && text(detail, R.id.pricenotfrozen).equals("0.65%"));
        assertEquals("变更已受理", ShadowToast.getTextOfLatestToast());
        assertEquals("0.65", price("A1001", "4").optString("notFrozen"));
        assertEquals("0.63", price("A1001", "4").optString("oldFrozen"));

        click(detail, R.id.layoutretb);
        // Child 1 of the return screen is the second return; it is stored as returnTwo and shown
        // with two decimals.
        ChangeReturnXzfActivity ret = next(detail, ChangeReturnXzfActivity.class);
        ((TextView) ((ViewGroup) ret.findViewById(R.id.layoutprice)).getChildAt(1).findViewById(R.id.pricevalue)).setText("40");
        click(ret, R.id.enter);
        confirm();
        waitFor(() -> text(detail, R.id.retnumb).equals("40.00元"));
        assertEquals("40", price("A1001", "4").optString("returnTwo"));
    }

    @Test
    public void changeRefusesEmptyZeroAndUnchangedValues() throws Exception {
        AgentInfoXzfActivity detail = xzfDetail();
        click(detail, R.id.layoutcost1);
        ChangePriceXzfActivity change = next(detail, ChangePriceXzfActivity.class);
        TextView cost = (TextView) ((ViewGroup) change.findViewById(R.id.layoutprice)).getChildAt(3).findViewById(R.id.pricevalue);
        // The checks run in order: an unchanged form, then an empty value, then zero. Each is
        // refused with a toast before any confirm dialog, so the stored 0.52 of cost rate one
        // survives.
        click(change, R.id.enter);
        assertEquals("未做任何修改！", ShadowToast.getTextOfLatestToast());
        cost.setText("");
        click(change, R.id.enter);
        assertEquals("成本费率一不可为空！", ShadowToast.getTextOfLatestToast());
        cost.setText("0");
        click(change, R.id.enter);
        assertEquals("成本费率一不可为零！", ShadowToast.getTextOfLatestToast());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog));   // no confirm question
        assertEquals("0.52", price("A1001", "4").optString("costOne"));
    }

    @Test
    public void anposRateChangeWithWheelAndConfirmRefreshesDetailAndList() throws Exception {
        price("A1000", "1").put("shareProfitPercent", "60");   // below the partner's 70: no share to offer
        MainActivity main = login("13800000001", "123456");
        product(main, "1");
        MyFriendActivity friends = partners(main);
        item(friends, R.id.listchild, 1);
        AgentInfoActivity detail = next(friends, AgentInfoActivity.class);
        waitFor(() -> text(detail, R.id.price1).equals("0.520%"));
        click(detail, R.id.layoutprice1);
        ChangePriceAnposActivity change = next(detail, ChangePriceAnposActivity.class);
        waitFor(() -> text(change, R.id.price1).equals("0.520"));
        settle();   // the parent's rates, the wheel's lower bound, come in a second request

        click(change, R.id.enter);
        assertEquals("未做任何修改！", ShadowToast.getTextOfLatestToast());
        click(change, R.id.layoutpersent);
        // Accepting the share-percent dialog without moving it sets 70.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        assertEquals("70", text(change, R.id.persent));

        click(change, R.id.layoutprice1);   // parent's 0.500 up to 0.55 in steps of 0.005; 0.520 preselected
        Dialog wheel = ShadowDialog.getLatestDialog();
        WheelPicker picker = (WheelPicker) wheel.findViewById(R.id.wheelpicker);
        // The lower bound is 0.500 and the step is 0.005, so position 4 is 0.500 + 4 × 0.005 =
        // 0.520, and position 6 is 0.530, shown with three decimals.
        assertEquals(4, picker.getCurrentItemPosition());
        picker.setSelectedItemPosition(6);
        wheel.findViewById(R.id.enter).performClick();
        assertEquals("0.530", text(change, R.id.price1));

        // The adapter is kept to prove that the list gets a new one after the change.
        Object list = ((ListView) friends.findViewById(R.id.listchild)).getAdapter();
        click(change, R.id.enter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the cancelled dialog's dismissal run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        click(change, R.id.enter);   // still a change after a cancel
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        waitFor(() -> change.isFinishing() && text(detail, R.id.price1).equals("0.530%"));
        assertEquals("变更已受理", ShadowToast.getTextOfLatestToast());
        // Both the rate and the share percent are saved for A1001 on product 1.
        assertEquals("0.530", price("A1001", "1").optString("shareRate1"));
        assertEquals("70", price("A1001", "1").optString("shareProfitPercent"));
        waitFor(() -> ((ListView) friends.findViewById(R.id.listchild)).getAdapter() != list);
    }

    @Test
    public void anposRatesLockedByEditPrice() throws Exception {
        MainActivity main = login("13800000001", "123456");
        product(main, "1");
        MyFriendActivity friends = partners(main);
        // The flag is set before the detail opens. After both rate rows are tapped on the change
        // screen, the newest dialog has no wheel picker.
        Global.EditPrice = "1";
        item(friends, R.id.listchild, 0);   // 陈静 has no Anpos rates
        AgentInfoActivity detail = next(friends, AgentInfoActivity.class);
        waitFor(() -> text(detail, R.id.name).equals("陈静"));
        click(detail, R.id.layoutprice1);
        ChangePriceAnposActivity change = next(detail, ChangePriceAnposActivity.class);
        click(change, R.id.layoutprice1);
        click(change, R.id.layoutprice4);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.wheelpicker));
        assertEquals("0.550", text(change, R.id.price1));   // the defaults fill an empty map
    }

    @Test
    public void addPartnerShowsCodeAndNewPartnersAndIsHiddenForType10() throws Exception {
        MainActivity main = login("13800000006", "123456");
        // This account is opened with open directly, without the helper's wait for partner rows.
        MyFriendActivity friends = open(main, R.id.tabbusiness, R.id.layoutmyfriend, MyFriendActivity.class);
        click(friends, R.id.layoutnewagent);
        NewAgentActivity add = next(friends, NewAgentActivity.class);
        waitFor(() -> text(add, R.id.textcount).equals("新增伙伴共1个"));
        assertEquals("推荐码：TS1005", text(add, R.id.tcode));
        assertEquals("孙丽", row(add, R.id.listagent, 0, "agentName"));

        // With company type 10, a freshly opened partner screen hides the new-partner row; this
        // test does not restore the static flag.
        Global.CurCompanyType = "10";
        MyFriendActivity other = open(main, R.id.tabbusiness, R.id.layoutmyfriend, MyFriendActivity.class);
        assertEquals(View.GONE, other.findViewById(R.id.layoutnewagent).getVisibility());
    }

    @Test
    public void monthRowSumsItsDaysExactly() throws Exception {
        // 16777217 is 2^24 + 1, the first integer a float cannot hold. Summing two in float would
        // show 33554432, so the ￥33554434.00 month row proves the days are added without float
        // rounding.
        server.on("agentResultList", r -> ApiServer.ok(new JSONArray().put(Store.obj("date", "20240302", "money", "16777217.00"))
                .put(Store.obj("date", "20240301", "money", "16777217.00"))));
        MainActivity main = login("13800000001", "123456");
        HomeFragment.homefragment.getView().findViewById(R.id.entrypersoninfo).performClick();
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        ListView days = (ListView) info.findViewById(R.id.listdata);
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
        // ordermonth switches the list to month rows; both days fall in one month, so row 0
        // carries their total.
        click(info, R.id.ordermonth);
        assertEquals("￥33554434.00", ((TextView) days.getAdapter().getView(0, null, null).findViewById(R.id.texttotaldeal)).getText().toString());
    }

    @Test
    public void ownDetailFromHomeWithCountsRowsAndLists() throws Exception {
        MainActivity main = login("13800000001", "123456");
        HomeFragment.homefragment.getView().findViewById(R.id.entrypersoninfo).performClick();
        PersonInfoActivity info = next(main, PersonInfoActivity.class);
        // The activated count and the day list are both awaited before the labels are read.
        waitFor(() -> text(info, R.id.infoactcount).equals("3台") && ((ListView) info.findViewById(R.id.listdata)).getAdapter() != null);
        assertEquals("个人详情", text(info, R.id.tvtitle));
        assertEquals("王建国", text(info, R.id.resname));
        assertEquals("推荐码：TS1000", text(info, R.id.tcode));
        assertEquals("已认证", text(info, R.id.status));
        assertEquals("13800000001", text(info, R.id.infophone));
        assertEquals("2个", text(info, R.id.infochildcount));
        assertEquals("3个", text(info, R.id.infotenantcount));
        assertEquals("6个", text(info, R.id.infogrsoncount));
        assertEquals("7个", text(info, R.id.infogrsontenantcount));
        ListView days = (ListView) info.findViewById(R.id.listdata);
        assertEquals(8, days.getAdapter().getCount());   // the days with deals or new merchants
        assertEquals("￥2058.00", ((TextView) days.getAdapter().getView(0, null, null).findViewById(R.id.texttotaldeal)).getText().toString());
        click(info, R.id.ordermonth);
        // Month rows merge days, so there must be fewer than eight.
        assertTrue(days.getAdapter().getCount() < 8);

        click(info, R.id.layoutactcount);
        PosListActivity pos = next(info, PosListActivity.class);
        waitFor(() -> ((ListView) pos.findViewById(R.id.listpos)).getAdapter() != null);
        assertEquals("激活机具", text(pos, R.id.tvtitle));
        assertEquals(3, ((ListView) pos.findViewById(R.id.listpos)).getAdapter().getCount());
        // The activated-terminal list has three rows with XY0001 first, matching the 3台 count.
        assertEquals("XY0001", row(pos, R.id.listpos, 0, "sn"));

        click(info, R.id.layouttenantcount);
        PersonListActivity tenants = next(info, PersonListActivity.class);
        waitFor(() -> text(tenants, R.id.textcount).equals("共3个"));
        assertEquals("我的商户", text(tenants, R.id.tvtitle));

        // Searching inside listinfo picks the row's layoutchildcount instead of the first view
        // with that id in the whole screen.
        info.findViewById(R.id.listinfo).findViewById(R.id.layoutchildcount).performClick();   // the rows have one too
        PersonListActivity children = next(info, PersonListActivity.class);
        waitFor(() -> text(children, R.id.textcount).equals("共2个"));
        item(children, R.id.listperson, 0);
        // A child from the list opens the same PersonInfoActivity, titled for a partner.
        PersonInfoActivity partner = next(children, PersonInfoActivity.class);
        waitFor(() -> text(partner, R.id.resname).equals("李明"));
        assertEquals("伙伴详情", text(partner, R.id.tvtitle));
        partner.findViewById(R.id.listinfo).findViewById(R.id.layoutchildcount).performClick();   // partner details open no lists
        assertNull(shadowOf(partner).getNextStartedActivity());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(children);   // back to the list, then back again
        click(info, R.id.layoutactcount);
        next(info, PosListActivity.class);
        // PosListActivity.sAgentId is static, so its value outlives the screens. After the partner
        // detail and the resumed list, the own detail must still open terminals for Global.Agent.
        assertEquals(Global.Agent, PosListActivity.sAgentId);   // the user's own terminals again
    }
}

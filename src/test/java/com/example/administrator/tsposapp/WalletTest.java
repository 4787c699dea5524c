/*
 * Exercises the wallet screen and the screens it leads to, for the account logged in with
 * 13800000001. These are the reward pages and their withdraw gates, the income and record lists
 * with paging and refresh, the withdraw form through success and refusal, the bills, the
 * withdrawal book and the income detail lists. wallet logs in and waits until the total income is
 * no longer 0.00; records and withdrawForm chain further screens onto it. Tests read views through
 * the text, row and rows helpers. Some first add rows with server.db.add or force failures with
 * server.on.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.tsposapp.bill.BillActivity;
import com.example.administrator.tsposapp.bill.BillInfoActivity;
import com.itheima.wheelpicker.WheelPicker;
import com.itheima.wheelpicker.widgets.WheelMonthPicker;
import com.itheima.wheelpicker.widgets.WheelYearPicker;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, income, withdrawal and bills, as agent A1000 (product 4). */
public class WalletTest extends ServerTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row `pos` of a list as its adapter binds it. */
    static View row(Activity a, int listId, int pos) {
        ListView lv = (ListView) a.findViewById(listId);
        // A null convertView makes the adapter inflate and bind a fresh row, even at positions the
        // ListView has not laid out.
        return lv.getAdapter().getView(pos, null, lv);
    }

    static int rows(Activity a, int listId) {
        ListView lv = (ListView) a.findViewById(listId);
        // Gives -1 while no adapter is set, so a wait for a count of 0 or more keeps polling until
        // the screen attaches one.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    static String started(Activity a) {
        // Robolectric's getNextStartedActivity removes the start it returns, so successive calls
        // see successive starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the day picker of a date field and confirms the given date. */
    static void pick(Activity a, int id, Calendar c) {
        click(a, id);
        // The latest dialog is taken to be the picker the click opened. Its month is set as 1 to
        // 12 from Calendar's 0-based month, and its day as a 0-based position, so 15 March sets
        // month 3 and position 14.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelYearPicker) d.findViewById(R.id.wheelpickeryear)).setSelectedYear(c.get(Calendar.YEAR));
        ((WheelMonthPicker) d.findViewById(R.id.wheelpickermonth)).setSelectedMonth(c.get(Calendar.MONTH) + 1);
        ((WheelPicker) d.findViewById(R.id.wheelpickerday)).setSelectedItemPosition(c.get(Calendar.DAY_OF_MONTH) - 1);
        // Confirming writes the chosen date into the field, which is what makes the screen check
        // or reload.
        d.findViewById(R.id.enter).performClick();
    }

    static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Running the main looper lets the button's handler, and any work it posts, finish before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        // A negative n gives a date in the future: daysAgo(-1) is tomorrow.
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    private WalletActivity wallet() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrywallet);
        final WalletActivity w = next(main, WalletActivity.class);
        // The total reads 0.00 until the wallet request returns.
        waitFor(() -> !text(w, R.id.totalincome).equals("0.00"));
        return w;
    }

    /** The records screen behind a reward screen's detail link. */
    private InComeActivity records(int tile, Class<? extends Activity> screen, int link) throws Exception {
        // Wallet, then a tile's reward page, then its detail link, each reached through next.
        WalletActivity w = wallet();
        click(w, tile);
        Activity reward = next(w, screen);
        click(reward, link);
        return next(reward, InComeActivity.class);
    }

    private void addAward(String type, String date, String money) {
        // Each call adds one award for agent A1000 under type 4, with the given award type, date
        // and amount.
        server.db.add("awards", Store.obj("agent", "A1000", "type", "4", "awardType", type, "awardName", "日结服务费",
                "sumMoney", money, "awardDateTime", date, "awardSourceType", "0", "awardSource", "测试商户"));
    }

    @Test
    public void walletShowsSumsAndOpensEachTile() throws Exception {
        WalletActivity w = wallet();
        // Totals and the withdrawable amount of each reward kind, as the seed gives them.
        assertEquals("1065.95", text(w, R.id.totalincome));
        assertEquals("945.95", text(w, R.id.totalbalance));
        assertEquals("可提现金额：￥549.00", text(w, R.id.actmoney));
        assertEquals("可提现金额：￥0.95", text(w, R.id.dealmoney));
        assertEquals("可提现金额：￥330.00", text(w, R.id.richmoney));
        assertEquals("可提现金额：￥66.00", text(w, R.id.othermoney));
        int[] tiles = {R.id.layoutincome, R.id.cashdetail, R.id.layoutact, R.id.layoutdeal, R.id.layoutrich, R.id.layoutother};
        Class<?>[] screens = {TotalIncomeActivity.class, BillActivity.class, ActRewardActivity.class, DealRewardActivity.class,
                RichRewardActivity.class, OtherRewardActivity.class};
        // Each tile's start is popped by started, so the next tile's start is the one read next.
        for (int i = 0; i < tiles.length; i++) {
            click(w, tiles[i]);
            assertEquals(screens[i].getName(), started(w));
        }
    }

    @Test
    public void monthlyIncomeAndOneMonth() throws Exception {
        WalletActivity w = wallet();
        click(w, R.id.layoutincome);
        final TotalIncomeActivity t = next(w, TotalIncomeActivity.class);
        waitFor(() -> text(t, R.id.totalCount).equals("共10笔"));
        assertEquals("总计：￥1065.95", text(t, R.id.totalmoney));
        View first = row(t, R.id.listincome, 0);
        String month = text(first, R.id.listincomdedate), money = text(first, R.id.listmoney);
        // The month and amount of the first row are read before it is opened, so the detail can be
        // matched against them.
        first.findViewById(R.id.layoutinfo).performClick();
        final TotalIncomeInfoActivity info = next(t, TotalIncomeInfoActivity.class);
        waitFor(() -> text(info, R.id.tvdate).equals(month));
        assertEquals(money, text(info, R.id.tvtotal));
        assertTrue(rows(info, R.id.listincome) > 0);

        // from this month on: the seed's awards that fall in this month
        int n = 0;
        // Counts the offsets whose date is still in the current month. On the 10th, for example,
        // offsets 1, 2 and 3 stay in the month and 15 does not, so n is 3.
        for (int d : new int[]{1, 2, 3, 15, 20, 25, 30, 40, 50, 70})
            if (daysAgo(d).get(Calendar.MONTH) == daysAgo(0).get(Calendar.MONTH)) n++;
        final String count = "共" + n + "笔";
        final int rows = n;
        ((TextView) t.findViewById(R.id.datestart)).setText(new SimpleDateFormat("yyyy-MM").format(daysAgo(0).getTime()));
        // Setting the start month's text alone makes the screen reload. Its monthly list then has
        // one row if any award falls in this month, or none otherwise, hence min(rows, 1).
        waitFor(() -> text(t, R.id.totalCount).equals(count) && rows(t, R.id.listincome) == Math.min(rows, 1));
    }

    // ---- ActReward, DealReward ----

    @Test
    public void rewardPagesShowAllotmentsAndLinks() throws Exception {
        WalletActivity w = wallet();
        click(w, R.id.layoutact);
        ActRewardActivity act = next(w, ActRewardActivity.class);
        // The activity reward page shows three allotments. Its team link sets InComeActivity.nType
        // to 2 and its deposit link sets GetMoneyActivity.sCashType; the asserts read these static
        // fields.
        assertEquals("150.00", text(act, R.id.tvstandmoney));
        assertEquals("300.00", text(act, R.id.tvteammoney));
        assertEquals("99.00", text(act, R.id.tvdepositmoney));
        click(act, R.id.tvteamdetail);
        assertEquals(InComeActivity.class.getName(), started(act));
        assertEquals(2, InComeActivity.nType);
        click(act, R.id.tvdepositgetmoney);
        assertEquals(GetMoneyActivity.class.getName(), started(act));
        assertEquals("depositAward", GetMoneyActivity.sCashType);

        // The wallet stays open under each reward page, so w can be clicked again for the next
        // page.
        click(w, R.id.layoutdeal);
        DealRewardActivity deal = next(w, DealRewardActivity.class);
        assertEquals("0.95", text(deal, R.id.tvdealmoney));
        click(deal, R.id.tvdealgetmoney);
        assertEquals(GetMoneyActivity.class.getName(), started(deal));
        assertEquals("allotProfits", GetMoneyActivity.sCashType);

        click(w, R.id.layoutrich);
        RichRewardActivity rich = next(w, RichRewardActivity.class);
        assertEquals("50.00", text(rich, R.id.tvvouchermoney));
        assertEquals("80.00", text(rich, R.id.tvactmoney));
        assertEquals(View.GONE, rich.findViewById(R.id.layoutaward).getVisibility());   // product 4
        click(rich, R.id.tvactdetail);
        assertEquals(InComeActivity.class.getName(), started(rich));
        assertEquals(7, InComeActivity.nType);
        click(rich, R.id.tvvouchergetmoney);
        assertEquals(GetMoneyActivity.class.getName(), started(rich));
        assertEquals("voucher", GetMoneyActivity.sCashType);

        click(w, R.id.layoutother);
        OtherRewardActivity other = next(w, OtherRewardActivity.class);
        assertEquals("66.00", text(other, R.id.tvothermoney));
        click(other, R.id.tvothergetmoney);   // activityAward's withdraw switch is off
        // With the switch off, the tap only toasts and starts nothing.
        assertEquals("数据正在维护，暂时关闭提现功能", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void withdrawGateByProveType() throws Exception {
        WalletActivity w = wallet();
        click(w, R.id.layoutrich);
        RichRewardActivity rich = next(w, RichRewardActivity.class);
        // For each proveType in the list, the dialog shows its message and the negative button
        // starts the card screen; 2, for example, gives the rejection message.
        String[][] cases = {{"2", "您提交的资料被拒绝请重新进行实名认证！"}, {"3", "是否进行实名认证？"}, {"4", "是否进行实名认证？"}};
        for (String[] c : cases) {
            Global.proveType = c[0];
            click(rich, R.id.tvvouchergetmoney);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[1], shadowOf(d).getMessage().toString());
            press(d, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(CardActivity.class.getName(), started(rich));
        }
        // 0 shows the under-review message, and its negative button starts nothing.
        Global.proveType = "0";
        click(rich, R.id.tvvouchergetmoney);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("实名认证审核中，功能暂不可用！", shadowOf(d).getMessage().toString());
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(rich).getNextStartedActivity());
    }

    // ---- OtherInfoActivity ----

    @Test
    public void rewardRecordsByTypeAndTheirDetail() throws Exception {
        final InComeActivity in = records(R.id.layoutact, ActRewardActivity.class, R.id.tvstanddetail);
        // The standard-detail link's records are two rows totalling 250.00.
        waitFor(() -> text(in, R.id.totalcount).equals("共2笔"));
        assertEquals("总计:￥250.00", text(in, R.id.totalmoney));
        View r0 = row(in, R.id.listincome, 0);
        assertEquals("来源商户：杭州西湖便利店", text(r0, R.id.listextra));
        r0.findViewById(R.id.layoutinfo).performClick();
        IncomeInfoActivity info = next(in, IncomeInfoActivity.class);
        assertEquals("￥150.00", text(info, R.id.tvmoney));
        // The detail's third line holds the terminal serial, and the sixth block is hidden for
        // this record.
        assertEquals("机具序列号", text(info, R.id.tvname3));
        assertEquals("XY0001", text(info, R.id.tvvalue3));
        assertEquals(View.GONE, info.findViewById(R.id.layout6).getVisibility());
    }

    @Test
    public void serviceFeeRecordsPageAndRefresh() throws Exception {
        // Twenty-five extra service-fee awards of 1.00 each. With the seed's two the total is 27,
        // shown as a page of 20 and then the remaining 7.
        for (int i = 0; i < 25; i++) addAward("allotProfits", Store.date(-5, "yyyy-MM-dd HH:mm:ss"), "1.00");
        final InComeActivity in = records(R.id.layoutdeal, DealRewardActivity.class, R.id.tvdealdetail);
        waitFor(() -> rows(in, R.id.listincome) == 20);
        assertEquals("共27笔", text(in, R.id.totalcount));
        RefreshLayout layout = (RefreshLayout) in.findViewById(R.id.xrefreshview);
        in.onLoadMore(layout);
        waitFor(() -> rows(in, R.id.listincome) == 27);
        // A third page would be empty, so asking for more only toasts the end of the list.
        in.onLoadMore(layout);
        assertEquals("已到最底部", ShadowToast.getTextOfLatestToast());
        // Pulling down reloads the list back to the first page of 20.
        pull(in.findViewById(R.id.xrefreshview), true);
        waitFor(() -> rows(in, R.id.listincome) == 20);

        // a partner-sourced service fee asks the server for the partner's tier
        row(in, R.id.listincome, 1).findViewById(R.id.layoutinfo).performClick();   // R0006, after R0005 of yesterday
        IncomeInfoActivity info = next(in, IncomeInfoActivity.class);
        // The partner's tier arrives from a further request, so the wait is on the rate text.
        waitFor(() -> text(info, R.id.tvvalue2).equals("0.52%"));
        assertEquals("0.02%", text(info, R.id.tvvalue3));
    }

    @Test
    public void activityAwardRecordOpensItsDetail() throws Exception {
        final InComeActivity in = records(R.id.layoutother, OtherRewardActivity.class, R.id.tvotherdetail);
        // The other-reward page's records hold one activity award.
        waitFor(() -> text(in, R.id.totalcount).equals("共1笔"));
        row(in, R.id.listincome, 0).findViewById(R.id.layoutinfo).performClick();
        IncomeInfoActivity info = next(in, IncomeInfoActivity.class);
        assertEquals("春季冲量活动", text(info, R.id.tvvalue1));
        // The detail's first line opens the activity's own page, which shows its name, rule,
        // amount and a visible reason block.
        click(info, R.id.layout1);
        OtherInfoActivity other = next(info, OtherInfoActivity.class);
        assertEquals("春季冲量活动", text(other, R.id.othername));
        assertEquals("活动期内新激活机具满１０台奖励６６元", text(other, R.id.otherrule));
        assertEquals("￥６６．００", text(other, R.id.othermoney));
        assertEquals(View.VISIBLE, other.findViewById(R.id.layoutreason1).getVisibility());
    }

    private GetMoneyActivity withdrawForm() throws Exception {
        WalletActivity w = wallet();
        click(w, R.id.layoutact);
        ActRewardActivity act = next(w, ActRewardActivity.class);
        click(act, R.id.tvstandgetmoney);
        final GetMoneyActivity g = next(act, GetMoneyActivity.class);
        // The withdrawable amount is filled by a request, so the form is ready once it reads
        // 150.00.
        waitFor(() -> text(g, R.id.moneyable).equals("150.00"));
        return g;
    }

    private static void withdraw(GetMoneyActivity g, String money) {
        // Zeroing timelast lets the tap pass the five-second gap check that a tap without it
        // fails.
        g.timelast = 0;
        type(g, R.id.getmoney, money);
        click(g, R.id.butgetmoney);
    }

    @Test
    public void withdrawIsCheckedStoredAndShown() throws Exception {
        final GetMoneyActivity g = withdrawForm();
        assertEquals("中国工商银行", text(g, R.id.bankname));
        assertEquals("**** **** **** ***4 567", text(g, R.id.bankid));
        assertTrue(text(g, R.id.feenotice).contains("10元起提，入账时间默认为T+1"));
        // The amount field keeps two decimals and puts a zero before a leading point: 12.345
        // becomes 12.34 and .5 becomes 0.5.
        type(g, R.id.getmoney, "12.345");
        assertEquals("12.34", text(g, R.id.getmoney));
        type(g, R.id.getmoney, ".5");
        assertEquals("0.5", text(g, R.id.getmoney));
        // Typing an amount updates the fee label at once.
        type(g, R.id.getmoney, "100");
        assertEquals("￥10.00", text(g, R.id.fee));

        // An amount below the minimum of 10 and one above the 150.00 balance are each refused by
        // toast.
        withdraw(g, "5");
        assertEquals("最低提现金额不能小于10元！", ShadowToast.getTextOfLatestToast());
        withdraw(g, "150.01");
        assertEquals("提现金额不可大于可提余额！", ShadowToast.getTextOfLatestToast());
        type(g, R.id.getmoney, "100");
        // timelast is left as the last withdraw call set it, so this tap falls inside the
        // five-second gap and is refused.
        click(g, R.id.butgetmoney);
        assertEquals("点击提款按钮需间隔5秒！", ShadowToast.getTextOfLatestToast());

        withdraw(g, "100");
        // A valid tap first asks for confirmation in a support-library dialog, and its positive
        // button submits.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GetMoneySuccessActivity ok = next(g, GetMoneySuccessActivity.class);
        assertEquals("王建国", text(ok, R.id.name));
        assertEquals("日结激活奖励提现", text(ok, R.id.moneytype));
        assertEquals("8.00", text(ok, R.id.fee));
        // After the withdrawal of 100.00, the form's balance reloads to 150.00 - 100.00 = 50.00.
        waitFor(() -> text(g, R.id.moneyable).equals("50.00"));
        List<JSONObject> stored = server.db.where("withdrawals", "awardType", "activeStand");
        // The last activeStand withdrawal in the store is the one just submitted.
        JSONObject last = stored.get(stored.size() - 1);
        assertEquals("100.00", last.getString("sumMoney"));
        assertEquals("10.00", last.getString("awardFee"));
        click(ok, R.id.butenter);
        // The success screen's button finishes both itself and the form.
        assertTrue(ok.isFinishing() && g.isFinishing());
    }

    @Test
    public void amountTypedWithoutAFeeRuleHasNoFee() throws Exception {
        // With the pay-auth endpoint failing, the form toasts that the balance could not be
        // loaded, and a typed amount shows a zero fee.
        server.on("wallet/appPayAuth", r -> ApiServer.fail("维护中"));
        WalletActivity w = wallet();
        click(w, R.id.layoutact);
        ActRewardActivity act = next(w, ActRewardActivity.class);
        click(act, R.id.tvstandgetmoney);
        final GetMoneyActivity g = next(act, GetMoneyActivity.class);
        waitFor(() -> "可提余额获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        type(g, R.id.getmoney, "100");
        assertEquals("￥0.00", text(g, R.id.fee));
    }

    @Test
    public void withdrawRefusedByServerOpensFailure() throws Exception {
        final GetMoneyActivity g = withdrawForm();
        // meanwhile the balance was drawn elsewhere
        server.db.add("withdrawals", Store.obj("agent", "A1000", "type", "4", "awardType", "activeStand", "sumMoney", "120.00",
                "date", Store.date(0, "yyyy-MM-dd HH:mm:ss")));
        // The added 120.00 leaves 150.00 - 120.00 = 30.00 on the server, so 100 passes the form's
        // check against 150.00 but the server refuses it.
        withdraw(g, "100");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal opens the failure screen, toasts the server's text and reloads the form's
        // balance to 30.00.
        GetMoneyFailActivity fail = next(g, GetMoneyFailActivity.class);
        assertEquals("提现金额不可大于可提余额", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(g, R.id.moneyable).equals("30.00"));
        // The failure screen's return button finishes both itself and the form.
        click(fail, R.id.butreturn);
        assertTrue(fail.isFinishing() && g.isFinishing());
    }

    @Test
    public void billsByDateAndKindWithDetail() throws Exception {
        WalletActivity w = wallet();
        click(w, R.id.cashdetail);
        final BillActivity b = next(w, BillActivity.class);
        waitFor(() -> text(b, R.id.totalCount).equals("共0笔"));
        // settle waits out the remaining opening loads, so they cannot overwrite the results of
        // the dates picked below.
        settle();
        // An end date ten days back and a start date of tomorrow are each refused by toast against
        // the other field's current date.
        pick(b, R.id.dateend, daysAgo(10));
        assertEquals("不能小于起始时间", ShadowToast.getTextOfLatestToast());
        pick(b, R.id.datestart, daysAgo(-1));
        assertEquals("不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // A start date 60 days back is accepted and reloads two bills totalling 120.00.
        pick(b, R.id.datestart, daysAgo(60));
        waitFor(() -> text(b, R.id.totalCount).equals("共2笔"));
        assertEquals("总计：￥120.00", text(b, R.id.totalmoney));

        // Filtering to the service-fee kind leaves one bill; its row and its detail show the
        // masked card, the fee and the amount.
        click(b, R.id.tvfilter);
        click(b, R.id.tvallotprofits);
        click(b, R.id.enter);
        waitFor(() -> text(b, R.id.totalCount).equals("共1笔"));
        View r0 = row(b, R.id.listview, 0);
        assertEquals("日结服务费提现", text(r0, R.id.billitemtype));
        assertEquals("手续费：￥3.60", text(r0, R.id.billitemfee));
        r0.findViewById(R.id.layoutinfo).performClick();
        BillInfoActivity info = next(b, BillInfoActivity.class);
        assertEquals("622202*********4567", text(info, R.id.tvbank));
        assertEquals("￥20.00", text(info, R.id.tvmoney));

        BillInfoActivity.mBill = null;   // as when the app comes back after its process was killed
        // With mBill null, the info screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(BillInfoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withdrawalRecordsPageAndDetail() throws Exception {
        // Nine extra voucher withdrawals. With the seed's two the total is 11, shown as a page of
        // 10 and then 1.
        for (int i = 0; i < 9; i++)
            server.db.add("withdrawals", Store.obj("agent", "A1000", "type", "4", "awardType", "voucher", "sumMoney", "10.00",
                    "money", "9.00", "bankId", "6222021202001234567", "companyName", "星驿付", "dealType", "3", "date", Store.date(-1, "yyyy-MM-dd HH:mm:ss")));
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrymoneybook);
        final MoneyBookActivity m = next(main, MoneyBookActivity.class);
        waitFor(() -> rows(m, R.id.listmoneybook) == 10);
        m.onLoadMore((RefreshLayout) m.findViewById(R.id.xrefreshview));
        waitFor(() -> rows(m, R.id.listmoneybook) == 11);
        // Row 10, the only row of page two, is a seeded service-fee withdrawal.
        View last = row(m, R.id.listmoneybook, 10);
        assertEquals("日结服务费奖励提现", text(last, R.id.booktype));
        assertEquals("￥20.00", text(last, R.id.money));
        assertEquals("6222***********4567", text(last, R.id.banknum));
        ListView lv = (ListView) m.findViewById(R.id.listmoneybook);
        lv.performItemClick(last, 10, 10);
        MoneyBookInfoActivity info = next(m, MoneyBookInfoActivity.class);
        assertEquals("星驿付", text(info, R.id.name));
        assertEquals("￥3.60", text(info, R.id.fee));
        assertTrue(text(info, R.id.date).matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}时\\d{2}分\\d{2}秒"));

        ((TextView) m.findViewById(R.id.datestart)).setText(text(m, R.id.datestart));   // a date picked again: page 1 anew
        settle();
        // After the reload the list is back to its first page of 10 rows.
        assertEquals(10, rows(m, R.id.listmoneybook));

        final List<String> pages = new ArrayList<>();   // the server fails: the page is asked again, the pull ends
        // Each list request records the page it asks for and then fails.
        server.on("getPaidListInfo", r -> {
            pages.add(r.s("page"));
            return ApiServer.fail("网络错误");
        });
        m.onLoadMore((RefreshLayout) m.findViewById(R.id.xrefreshview));
        settle();
        m.onLoadMore((RefreshLayout) m.findViewById(R.id.xrefreshview));
        settle();
        // Both load-more attempts asked for page 2, so a failed page does not advance the page
        // number.
        assertEquals("[2, 2]", pages.toString());
        pull(m.findViewById(R.id.xrefreshview), true);
        // After the failures a pull still ends, with the list back at translation 0.
        waitFor(() -> m.findViewById(R.id.listmoneybook).getTranslationY() == 0);
    }

    @Test
    public void incomeDetailListsAndTotals() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entryrich6);
        final InComeRichActivity rich = next(main, InComeRichActivity.class);
        // The entry opens the income detail list, which shows one 200.00 row whose friend is shown
        // by name and code.
        waitFor(() -> text(rich, R.id.totalmoney).equals("共200.00元") && rows(rich, R.id.listincome) == 1);
        assertEquals("共1笔", text(rich, R.id.totalcount));
        assertEquals("奖励明细", text(rich, R.id.tvtitle));
        View r0 = row(rich, R.id.listincome, 0);
        assertEquals("陈静(TS1002)", text(r0, R.id.tvfriend));
        assertEquals("200.00元", text(r0, R.id.tvmoney));

        click(main, R.id.entryrich1);
        // Each entry starts a new instance, so every wait uses its own final reference.
        final InComeRichActivity ret = next(main, InComeRichActivity.class);
        waitFor(() -> text(ret, R.id.totalmoney).equals("共250.00元") && rows(ret, R.id.listincome) == 2);
        ((TextView) ret.findViewById(R.id.datestart)).setText(new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(5).getTime()));
        // A start date five days back drops one award: the total goes from 250.00 to 150.00 and
        // the rows from two to one.
        waitFor(() -> text(ret, R.id.totalmoney).equals("共150.00元") && rows(ret, R.id.listincome) == 1);

        for (int[] entry : new int[][]{{R.id.entryrich2, 2}, {R.id.entryrich4, 1}}) {   // their rows are asked twice, shown once
            click(main, entry[0]);
            final InComeRichActivity twice = next(main, InComeRichActivity.class);
            waitFor(() -> rows(twice, R.id.listincome) == entry[1]);
            // settle lets the second request come back, and the row count must still be the same
            // as before it.
            settle();
            assertEquals(entry[1], rows(twice, R.id.listincome));
        }
    }
}

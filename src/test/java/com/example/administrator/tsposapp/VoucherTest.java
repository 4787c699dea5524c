/*
 * Covers the voucher exchange screen opened from the home page, along with the address and store
 * pickers it starts, the exchange order detail, the voucher list with its cash-out, and one
 * voucher's detail. openHardPoint logs in and waits for both the rule and count labels; openPaper
 * waits for the counts of both voucher lists. The tests then act as a user and check the server's
 * store through server.db. Some first reshape seed rows with setExchange or override an endpoint
 * with server.on. count and row are taken from AddressTest.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;

import server.ApiServer;
import server.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.example.administrator.tsposapp.AddressTest.count;
import static com.example.administrator.tsposapp.AddressTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Vouchers, their cash-out and their exchange for terminals. */
public class VoucherTest extends ServerTest {

    /**
     * Reads a TextView's text; an id whose view has another type fails with a ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    HardPointActivity openHardPoint(String phone) throws Exception {
        MainActivity main = login(phone, "123456");
        HomeFragment.homefragment.getView().findViewById(R.id.entryhardpoint).performClick();
        final HardPointActivity hard = next(main, HardPointActivity.class);
        // Both labels start empty. Waiting on the two together keeps later checks from reading one
        // before it is filled.
        waitFor(() -> text(hard, R.id.tvrule).length() > 0 && text(hard, R.id.tvcount).length() > 0);
        return hard;
    }

    @Test
    public void exchangeToAnAddressThenChangeIt() throws Exception {
        final HardPointActivity hard = openHardPoint("13800000001");
        // This user's seed holds two usable and two used vouchers, at two vouchers per terminal.
        assertEquals("可用兑换券2张，已使用2张", text(hard, R.id.tvcount));
        assertEquals("每2张兑换券兑换1台机具，满2张可变现", text(hard, R.id.tvrule));
        assertEquals("兑换机具：星驿付", text(hard, R.id.tvproduct));
        assertEquals("王建国 13800000001\n浙江省杭州市西湖区文三路100号", text(hard, R.id.tvaddress));

        click(hard, R.id.tvaddress);
        AddressActivity book = next(hard, AddressActivity.class);
        final ListView addresses = book.findViewById(R.id.listaddress);
        waitFor(() -> count(addresses) == 2);
        // Picking a row finishes the address book at once and writes the address into the exchange
        // screen before the next assert reads it.
        row(addresses, 1).findViewById(R.id.layoutaddress).performClick();
        assertTrue(book.isFinishing());
        assertEquals("王芳 13900001111\n浙江省杭州市滨江区江南大道200号3幢", text(hard, R.id.tvaddress));

        // One terminal at two vouchers each uses both usable vouchers, so the count drops to 0 and
        // one history row appears.
        type(hard, R.id.editnum, "1");
        click(hard, R.id.btnexchange);
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        final ListView history = hard.findViewById(R.id.listhistory);
        waitFor(() -> count(history) == 1 && text(hard, R.id.tvcount).startsWith("可用兑换券0张"));
        // The new order is found by its buyer field. It carries the name of the address picked and
        // the waiting-for-shipment status, and both vouchers are changed in the voucher table.
        JSONObject order = server.db.find("exchangeOrders", "buyer", "A1000");
        assertEquals("王芳", order.optString("name"));
        assertEquals("待发货", order.optString("status"));
        assertEquals("1", server.db.find("vouchers", "voucher", "V0001").optString("status"));
        assertEquals("1", server.db.find("vouchers", "voucher", "V0002").optString("type"));

        // Clicking the history row opens the order detail, whose address link leads to the same
        // address book.
        history.performItemClick(row(history, 0), 0, 0);
        final PaperDetailActivity detail = next(hard, PaperDetailActivity.class);
        waitFor(() -> text(detail, R.id.tvstatus).equals("待发货"));
        assertEquals("星驿付 × 1台", text(detail, R.id.tvproduct));
        click(detail, R.id.tvaddress);
        book = next(detail, AddressActivity.class);
        final ListView again = book.findViewById(R.id.listaddress);
        waitFor(() -> count(again) == 2);
        // Picking row 0 sends the change to the server. The server's answer shows up as a toast,
        // as the detail's new address text, and as the stored order's name.
        row(again, 0).findViewById(R.id.layoutaddress).performClick();
        waitFor(() -> "地址已修改".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(detail, R.id.tvaddress).startsWith("王建国 13800000001"));
        assertEquals("王建国", server.db.find("exchangeOrders", "id", order.optString("id")).optString("name"));
    }

    @Test
    public void shippedExchangeIsConfirmedAndKeepsItsAddress() throws Exception {
        // Seeded order E0001 is set to shipped with orderType 1 before login, so every screen
        // reads the changed state.
        setExchange("E0001", "status", "已发货");
        setExchange("E0001", "orderType", "1");
        final HardPointActivity hard = openHardPoint("13800000002");
        final ListView history = hard.findViewById(R.id.listhistory);
        waitFor(() -> count(history) == 1);
        history.performItemClick(row(history, 0), 0, 0);
        final PaperDetailActivity detail = next(hard, PaperDetailActivity.class);
        waitFor(() -> text(detail, R.id.tvstatus).equals("已发货"));
        click(detail, R.id.tvaddress);   // the server refuses a new address once shipped
        AddressActivity book = next(detail, AddressActivity.class);
        final ListView addresses = book.findViewById(R.id.listaddress);
        // This user's address book holds a single address.
        waitFor(() -> count(addresses) == 1);
        row(addresses, 0).findViewById(R.id.layoutaddress).performClick();
        waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the stored order's name empty.
        assertEquals("", server.db.find("exchangeOrders", "id", "E0001").optString("name"));
        // The confirm button is visible while the order is shipped. After confirming, the status
        // reads received both on screen and in the store, and the button is gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnconfirm).getVisibility());
        click(detail, R.id.btnconfirm);
        waitFor(() -> text(detail, R.id.tvstatus).equals("已收货"));
        assertEquals("已收货", server.db.find("exchangeOrders", "id", "E0001").optString("status"));
        assertEquals(View.GONE, detail.findViewById(R.id.btnconfirm).getVisibility());
    }

    void setExchange(String id, String key, String value) {
        Store.put(server.db.find("exchangeOrders", "id", id), key, value);
    }

    @Test
    public void exchangeRefusalsAndStorePickUp() throws Exception {
        final HardPointActivity hard = openHardPoint("13800000001");
        // With no quantity typed, the screen refuses at once with a toast.
        click(hard, R.id.btnexchange);
        assertEquals("请输入兑换数量！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        type(hard, R.id.editnum, "2");
        click(hard, R.id.btnexchange);   // the server refuses: 4 vouchers needed, 2 held
        waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1000);
        type(hard, R.id.editnum, "1");
        // With store pick-up selected and no store chosen, the exchange is refused with a prompt
        // to choose one.
        click(hard, R.id.textstore);
        click(hard, R.id.btnexchange);
        assertEquals("请选择自提门店！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);

        // In store mode the address label opens the store list, which holds three stores.
        click(hard, R.id.tvaddress);
        StoreActivity stores = next(hard, StoreActivity.class);
        final ListView list = stores.findViewById(R.id.liststore);
        waitFor(() -> count(list) == 3);
        row(list, 1).findViewById(R.id.layoutinfo).performClick();
        assertTrue(stores.isFinishing());
        // The chosen store's name and address replace the label's text before the store list is
        // gone.
        assertEquals("宁波仓\n浙江省宁波市海曙区中山西路12号", text(hard, R.id.tvaddress));
        click(hard, R.id.btnexchange);
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored order keeps the picked store's warehouse name and agent number A1001.
        JSONObject order = server.db.find("exchangeOrders", "buyer", "A1000");
        assertEquals("宁波仓", order.optString("wareName"));
        assertEquals("A1001", order.optString("agentNum"));
    }

    /** The voucher screen opened from the exchange screen, both of its lists loaded. */
    private PaperActivity openPaper(HardPointActivity hard) throws Exception {
        // The voucher screen is opened from the exchange screen's link. The combined unexchanged
        // and exchanged label covers both lists, so one wait serves both.
        click(hard, R.id.tvpaper);
        final PaperActivity paper = next(hard, PaperActivity.class);
        waitFor(() -> text(paper, R.id.tvcount).equals("未兑换2张，已兑换2张"));
        return paper;
    }

    @Test
    public void vouchersAreSelectedAndCashedOut() throws Exception {
        HardPointActivity hard = openHardPoint("13800000001");
        final PaperActivity paper = openPaper(hard);
        final ListView list = paper.findViewById(R.id.listpaper);
        // Four vouchers in all; the first tab shows the two unexchanged ones.
        assertEquals("共4张", text(paper, R.id.tvcounttotal));
        assertEquals(2, count(list));

        // Each click on a row's info area adds that voucher to the selection and updates the
        // selected-count label.
        row(list, 0).findViewById(R.id.layoutinfo).performClick();
        assertEquals("已选：1张", text(paper, R.id.countsel));
        // Cashing out with one voucher selected is refused with the two-voucher minimum.
        click(paper, R.id.enter);
        assertEquals("兑换券数量超过2张可兑换变现", ShadowToast.getTextOfLatestToast());
        row(list, 1).findViewById(R.id.layoutinfo).performClick();
        assertEquals("已选：2张", text(paper, R.id.countsel));
        click(paper, R.id.enter);
        waitFor(() -> "变现成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the cash-out the label shows all four exchanged and the selection reads zero.
        waitFor(() -> text(paper, R.id.tvcount).equals("未兑换0张，已兑换4张"));
        assertEquals("已选：0张", text(paper, R.id.countsel));
        // The resume makes the exchange screen load its count again, which then shows no usable
        // vouchers.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hard);   // back on the exchange screen
        waitFor(() -> text(hard, R.id.tvcount).startsWith("可用兑换券0张"));
        assertEquals("2", server.db.find("vouchers", "voucher", "V0001").optString("type"));
        // The two cashed vouchers produced two award rows between them.
        assertEquals(2, server.db.where("awards", "voucherId", "V0002").size() + server.db.where("awards", "voucherId", "V0001").size());

        // The second tab lists all four vouchers, and the cashed ones are marked as cashed out.
        click(paper, R.id.layout2);
        assertEquals(4, count(list));
        assertEquals("已兑换变现", ((TextView) row(list, 2).findViewById(R.id.textshape)).getText().toString());
    }

    @Test
    public void cashedOutListIsRebuiltBeforeTheReload() throws Exception {
        final PaperActivity paper = openPaper(openHardPoint("13800000001"));
        final ListView list = paper.findViewById(R.id.listpaper);
        row(list, 0).findViewById(R.id.layoutinfo).performClick();
        row(list, 1).findViewById(R.id.layoutinfo).performClick();
        // The override holds the voucher-list reply for up to a second and then fails it, so the
        // list is checked while that reload is still open.
        server.on("getVoucherList", r -> {   // the reload is still under way
            r.db.wait(1000);
            return ApiServer.fail("超时");
        });
        click(paper, R.id.enter);
        waitFor(() -> "变现成功".equals(ShadowToast.getTextOfLatestToast()));
        // The ListView's own item count equals its adapter's only when the adapter's change
        // reached the list before this check.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void exchangedVoucherRowOpensItsDetail() throws Exception {
        final PaperActivity paper = openPaper(openHardPoint("13800000001"));
        final ListView list = paper.findViewById(R.id.listpaper);
        // Row 0 of the exchanged tab opens that voucher's detail, showing amount, product,
        // terminal count and serial list.
        click(paper, R.id.layout2);
        row(list, 0).findViewById(R.id.layoutinfo).performClick();
        VoucherInfoActivity info = next(paper, VoucherInfoActivity.class);
        assertEquals("50.00元", text(info, R.id.tvmoney));
        assertEquals("星驿付", text(info, R.id.posname));
        assertEquals("共1台", text(info, R.id.poscount));
        ListView sns = info.findViewById(R.id.listpos);
        assertEquals("XY0004", ((TextView) row(sns, 0).findViewById(R.id.sn)).getText().toString());
    }
}

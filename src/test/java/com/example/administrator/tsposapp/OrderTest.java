/*
 * Drives the terminal-order flows through Robolectric against the fake server from ServerTest, and
 * checks both the screen text and the records in server.db. Each test logs in by phone, opens a
 * screen with entry or openShop, taps views, and takes the started activity with next. waitFor
 * polls until the asynchronous replies reach the views. The tests rely on seeded data: two goods,
 * two addresses for the first buyer, and three existing orders, so a new order becomes O0004.
 * Static fields such as AuditingActivity.sOrderNo and SendActivity.nType show which order a screen
 * was opened for.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ApiServer;
import server.Store;

import static com.example.administrator.tsposapp.AddressTest.count;
import static com.example.administrator.tsposapp.AddressTest.row;
import static com.example.administrator.tsposapp.VoucherTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying terminals, paying, the seller's audit and shipping, receiving. */
public class OrderTest extends ServerTest {

    /**
     * Clicks a tile on the home fragment, reached through the static HomeFragment.homefragment, so
     * the preceding login must have shown the home screen. next then returns the activity the
     * click started, as cls.
     */
    static <T extends Activity> T entry(MainActivity main, int id, Class<T> cls) throws Exception {
        HomeFragment.homefragment.getView().findViewById(id).performClick();
        return next(main, cls);
    }

    /**
     * Logs in with the shared test password and opens the ordering screen. It waits until both
     * goods are listed, so callers can use rows 0 and 1.
     */
    AddOrderActivity openShop(String phone) throws Exception {
        final AddOrderActivity shop = entry(login(phone, "123456"), R.id.entryaddorder, AddOrderActivity.class);
        final ListView goods = shop.findViewById(R.id.listgoods);
        waitFor(() -> count(goods) == 2);
        return shop;
    }

    /** Puts one of the first good in the cart and orders it; returns the order's screen. */
    OrderInfoActivity order(AddOrderActivity shop) throws Exception {
        ListView goods = shop.findViewById(R.id.listgoods);
        row(goods, 0).findViewById(R.id.plus).performClick();
        click(shop, R.id.btnorder);
        final OrderInfoActivity info = next(shop, OrderInfoActivity.class);
        // A non-empty status shows that the order's details have arrived, so callers can assert on
        // the other fields without waiting again.
        waitFor(() -> text(info, R.id.tvstatus).length() > 0);
        return info;
    }

    /**
     * Looks the order up by id directly in the server's store; the delete test expects null once
     * the order is gone.
     */
    JSONObject stored(String no) {
        return server.db.find("shopOrders", "id", no);
    }

    @Test
    public void buyWithCartAndChosenAddress() throws Exception {
        final AddOrderActivity shop = openShop("13800000001");
        ListView goods = shop.findViewById(R.id.listgoods);
        waitFor(() -> text(shop, R.id.tvaddress).startsWith("王建国 13800000001"));
        // The refusal toast is read at once, without waitFor, so an empty cart must be rejected on
        // the tap itself.
        click(shop, R.id.btnorder);
        assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());

        row(goods, 0).findViewById(R.id.plus).performClick();
        row(goods, 0).findViewById(R.id.plus).performClick();
        row(goods, 0).findViewById(R.id.minus).performClick();
        row(goods, 1).findViewById(R.id.plus).performClick();
        // Two plus taps and one minus leave one of each good. G02's stored count is 198.0, so the
        // 297.00 total leaves 99.00 for G01. The carts rows show that each tap is saved on the
        // server.
        waitFor(() -> text(shop, R.id.tvmoney).equals("合计：￥297.00"));
        assertEquals("1", server.db.find("carts", "goodsno", "G01").optString("num"));
        assertEquals("198.0", server.db.find("carts", "goodsno", "G02").optString("count"));

        click(shop, R.id.tvaddress);
        AddressActivity book = next(shop, AddressActivity.class);
        final ListView addresses = book.findViewById(R.id.listaddress);
        waitFor(() -> count(addresses) == 2);
        row(addresses, 1).findViewById(R.id.layoutaddress).performClick();
        // Picking the second address puts its name and phone on the ordering screen before any
        // wait.
        assertTrue(text(shop, R.id.tvaddress).startsWith("王芳 13900001111"));

        // The earlier tap on the order button fell within the last second, and the button accepts
        // only one tap a second.
        Thread.sleep(1000);
        click(shop, R.id.btnorder);
        final OrderInfoActivity info = next(shop, OrderInfoActivity.class);
        waitFor(() -> text(info, R.id.tvstatus).equals("待付款"));
        // The new order is numbered O0004 and lists each good once, as in the cart.
        assertEquals("订单编号：O0004", text(info, R.id.tvno));
        assertEquals("星驿付电签POS×1，星驿付传统POS×1", text(info, R.id.tvgoods));
        assertEquals("￥297.00", text(info, R.id.tvmoney));
        // The stored order keeps seller agent A1000 and the chosen second address, and ordering
        // empties the buyer's cart.
        assertEquals("A1000", stored("O0004").optString("agentNum"));
        assertEquals("王芳", stored("O0004").optString("addressname"));
        assertTrue(server.db.where("carts", "phone", "13800000001").isEmpty());
    }

    @Test
    public void missingAddressOrStoreIsRefusedAndAStoreIsTaken() throws Exception {
        final AddOrderActivity shop = openShop("13800000003");
        // This buyer has no saved address, so with a good in the cart the first refusal asks for
        // an address.
        row((ListView) shop.findViewById(R.id.listgoods), 0).findViewById(R.id.plus).performClick();
        click(shop, R.id.btnorder);
        assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000);
        // Tapping textstore switches the order to store pickup. After that, the same button asks
        // for a store, and tvaddress opens the store list instead of the address book.
        click(shop, R.id.textstore);
        click(shop, R.id.btnorder);
        assertEquals("请选择自提门店！", ShadowToast.getTextOfLatestToast());

        click(shop, R.id.tvaddress);
        StoreActivity stores = next(shop, StoreActivity.class);
        final ListView list = stores.findViewById(R.id.liststore);
        waitFor(() -> count(list) == 3);
        row(list, 2).findViewById(R.id.layoutinfo).performClick();
        assertEquals("上海分仓\n上海市浦东新区张江路66号", text(shop, R.id.tvaddress));
        Thread.sleep(1000);
        click(shop, R.id.btnorder);
        OrderInfoActivity info = next(shop, OrderInfoActivity.class);
        waitFor(() -> text(info, R.id.tvaddress).startsWith("自提门店：上海分仓"));
        // The stored agent follows the chosen store, A1002 here, while the address order above
        // went to A1000.
        assertEquals("A1002", stored("O0004").optString("agentNum"));
    }

    @Test
    public void onlinePaymentStaysUnpaidOfflinePaymentWaitsForAudit() throws Exception {
        final OrderInfoActivity info = order(openShop("13800000002"));
        click(info, R.id.btnpay);
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));   // Alipay's answer
        // The stored status proves that the payment attempt left the order unpaid.
        assertEquals("待付款", stored("O0004").optString("payStatus"));

        // Any readable image file serves as the payment picture; the pick intent is answered with
        // its file URI.
        File png = new File(System.getProperty("user.dir"), "src/main/res/mipmap/shoppic.png");
        click(info, R.id.btnoffline);
        Intent pick = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> text(info, R.id.tvstatus).equals("待审核"));
        // Offline payment stores payType 4, and payImage holds the key under which the uploaded
        // picture sits in the server's files.
        assertEquals("4", stored("O0004").optString("payType"));
        assertTrue(server.db.files.containsKey(stored("O0004").optString("payImage")));

        // the seller audits: the picture is the uploaded one; pass, and refuse another order
        MainActivity main = login("13800000001", "123456");
        final ShopOrderActivity orders = entry(main, R.id.entryshoporder, ShopOrderActivity.class);
        final ListView list = orders.findViewById(R.id.listorder);
        // The seller now sees four orders, with the new O0004 in the last row.
        waitFor(() -> count(list) == 4);
        row(list, 3).findViewById(R.id.layoutinfo).performClick();
        final AuditingActivity audit = next(orders, AuditingActivity.class);
        assertEquals("O0004", AuditingActivity.sOrderNo);
        click(audit, R.id.buttonyes);
        // After the audit screen finishes, the order must be waiting to ship.
        waitFor(audit::isFinishing);
        assertEquals("待发货", stored("O0004").optString("payStatus"));

        row(list, 0).findViewById(R.id.layoutinfo).performClick();
        final AuditingActivity refuse = next(orders, AuditingActivity.class);
        assertEquals("O0001", AuditingActivity.sOrderNo);
        click(refuse, R.id.buttonno);
        waitFor(refuse::isFinishing);
        assertEquals("审核不通过", stored("O0001").optString("payStatus"));
        // The finished screen's refuse button still reaches the server. The server's answer says
        // the order is no longer awaiting audit, so a second decision is rejected.
        click(refuse, R.id.buttonno);
        waitFor(() -> "订单不是待审核状态".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderAddressDeleteAndReminder() throws Exception {
        AddOrderActivity shop = openShop("13800000001");
        final OrderInfoActivity info = order(shop);
        click(info, R.id.tvaddress);
        AddressActivity book = next(info, AddressActivity.class);
        final ListView addresses = book.findViewById(R.id.listaddress);
        waitFor(() -> count(addresses) == 2);
        row(addresses, 1).findViewById(R.id.layoutaddress).performClick();
        waitFor(() -> text(info, R.id.tvaddress).startsWith("王芳 13900001111\n浙江省杭州市滨江区"));
        // Changing the address from the order screen updates the stored addressno to the second
        // address.
        assertEquals("2", stored("O0004").optString("addressno"));
        click(info, R.id.btndel);
        waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting an unpaid order removes the record entirely.
        assertNull(stored("O0004"));

        Thread.sleep(1000);   // the order button takes one tap a second
        // The order is created again as O0004 and starts with addressno 1.
        order(shop);
        Store.put(stored("O0004"), "payStatus", "待发货");   // paid and passed (see the audit test)
        click(shop, R.id.tvorder);
        final OrderInfoActivity latest = next(shop, OrderInfoActivity.class);
        waitFor(() -> text(latest, R.id.tvstatus).equals("待发货"));
        click(latest, R.id.tvaddress);
        // While the order waits to ship, the address can still change, so the tap opens the
        // address book; the started activity is only inspected.
        assertEquals(AddressActivity.class.getName(), shadowOf(latest).getNextStartedActivity().getComponent().getClassName());
        click(latest, R.id.btnremind);
        waitFor(() -> "已提醒发货".equals(ShadowToast.getTextOfLatestToast()));
        // The first reminder stores a count of 1.
        assertEquals("1", stored("O0004").optString("reminders"));
        Store.put(stored("O0004"), "payStatus", "已发货");
        click(latest, R.id.btndel);
        // A shipped order cannot be deleted: the generic failure toast shows and the status stays.
        waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发货", stored("O0004").optString("payStatus"));
        click(latest, R.id.tvaddress);   // the server refuses a new address once shipped
        book = next(latest, AddressActivity.class);
        final ListView again = book.findViewById(R.id.listaddress);
        waitFor(() -> count(again) == 2);
        row(again, 1).findViewById(R.id.layoutaddress).performClick();
        waitFor(() -> "订单已发货，不能修改地址".equals(ShadowToast.getTextOfLatestToast()));
        // The address book still opens for a shipped order; only the server's reply rejects the
        // choice, which leaves addressno at 1.
        assertEquals("1", stored("O0004").optString("addressno"));
    }

    @Test
    public void shipByRangeAndScanThenBuyerReceives() throws Exception {
        MainActivity main = login("13800000001", "123456");
        final ShopOrderActivity orders = entry(main, R.id.entryshoporder, ShopOrderActivity.class);
        final ListView list = orders.findViewById(R.id.listorder);
        waitFor(() -> count(list) == 3);
        assertEquals("共3单", text(orders, R.id.count));
        row(list, 1).findViewById(R.id.layoutinfo).performClick();   // O0002 待发货
        final SendActivity send = next(orders, SendActivity.class);
        assertEquals("O0002", SendActivity.sOrderNo);
        // Confirming with no terminal selected is refused at once.
        click(send, R.id.enter);
        assertEquals("未选择机具！", ShadowToast.getTextOfLatestToast());

        // The range runs from the typed start to an end returned by the scanner screen in
        // SCAN_RESULT. XY0004 to XY0006 lists three terminals.
        type(send, R.id.snstart, "XY0004");
        click(send, R.id.layoutscanend);
        Intent scan = shadowOf(send).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(send).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XY0006"));
        final ListView pos = send.findViewById(R.id.listview);
        waitFor(() -> count(pos) == 3);
        // Tapping a row toggles its selection: two rows give a count of two, and tapping row 1
        // again later leaves one.
        row(pos, 0).findViewById(R.id.layoutinfo).performClick();
        row(pos, 1).findViewById(R.id.layoutinfo).performClick();
        assertEquals("数量：2台", text(send, R.id.count));
        click(send, R.id.enter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认发货？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server compares the count with the order's quantity and refuses two terminals for a
        // one-terminal order.
        waitFor(() -> "发货数量与订单数量不符（1台）".equals(ShadowToast.getTextOfLatestToast()));

        row(pos, 1).findViewById(R.id.layoutinfo).performClick();
        click(send, R.id.enter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(send::isFinishing);
        assertEquals("已发货", stored("O0002").optString("payStatus"));
        // Shipping reassigns terminal XY0004 to agent A1003, and buyer 13800000004 then sees it on
        // the order.
        assertEquals("A1003", server.db.find("pos", "sn", "XY0004").optString("agent"));

        AddOrderActivity shop = openShop("13800000004");
        click(shop, R.id.tvorder);
        final OrderInfoActivity info = next(shop, OrderInfoActivity.class);
        waitFor(() -> text(info, R.id.tvstatus).equals("已发货"));
        assertEquals("发货机具：XY0004", text(info, R.id.tvpos));
        click(info, R.id.btnconfirm);
        waitFor(() -> text(info, R.id.tvstatus).equals("已收货"));
    }

    @Test
    public void lateShopReplyLeavesTheExchangeTab() throws Exception {
        MainActivity main = login("13800000001", "123456");
        // The findShopOrder handler is replaced. db.wait holds the reply for up to 200 ms; it
        // releases db's monitor and so needs the serving thread to hold it. The handler then
        // answers with two orders.
        server.on("findShopOrder", r -> {
            r.db.wait(200);
            return ApiServer.ok(new JSONArray().put(Store.obj("id", "O1")).put(Store.obj("id", "O2")));
        });
        final ShopOrderActivity orders = entry(main, R.id.entryshoporder, ShopOrderActivity.class);
        // The tab switches to exchange orders while that slow reply is still pending, and the
        // exchange list shows one order.
        click(orders, R.id.textcircle);
        waitFor(() -> text(orders, R.id.count).equals("共1单"));
        // Two settle calls let the late two-order reply arrive. The count and rows stay at one, so
        // a reply for the tab the user left must not replace the current list.
        settle();
        settle();
        assertEquals("共1单", text(orders, R.id.count));
        assertEquals(1, count(orders.findViewById(R.id.listorder)));
    }

    @Test
    public void exchangeOrderIsShipped() throws Exception {
        final ShopOrderActivity orders = entry(login("13800000001", "123456"), R.id.entryshoporder, ShopOrderActivity.class);
        waitFor(() -> text(orders, R.id.count).equals("共3单"));
        // Settling before the tab switch lets the first list finish loading, unlike the late-reply
        // test above.
        settle();
        click(orders, R.id.textcircle);
        final ListView list = orders.findViewById(R.id.listorder);
        waitFor(() -> text(orders, R.id.count).equals("共1单"));
        row(list, 0).findViewById(R.id.layoutinfo).performClick();
        final SendActivity send = next(orders, SendActivity.class);
        // nType is 2 when the send screen comes from the exchange tab.
        assertEquals(2, SendActivity.nType);
        type(send, R.id.snstart, "XY0005");
        // With start and end equal, the search action on the end field runs the query that a scan
        // result runs in the other test, and it lists a single terminal.
        type(send, R.id.snend, "XY0005");
        ((EditText) send.findViewById(R.id.snend)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView pos = send.findViewById(R.id.listview);
        waitFor(() -> count(pos) == 1);
        row(pos, 0).findViewById(R.id.layoutinfo).performClick();
        click(send, R.id.enter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(send::isFinishing);
        // Exchange orders live in their own table with a status field instead of payStatus; the
        // shipped terminal goes to agent A1001.
        assertEquals("已发货", server.db.find("exchangeOrders", "id", "E0001").optString("status"));
        assertEquals("A1001", server.db.find("pos", "sn", "XY0005").optString("agent"));
    }

    @Test
    public void sellerListsFilterByStatusAndType() throws Exception {
        final ShopOrderActivity orders = entry(login("13800000001", "123456"), R.id.entryshoporder, ShopOrderActivity.class);
        waitFor(() -> text(orders, R.id.count).equals("共3单"));
        settle();
        // Opening the filter panel, choosing two options and applying them leaves two orders; the
        // exchange tab then counts one.
        click(orders, R.id.tvfilter);
        click(orders, R.id.textfour);
        click(orders, R.id.textone);
        click(orders, R.id.enter);
        waitFor(() -> text(orders, R.id.count).equals("共2单"));
        click(orders, R.id.textcircle);
        waitFor(() -> text(orders, R.id.count).equals("共1单"));
        click(orders, R.id.tvfilter);
        // reset clears the earlier choices before a single option is applied, and that option
        // matches no order.
        click(orders, R.id.reset);
        click(orders, R.id.textsix);
        click(orders, R.id.enter);
        waitFor(() -> text(orders, R.id.count).equals("共0单"));
    }
}

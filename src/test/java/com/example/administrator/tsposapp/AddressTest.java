/*
 * Drives the address book, the address editor and the store list under Robolectric against the
 * shared test server. Tests open the book from the Mine tab and wait for the rows to load. They
 * read each row by rendering it through the adapter and compare the screen with the addresses kept
 * in server.db. The editor test goes through the save checks in a fixed order, then checks that a
 * double tap stores one record. The store test reaches the list from the order screen and filters
 * it with the province picker.
 */
package com.example.administrator.tsposapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book, adding and editing an address, and the stores. */
public class AddressTest extends ServerTest {

    /** Opens the address book from the Mine tab's address row. */
    static AddressActivity openBook(String phone) throws Exception {
        return mineRow(mine(phone), R.id.layoutaddress, AddressActivity.class);
    }

    static View row(ListView list, int i) {
        // Builds a new view for row i without a convertView, so it reflects the adapter's current
        // data.
        return list.getAdapter().getView(i, null, list);
    }

    static int count(ListView list) {
        // Returns -1 while no adapter is set, so a wait can tell a list not yet loaded from an
        // empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The first view under root whose text is text. */
    static View byText(View root, String text) {
        // Searches depth-first with children in order, so the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    List<JSONObject> stored(String phone) {
        // The server addresses whose mobile field matches phone.
        return server.db.where("addresses", "mobile", phone);
    }

    @Test
    public void bookListsDefaultsAndDeletes() throws Exception {
        AddressActivity book = openBook("13800000001");
        final ListView list = book.findViewById(R.id.listaddress);
        waitFor(() -> count(list) == 2);
        View second = row(list, 1);
        assertEquals("王芳", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("浙江省杭州市滨江区江南大道200号3幢", ((TextView) second.findViewById(R.id.address)).getText().toString());
        // The first row starts as the default and the second does not.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.isf)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.isf)).isChecked());

        // Ticking the second row's box moves the default. The first row is cleared both on screen
        // and on the server.
        second.findViewById(R.id.isf).performClick();
        waitFor(() -> count(list) == 2 && !((CheckBox) row(list, 0).findViewById(R.id.isf)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.isf)).isChecked());
        assertEquals("0", server.db.find("addresses", "id", "1").optString("isf"));
        assertEquals("1", server.db.find("addresses", "id", "2").optString("isf"));

        row(list, 1).findViewById(R.id.layoutdel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除地址？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels the delete, so both records stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, stored("13800000001").size());
        // This time the positive button confirms, and the list drops to one row.
        row(list, 1).findViewById(R.id.layoutdel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("王建国", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(1, stored("13800000001").size());
    }

    @Test
    public void newAddressIsCheckedFieldByFieldThenStoredOnce() throws Exception {
        AddressActivity book = openBook("13800000002");
        final ListView list = book.findViewById(R.id.listaddress);
        waitFor(() -> count(list) == 1);
        click(book, R.id.layoutadd);
        AddressEditActivity edit = next(book, AddressEditActivity.class);

        // The order of these refusals gives the order of the save checks: detail, phone, region,
        // then name.
        String[] refusals = {"详细地区不可为空！", "手机号不可为空！", "所在地区不可为空！", "收货人不可为空！"};
        // Each round fills one more field before tapping save, so the next refusal in the list
        // must appear.
        for (int i = 0; i < refusals.length; i++) {
            if (i == 1) type(edit, R.id.editaddress, "人民路8号");
            if (i == 2) type(edit, R.id.editphone, "13911112222");
            if (i == 3) {
                click(edit, R.id.editcity);
                Dialog picker = ShadowDialog.getLatestDialog();
                // Confirming the picker without scrolling takes its first region.
                byText(picker.getWindow().getDecorView(), "确定").performClick();
            }
            click(edit, R.id.btnsave);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // Waits one second before the next save tap.
            Thread.sleep(1000);
        }
        assertEquals("北京市-北京市-东城区", ((TextView) edit.findViewById(R.id.editcity)).getText().toString());
        // None of the refused saves stored anything.
        assertEquals(1, stored("13800000002").size());

        type(edit, R.id.editname, "周强");
        click(edit, R.id.btnsave);
        // A second tap right after the first must not store a second record.
        click(edit, R.id.btnsave);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        waitFor(() -> count(list) == 2);
        assertEquals(2, stored("13800000002").size());
        assertEquals("周强", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        // The row shows the region and the detail joined together.
        assertEquals("北京市-北京市-东城区人民路8号", ((TextView) row(list, 1).findViewById(R.id.address)).getText().toString());
        // the new default (the box starts ticked) is the only one
        assertEquals("0", server.db.find("addresses", "id", "3").optString("isf"));
    }

    @Test
    public void editKeepsTheRecordAndTitle() throws Exception {
        AddressActivity book = openBook("13800000001");
        final ListView list = book.findViewById(R.id.listaddress);
        waitFor(() -> count(list) == 2);
        // The edit link of row 1 opens the editor with the edit title and the fields filled in.
        row(list, 1).findViewById(R.id.layoutnotify).performClick();
        AddressEditActivity edit = next(book, AddressEditActivity.class);
        assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("王芳", ((TextView) edit.findViewById(R.id.editname)).getText().toString());
        type(edit, R.id.editname, "王芳芳");
        click(edit, R.id.btnsave);
        // Saving an edit updates the row in place, and the record count stays at two.
        waitFor(() -> count(list) == 2 && "王芳芳".equals(((TextView) row(list, 1).findViewById(R.id.name)).getText().toString()));
        assertEquals(2, stored("13800000001").size());
    }

    @Test
    public void bookOnlyForVerifiedUsers() throws Exception {
        MainActivity main = mine("13800000005");   // proveType 3
        // An unverified user is stopped with a toast, and no screen is started.
        tapMine(R.id.layoutaddress);
        assertEquals("实名认证未完成！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        openBook("13800000006");   // proveType 4 passes
    }

    @Test
    public void storesAreFilteredByProvince() throws Exception {
        // The store list is reached from the order screen, through its store tab and then its
        // address row.
        AddOrderActivity shop = OrderTest.entry(login("13800000001", "123456"), R.id.entryaddorder, AddOrderActivity.class);
        click(shop, R.id.textstore);
        click(shop, R.id.tvaddress);
        StoreActivity stores = next(shop, StoreActivity.class);
        final ListView list = stores.findViewById(R.id.liststore);
        // All three stores show before any filter, and each row shows its hours with a label.
        waitFor(() -> count(list) == 3);
        assertEquals("杭州总仓", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("营业时间：09:00-18:00", ((TextView) row(list, 0).findViewById(R.id.texttime)).getText().toString());

        click(stores, R.id.layoutfilter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("请选择地区", ((TextView) root.findViewById(R.id.title)).getText().toString());
        WheelPicker picker = root.findViewById(R.id.wheelpicker);
        picker.setSelectedItemPosition(11);   // 上海市
        // The count is checked straight after confirming, with no waitFor, so the filter must
        // apply at once on the main thread.
        root.findViewById(R.id.enter).performClick();
        assertEquals(1, count(list));
        assertEquals("上海分仓", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        click(stores, R.id.layoutfilter);
        // Position 0 brings back every store.
        picker.setSelectedItemPosition(0);    // 全部
        root.findViewById(R.id.enter).performClick();
        assertEquals(3, count(list));
    }
}

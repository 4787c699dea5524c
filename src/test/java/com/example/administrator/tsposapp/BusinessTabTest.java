/*
 * Drives MainActivity's Business tab against the test server inherited from ServerTest. Each test
 * logs in a seeded account, selects the tab, and checks one of three things: the overview counts,
 * the gate that blocks tiles for users who are not yet verified, or the name-and-ID dialog behind
 * that gate. Figures are changed by writing straight into server.db under its lock and then
 * pulling the refresh layout. Each seeded phone carries a different proveType, so the account
 * chosen decides which gate branch runs.
 */
package com.example.administrator.tsposapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Business tab's figures, its proving gate and the quick name/ID check. */
public class BusinessTabTest extends ServerTest {

    /**
     * Logs in with the shared test password and switches tabs. The isSelected assertion fails
     * early if the tab click did not register, so later view lookups never run against the wrong
     * page.
     */
    private MainActivity tab(String phone) throws Exception {
        MainActivity main = login(phone, "123456");
        click(main, R.id.tabbusiness);
        assertTrue(main.findViewById(R.id.tabbusiness).isSelected());
        return main;
    }

    /**
     * Figures are compared as displayed text, so the app's number formatting is part of what each
     * assertion checks.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Answers 确定 to the gate's question; the name and ID dialog opens. */
    private static Dialog prove() {
        // Idling the main looper lets the click's posted work run, so the follow-up dialog exists
        // before getLatestDialog reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    // B1
    @Test
    public void overviewShowsTheServersFiguresAgainOnRefresh() throws Exception {
        MainActivity main = tab("13800000001");
        // waitFor polls until the asynchronous overview load has filled myfriend; reading the
        // other counts earlier would see whatever the views held before the reply.
        waitFor(() -> text(main, R.id.myfriend).equals("2"));
        assertEquals("3", text(main, R.id.mytenant));
        assertEquals("6", text(main, R.id.personpos));
        // The current deal total is kept so the later check is relative and does not depend on the
        // seeded deals.
        double before = Double.parseDouble(text(main, R.id.persondeal));
        // Locking server.db keeps this insert from interleaving with the server's own use of the
        // same store.
        synchronized (server.db) {
            // The deal is dated today through Store.date(0, ...) with money 100.00, so after
            // refresh the total must equal before + 100; for example, 50.0 must become 150.0.
            server.db.add("deals", Store.obj("id", "D900", "tenantNum", "T0001", "sn", "XY0001", "agent", "A1000", "type", "4",
                    "money", "100.00", "fee", "0.60", "method", "刷卡", "date", Store.date(0, "yyyyMMdd"), "time", "120000"));
        }
        // The figure can only change if pulling with true makes the tab ask the server again
        // rather than reuse its earlier numbers.
        pull(main.findViewById(R.id.layoutrefresh), true);
        waitFor(() -> Double.parseDouble(text(main, R.id.persondeal)) == before + 100);
    }

    // B2
    @Test
    public void gateOpensOnlyForVerifiedUsers() throws Exception {
        // A proveType 4 account passes the gate, so both tiles below start their screens directly.
        MainActivity main = tab("13800000006");    // proveType 4
        click(main, R.id.layoutfriend);
        next(main, TeamBusinessActivity.class);
        click(main, R.id.layoutmytenant);
        next(main, ActivateReportActivity.class);
        String[][] refused = {{"13800000005", "是否进行实名认证？"}, {"13800000004", "您提交的资料被拒绝请重新进行实名认证！"},
                {"13800000003", "实名认证审核中，功能暂不可用！"}};
        // Each account is paired with the alert message its verification state must produce. The
        // null next activity proves the tile was blocked, not opened behind the alert.
        for (String[] user : refused) {
            main = tab(user[0]);
            click(main, R.id.layoutmytenant);
            assertEquals(user[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    // B2/I3
    @Test
    public void quickCheckStoresNameAndIdThenLogsInAgain() throws Exception {
        MainActivity main = tab("13800000005");     // proveType 3
        click(main, R.id.layoutperson);
        Dialog dialog = prove();
        EditText name = dialog.findViewById(R.id.etname), id = dialog.findViewById(R.id.etcardid);
        Button enter = dialog.findViewById(R.id.enter);
        // Enter starts disabled while both fields are empty.
        assertFalse(enter.isClickable());
        name.setText("刘洋");
        // This is 17 digits, one short of the 18-digit value set next, so enter stays disabled
        // until the full length is typed.
        id.setText("33010619900214452");
        assertFalse(enter.isClickable());
        id.setText("330106199002144529");
        assertTrue(enter.isClickable());
        enter.performClick();
        // A successful check moves Global.proveType from 3 to 4. The stored cardId and the Mine
        // tab's name and code then confirm that the server accepted it and the app logged in
        // again.
        waitFor(() -> Global.proveType.equals("4"));
        assertEquals("330106199002144529", server.db.prove("13800000005").optString("cardId"));
        click(main, R.id.tabmine);
        assertEquals("刘洋", text(main, R.id.name));
        assertEquals("推荐码：TS1004", text(main, R.id.tcode));

        // A second account submits the ID just stored. The test waits for the duplicate-ID toast,
        // after which proveType must still be 3.
        main = tab("13800000007");
        click(main, R.id.layoutperson);
        dialog = prove();
        ((EditText) dialog.findViewById(R.id.etname)).setText("孙丽");
        ((EditText) dialog.findViewById(R.id.etcardid)).setText("330106199002144529");
        dialog.findViewById(R.id.enter).performClick();
        waitFor(() -> "该身份证已被其他账号认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", Global.proveType);
    }
}

/*
 * Drives the account screens under Robolectric against the test server from ServerTest. Each test
 * checks both what the UI shows and what server.db ends up holding. A test logs in or opens a
 * screen through the shared helpers, then types and taps like a user. It waits for toasts or list
 * contents, because replies arrive from worker threads. The validation tests go through the empty
 * and mismatched inputs one at a time and assert each refusal in order before the accepted input.
 */
package com.example.administrator.tsposapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering, the password, logging out, About, customer service and products. */
public class AccountTest extends ServerTest {

    /**
     * Resolves a string resource, so the assertions follow the app's own texts.
     */
    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Polls through waitFor, because this toast follows a server reply on another thread. The
     * local validation checks read the latest toast at once instead.
     */
    private static void toast(String expected) throws Exception { waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Returns the code the server stored for a phone, or null if none was sent.
     */
    private String sms(String phone) {
        JSONObject row = server.db.find("smsCodes", "phone", phone);
        return row == null ? null : row.optString("code");
    }

    /**
     * Reaches registration the way a user does, through the login screen's register link.
     */
    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvregister);
        return next(login, RegisterActivity.class);
    }

    @Test
    public void smsCodeOnlyForValidPhoneAndCountsDown() throws Exception {
        RegisterActivity reg = openRegister();
        // A ten-digit number must not lead to a stored code; the eleven-digit number below does.
        type(reg, R.id.editphone, "2390000000");
        click(reg, R.id.getcode);
        assertNull(sms("2390000000"));
        type(reg, R.id.editphone, "13900000001");
        click(reg, R.id.getcode);
        toast("验证码已发送");
        assertTrue(sms("13900000001").matches("\\d{6}"));
        // After a send, the button turns into a countdown.
        assertTrue(text(reg, R.id.getcode).startsWith("重新获取("));
    }

    @Test
    public void registerChecksInOrderThenCreatesUser() throws Exception {
        RegisterActivity reg = openRegister();
        // Each round fills one more field. The toast names the first rule still broken: account,
        // password, confirmation, then match.
        click(reg, R.id.btnreg);
        assertEquals(str(R.string.account_error), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.editphone, "13900000002");
        click(reg, R.id.btnreg);
        assertEquals(str(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.editpwd, "abc123");
        click(reg, R.id.btnreg);
        assertEquals(str(R.string.pwd_check_empty), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.editpwd2, "abc124");
        click(reg, R.id.btnreg);
        assertEquals(str(R.string.pwd_not_the_same), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.editpwd2, "abc123");
        click(reg, R.id.getcode);
        // Types a code that differs from the stored one. If the stored code is 000000 it types
        // 111111, otherwise 000000, so the check always fails.
        type(reg, R.id.editcode, "000000".equals(sms("13900000002")) ? "111111" : "000000");
        click(reg, R.id.btnreg);
        toast("验证码验证失败");
        // A failed code must not create the user.
        assertNull(server.db.user("13900000002"));

        type(reg, R.id.editcode, sms("13900000002"));
        click(reg, R.id.btnreg);
        toast(str(R.string.register_success));
        next(reg, LoginActivity.class);
        assertTrue(reg.isFinishing());
        login("13900000002", "abc123");
        // A newly registered user logs in with proveType 3 and no current product.
        assertEquals("3", Global.proveType);
        assertEquals("", Global.CurCompanyType);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        MineSetActivity set = mineRow(mine("13800000003"), R.id.layoutset, MineSetActivity.class);
        click(set, R.id.layoutrestpwd);
        ResetpwdActivity reset = next(set, ResetpwdActivity.class);
        click(reset, R.id.butenter);
        assertEquals(str(R.string.pwd_new_empty), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.editpwd, "654321");
        click(reset, R.id.butenter);
        assertEquals(str(R.string.pwd_check_empty), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.editpwd2, "654320");
        click(reset, R.id.butenter);
        assertEquals(str(R.string.pwd_not_the_same), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.editpwd2, "654321");
        click(reset, R.id.butenter);
        // Success comes only after the new password passes both checks and matches.
        toast(str(R.string.resetpwd_success));
        assertTrue(reset.isFinishing());
        // The new password must reach the server, Global and the saved preferences.
        assertEquals("654321", server.db.user("13800000003").optString("password"));
        assertEquals("654321", Global.UserPwd);
        assertEquals("654321", reset.getSharedPreferences("userInfo", 0).getString("PASSWORD", ""));

        // After the change, the old password is refused and the new one is accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editphone, "13800000003");
        type(login, R.id.editpwd, "123456");
        click(login, R.id.btnlogin);
        toast("密码错误");
        login("13800000003", "654321");
    }

    @Test
    public void logoutClearsGlobalAndOpensLogin() throws Exception {
        MineSetActivity set = mineRow(mine("13800000001"), R.id.layoutset, MineSetActivity.class);
        click(set, R.id.minesetquit);
        // Logout must clear the logged-in phone, agent and product.
        assertEquals("", Global.UserPhone);
        assertEquals("", Global.Agent);
        assertEquals("", Global.CurCompany);
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;   // the login screen alone
        assertEquals(task, next(set, LoginActivity.class).getIntent().getFlags() & task);
        assertTrue(set.isFinishing());
    }

    @Test
    public void aboutShowsNewestVersionAndAgreements() throws Exception {
        AboutActivity about = mineRow(mine("13800000001"), R.id.layoutabout, AboutActivity.class);
        // The version text comes from the server, so the test waits for it.
        waitFor(() -> text(about, R.id.tvversion).equals("V1.1.0"));
        click(about, R.id.layoutuser);
        // Each agreement row opens a WebViewActivity with its own title.
        assertEquals("服务协议", text(next(about, WebViewActivity.class), R.id.tvtitle));
        click(about, R.id.layoutprivacy);
        assertEquals("隐私协议", text(next(about, WebViewActivity.class), R.id.tvtitle));
    }

    @Test
    public void chatShowsSuperiorAndDials() throws Exception {
        ChatActivity chat = mineRow(mine("13800000002"), R.id.layoutchat, ChatActivity.class);
        // Waits for the superior's details, then checks that a tap on the phone row starts a dial
        // intent for that number.
        waitFor(() -> text(chat, R.id.parentphone).equals("13800000001"));
        assertEquals("王建国", text(chat, R.id.parentname));
        assertEquals("TS1000", text(chat, R.id.parenttcode));
        click(chat, R.id.layoutphone);
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // A user with no superior only gets a toast.
        mineRow(mine("13800000001"), R.id.layoutchat, ChatActivity.class);
        toast("没有上级");
    }

    private static ListView products(ProductManageActivity p) throws Exception {
        ListView list = p.findViewById(R.id.listproduct);
        // Waits until the product list has loaded all five rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return list;
    }

    /**
     * Builds row i again and reads it as name:status.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText() + ":" + ((TextView) v.findViewById(R.id.status)).getText();
    }

    @Test
    public void productsSwitchAndBind() throws Exception {
        MainActivity main = mine("13800000002");
        ProductManageActivity p = mineRow(main, R.id.layoutproduct, ProductManageActivity.class);
        ListView list = products(p);
        assertEquals("通付:切换", row(list, 0));
        assertEquals("乐刷:绑定", row(list, 1));
        assertEquals("星驿付:当前产品", row(list, 2));

        // Row 1 needs binding. A dialog with a text field asks for a referral code, and its
        // negative button confirms. An unknown code is refused; a known one binds, and the row
        // then shows 切换.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("TS9999");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        toast("推荐码不存在");
        list.performItemClick(null, 1, 1);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("TS1000");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        toast("绑定成功！");
        waitFor(() -> row(list, 1).equals("乐刷:切换"));

        // A tap on a bound product makes it current. The screen closes, Global switches, and a
        // reopened list marks row 0 as current.
        list.performItemClick(null, 0, 0);
        assertTrue(p.isFinishing());
        assertEquals("1", Global.CurCompanyType);
        assertEquals("通付", Global.CurCompany);
        assertEquals("通付:当前产品", row(products(mineRow(main, R.id.layoutproduct, ProductManageActivity.class)), 0));
    }

    @Test
    public void bindingGivesNewUserAnAgentBelowReferrer() throws Exception {
        // A new user with no agent, to check that binding creates one.
        server.db.add("users", new JSONObject("{\"phone\":\"13900000003\",\"password\":\"123456\",\"proveType\":\"3\",\"agent\":\"\"}"));
        ProductManageActivity p = mineRow(mine("13900000003"), R.id.layoutproduct, ProductManageActivity.class);
        products(p).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("TS1001");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Binding with TS1001 gives the user an agent whose parent is A1001, and a referral code
        // of its own.
        waitFor(() -> "1".equals(Global.CurCompanyType) && !Global.Agent.isEmpty());
        assertEquals("A1001", server.db.agent(Global.Agent).optString("parent"));
        assertFalse(Global.tcode.isEmpty());
    }
}

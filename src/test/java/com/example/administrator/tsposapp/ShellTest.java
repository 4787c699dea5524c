/*
 * Drives the app's opening screens against the seeded server that ServerTest starts. The logo
 * screen leads to the login screen on a fresh start, or to the home screen once a login has run.
 * The login screen either fills Global from the server's reply and opens the home screen, shows
 * the server's refusal text, or refuses empty fields itself. Each test builds its own activity,
 * acts on it through the inherited type and click helpers, and uses next to wait for the screen it
 * starts.
 */
package com.example.administrator.tsposapp;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, logging in, and starting again after a login. */
public class ShellTest extends ServerTest {

    @Test
    public void freshStartOpensLogin() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The status set in ServerTest's setup is still STATUS_NORMAL after the logo screen has
        // been created.
        assertEquals(AppStatus.STATUS_NORMAL, AppStatusManager.getInstance().getAppStatus());
        next(logo, LoginActivity.class);
    }

    @Test
    public void loginFillsGlobalAndOpensHome() throws Exception {
        // The asserts that follow read the fields of the seeded user for this phone from Global,
        // as the login reply filled them.
        MainActivity main = login("13800000002", "123456");
        assertEquals("A1001", Global.Agent);
        assertEquals("13800000002", Global.UserPhone);
        assertEquals("李明", Global.sUserName);
        assertEquals("TS1001", Global.tcode);
        assertEquals("1", Global.proveType);
        assertEquals("1", Global.EditPrice);
        assertEquals("4", Global.CurCompanyType);
        assertEquals("星驿付", Global.CurCompany);
        assertTrue(Global.userHeaderImage.endsWith("head2.png"));
        assertEquals(MainActivity.mainActivity, main);
        assertTrue(main.findViewById(R.id.tabhome).isSelected());
        assertTrue(HomeFragment.homefragment.isAdded());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editphone, "13800000002");
        type(login, R.id.editpwd, "654321");
        click(login, R.id.btnlogin);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnlogin);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editphone, "13800000002");
        click(login, R.id.btnlogin);
        // Sleeps 300 ms of real time and then runs whatever the main looper holds, so a toast
        // posted to it is shown before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startAfterLoginLogsInAgain() throws Exception {
        login("13800000006", "123456");
        // Clearing Agent means the A1005 check below can pass only if the logo screen fetched the
        // user data again, not if it reused what the first login left in Global.
        Global.Agent = "";
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        next(logo, MainActivity.class);
        assertEquals("A1005", Global.Agent);
        assertEquals("4", Global.proveType);
    }
}

package com.example.administrator.tsposapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * Base of the tests: the server stand-in runs with its seed data on a free port, and helpers
 * act on screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, "stubs/server/seed.json");
        HttpUtils.BaseUrl = server.baseUrl();
        AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
        for (Field f : Global.class.getFields())  // as on a fresh start
            if (f.getType() == String.class)
                f.set(null, "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going on, until the condition holds (background requests post back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Drags a finger down (or up) across a pull-to-refresh layout and lets go. */
    protected static void pull(View refresh, boolean down) {
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f, step = (down ? 1 : -1) * 40f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
    }

    /** Lets requests still under way come back (a screen that loads twice on opening). */
    protected static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the activity to start another of the app's and returns that one, created and resumed. */
    protected static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        if (!intent[0].getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("started " + intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Clicks a tab of MainActivity, then a view of its page, and returns the screen that opens. */
    protected static <T extends Activity> T open(MainActivity main, int tab, int id, Class<T> cls) throws Exception {
        click(main, tab);
        click(main, id);
        return next(main, cls);
    }

    /** Logs in from LoginActivity as the app does and returns the MainActivity it opens. */
    protected static MainActivity login(String phone, String pwd) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editphone, phone);
        type(login, R.id.editpwd, pwd);
        click(login, R.id.btnlogin);
        return next(login, MainActivity.class);
    }

    /** Logs in and opens the Mine tab. */
    protected static MainActivity mine(String phone) throws Exception {
        MainActivity main = login(phone, "123456");
        click(main, R.id.tabmine);
        return main;
    }

    /** Taps a row of the Mine tab. */
    protected static void tapMine(int id) {
        MineFragment.minefragment.getView().findViewById(id).performClick();
    }

    /** Taps a row of the Mine tab and returns the screen it starts. */
    protected static <T extends Activity> T mineRow(MainActivity main, int id, Class<T> cls) throws Exception {
        tapMine(id);
        return next(main, cls);
    }

    /** Makes a product the current one on the Mine tab's product screen, as the user does. */
    protected static void product(MainActivity main, String type) throws Exception {
        if (type.equals(Global.CurCompanyType))
            return;
        final ProductManageActivity p = mineRow(main, R.id.layoutproduct, ProductManageActivity.class);
        final ListView list = p.findViewById(R.id.listproduct);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++)
            if (type.equals(((Map<String, String>) list.getItemAtPosition(i)).get("type")))
                list.performItemClick(null, i, i);
        waitFor(() -> p.isFinishing() && Global.CurCompanyType.equals(type));
    }
}

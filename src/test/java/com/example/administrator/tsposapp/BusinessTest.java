/*
 * Exercises the Business-tab performance screens and their side pages as a proven user against the
 * ServerTest server: team and personal performance, the deal breakdown they open, the meeting-area
 * pictures and two home info pages. List tests wait for adapters to be set, then render rows with
 * the adapter's getView to read the displayed text. Tapping a name row or a total tile writes
 * static fields on the target activity (sAgentId, sTenantId, nType, sDate), and the tests assert
 * those before checking what reloaded. Server data is changed either by editing server.db or by
 * replacing a handler through server.on.
 */
package com.example.administrator.tsposapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team and personal performance, deal breakdown, venue pictures, info pages. */
public class BusinessTest extends ServerTest {

    /** Opens a Business-tab tile's screen as a proven (proveType 1) user. */
    private <T extends BaseActivity> T tile(int id, Class<T> cls) throws Exception {
        // Chains login with open, passing the Business tab and the tile id. The seeded account
        // used here passes the verification gate, so no tile is blocked.
        return open(login("13800000001", "123456"), R.id.tabbusiness, id, cls);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A row is built fresh with no recycled view, so each call reflects the adapter's current
     * data. After a reload, rows must be rebuilt, which is why the tests call row inside waitFor.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void teamPerformanceShowsTeamThenReloadsForTappedPartner() throws Exception {
        final TeamBusinessActivity team = tile(R.id.layoutfriend, TeamBusinessActivity.class);
        final ListView names = team.findViewById(R.id.listname), rows = team.findViewById(R.id.listbusiness);
        // Both adapters are set only after the server replies; waiting on both avoids reading a
        // null adapter.
        waitFor(() -> rows.getAdapter() != null && names.getAdapter() != null);
        // Three entries means the team summary at position 0 plus two partners, so position 2 is
        // the older partner.
        assertEquals(3, names.getAdapter().getCount());
        assertEquals("团队业绩", text(row(names, 0), R.id.name));
        assertEquals("李明", text(row(names, 2), R.id.name));  // partners newest first
        assertEquals("A1001", text(row(names, 2), R.id.num));
        // The first day row is today's date, so day rows start with the newest.
        assertEquals(Store.date(0, "yyyy-MM-dd"), text(row(rows, 0), R.id.textdate));
        assertEquals("￥2058.00", text(row(rows, 0), R.id.texttotaldeal));

        // The tap sets the static agent id at once, but the rows reload asynchronously. waitFor
        // therefore polls until the first row's date becomes three days ago, the selected
        // partner's latest day.
        row(names, 2).findViewById(R.id.layoutname).performClick();
        assertEquals("A1001", TeamBusinessActivity.sAgentId);
        waitFor(() -> text(row(rows, 0), R.id.textdate).equals(Store.date(-3, "yyyy-MM-dd")));
        assertEquals("￥4633.00", text(row(rows, 0), R.id.texttotaldeal));
        assertEquals("2笔", text(row(rows, 0), R.id.texttotaldealcount));
    }

    @Test
    public void monthRowsSumTheDaysAndTheirTileOpensTheBreakdown() throws Exception {
        TeamBusinessActivity team = tile(R.id.layoutfriend, TeamBusinessActivity.class);
        final ListView rows = team.findViewById(R.id.listbusiness);
        waitFor(() -> rows.getAdapter() != null);
        // The stored item maps use yyyyMM-prefixed dates, while the displayed month uses yyyy-MM.
        String month = Store.date(0, "yyyyMM");
        double sum = 0;
        int count = 0;
        // The expected month total is computed from the adapter's raw day maps, independently of
        // the app's own grouping: money and dealCount are added for every day in this month.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Map<String, String> day = (Map<String, String>) rows.getAdapter().getItem(i);
            if (day.get("date").startsWith(month)) {
                sum += Double.parseDouble(day.get("money"));
                count += Integer.parseInt(day.get("dealCount"));
            }
        }
        // Month ordering regroups the same data, so the first row must be the current month.
        click(team, R.id.ordermonth);
        View first = row(rows, 0);
        assertEquals(Store.date(0, "yyyy-MM"), text(first, R.id.textdate));
        // Formatting with Global.gformat applies the same number format the app uses, so the text
        // comparison matches exactly.
        assertEquals("￥" + Global.gformat.format(sum), text(first, R.id.texttotaldeal));
        assertEquals(count + "笔", text(first, R.id.texttotaldealcount));

        // Tapping the month's total opens the breakdown with nType 1 and the month in sDate; its
        // header must repeat the same sum.
        first.findViewById(R.id.layouttotaldeal).performClick();
        TotalDealActivity deal = next(team, TotalDealActivity.class);
        assertEquals(1, TotalDealActivity.nType);
        assertEquals(month, TotalDealActivity.sDate);
        final ListView methods = deal.findViewById(R.id.listdeal);
        waitFor(() -> methods.getAdapter() != null);
        assertEquals("总交易额", ((TextView) deal.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("￥" + Global.gformat.format(sum), ((TextView) deal.findViewById(R.id.texttotaldeal)).getText().toString());
    }

    @Test
    public void ownMoneyBreakdownAsksTheParentScope() throws Exception {
        // The replacement handler echoes the request's level as the method name, so the first
        // breakdown row reveals which scope the screen asked for.
        server.on("totalDealMoney", r -> ApiServer.ok(new JSONArray().put(Store.obj("method", r.s("level"), "money", "1.00"))));
        TeamBusinessActivity team = tile(R.id.layoutfriend, TeamBusinessActivity.class);
        final ListView rows = team.findViewById(R.id.listbusiness);
        waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.layouttotaldeal).performClick();
        TotalDealActivity deal = next(team, TotalDealActivity.class);
        final ListView methods = deal.findViewById(R.id.listdeal);
        waitFor(() -> methods.getAdapter() != null);
        // A breakdown opened from the team screen's own summary row must send level parent.
        assertEquals("parent", text(row(methods, 0), R.id.name));
    }

    @Test
    public void personalPerformanceListsMerchantsAndTheirBreakdown() throws Exception {
        PersonBusinessActivity person = tile(R.id.layoutperson, PersonBusinessActivity.class);
        final ListView names = person.findViewById(R.id.listname), rows = person.findViewById(R.id.listbusiness);
        waitFor(() -> rows.getAdapter() != null && names.getAdapter() != null);
        assertEquals("个人业绩", ((TextView) person.findViewById(R.id.tvtitle)).getText().toString());
        // Four entries means the personal summary row plus three merchants; position 2 belongs to
        // tenant T0002.
        assertEquals(4, names.getAdapter().getCount());
        assertEquals("下沙鲜果坊", text(row(names, 2), R.id.name));
        assertEquals("￥2058.00", text(row(rows, 0), R.id.texttotaldeal));

        // Selecting the merchant sets sTenantId immediately, and the list then reloads with that
        // merchant's days, the newest being five days ago.
        row(names, 2).findViewById(R.id.layoutname).performClick();
        assertEquals("T0002", PersonBusinessActivity.sTenantId);
        waitFor(() -> text(row(rows, 0), R.id.textdate).equals(Store.date(-5, "yyyy-MM-dd")));
        assertEquals("￥880.00", text(row(rows, 0), R.id.texttotaldeal));

        // The count tile opens the breakdown with nType 5 and the tenant id. That merchant has one
        // card deal, so the breakdown shows a single row with 1笔.
        row(rows, 0).findViewById(R.id.layouttotaldealcount).performClick();
        TotalDealActivity deal = next(person, TotalDealActivity.class);
        assertEquals(5, TotalDealActivity.nType);
        assertEquals("T0002", TotalDealActivity.sTenantId);
        final ListView methods = deal.findViewById(R.id.listdeal);
        waitFor(() -> methods.getAdapter() != null);
        assertEquals(1, methods.getAdapter().getCount());
        assertEquals("刷卡", text(row(methods, 0), R.id.name));
        assertEquals("1笔", text(row(methods, 0), R.id.value));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void venuePicturesOpenFullScreenToSaveAndShare() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrymeetingarea);
        final MeetingAreaActivity area = next(main, MeetingAreaActivity.class);
        // The picture view becomes visible only after the banners load, and the empty view must
        // stay gone.
        waitFor(() -> area.findViewById(R.id.meetinga).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, area.findViewById(R.id.ivnodata).getVisibility());
        waitFor(() -> ((ImageView) area.findViewById(R.id.meetingb)).getDrawable() != null);

        click(area, R.id.meetingb);
        PictureActivity picture = next(area, PictureActivity.class);
        // nType 5 is the value that carries the 会场服务 title on the picture screen.
        assertEquals(5, PictureActivity.nType);
        assertEquals("会场服务", ((TextView) picture.findViewById(R.id.tvtitle)).getText().toString());
        assertTrue(((ImageView) picture.findViewById(R.id.picture)).getDrawable() != null);
        click(picture, R.id.tvsave);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        click(picture, R.id.tvshare);
        // The log is cleared first so get(0) is the first entry written by the share click, which
        // must be the WeChat SDK's sendReq.
        ShadowLog.clear();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.sharewet);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").get(0).msg.startsWith("sendReq"));
    }

    @Test
    public void noVenuePicturesShowsTheEmptyView() throws Exception {
        // Removing every type 3 banner leaves the meeting area with no pictures, so it must show
        // the empty view instead.
        for (JSONObject b : server.db.where("banners", "type", "3"))
            server.db.remove("banners", b);
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrymeetingarea);
        final MeetingAreaActivity area = next(main, MeetingAreaActivity.class);
        waitFor(() -> area.findViewById(R.id.ivnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, area.findViewById(R.id.meetinga).getVisibility());
    }

    @Test
    public void infoPagesOpenFromHome() throws Exception {
        MainActivity main = login("13800000001", "123456");
        click(main, R.id.entrybusinessstart);
        BusinessStartActivity start = next(main, BusinessStartActivity.class);
        // The back button finishes the page rather than starting another screen.
        click(start, R.id.tvback);
        assertTrue(start.isFinishing());

        click(main, R.id.entrysignup);
        SignupActivity signup = next(main, SignupActivity.class);
        assertEquals("１、报名对象：已完成实名认证的合作伙伴。", ((TextView) signup.findViewById(R.id.rule1)).getText().toString());
        // The signup button only shows a toast on this screen.
        click(signup, R.id.butsignup);
        assertEquals("报名", ShadowToast.getTextOfLatestToast());
    }
}

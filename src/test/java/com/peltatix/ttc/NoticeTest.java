/*
 * Robolectric tests for the notice tab and the screens it leads to: notice pages, the current
 * period, the bonus and brand rankings, and the car-price brand list. Each test may edit
 * `server.data()` before opening a screen. It then waits for the screen's requests to finish and
 * checks the views, the intents each tap starts and, where a WebView is used, the page behind its
 * URL. The helpers here read a WebView's last URL, fetch that page, and compare an intent's target
 * class. Login, opening screens, waiting and record lookup come from `AppTest`.
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.activities.BonusrankActivity;
import com.peltatix.ttc.activities.BrandtrademarkActivity;
import com.peltatix.ttc.activities.CarkindsActivity;
import com.peltatix.ttc.activities.ChatActivity;
import com.peltatix.ttc.activities.CurrentActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.activities.PersonalmsgActivity;
import com.peltatix.ttc.activities.TuijianChanceActivity;
import com.peltatix.ttc.activities.WebActivity;
import com.peltatix.ttc.widgets.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices, current period, bonus and brand rankings, car prices; the A-Z brand list order. */
public class NoticeTest extends AppTest {

    /**
     * Robolectric does not render a WebView, so the shadow is asked for the last URL passed to it;
     * callers then fetch that URL themselves to check what the page holds.
     */
    private static String loadedUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The page at url, which the stand-in must answer with its own content. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a non-200 answer names the page that failed.
        assertEquals(url, 200, c.getResponseCode());
        // The whole body is read and decoded as UTF-8, because the expected fragments contain
        // Chinese text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void assertOpens(Intent next, Class<?> screen) {
        // Compares the fully qualified class name of the intent's explicit component, so it only
        // fits intents built with a target class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private Intent carPrices() {
        // The `title` extra is what `CarkindsActivity` shows in its bar, as
        // `carPriceBrandOpensItsPricePage` checks.
        return new Intent(RuntimeEnvironment.getApplication(), CarkindsActivity.class)
                .putExtra("title", "选择品牌").putExtra("who", "100");
    }

    @Test
    public void noticeRowOpensItsPageAndHeaderOpensTheNoticeScreens() throws Exception {
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tab_notice).performClick();
        // The notice fragment is looked up by its tag. Its list has a header view, so `getAdapter`
        // returns a `HeaderViewListAdapter`.
        ListView list = main.getSupportFragmentManager().findFragmentByTag("notice").getView().findViewById(R.id.listview);
        // Unwrapping it counts only data rows: two notices here, while the outer adapter would
        // also count the header.
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rows.getCount() == 2);
        // Index 1 of the wrapped adapter is the second notice. A fresh view is built for it and is
        // not attached to the list.
        View row = rows.getView(1, null, list);
        assertEquals("积分商城上新", text(row, R.id.notice_title));
        assertEquals("2024.05.10 - 2024.06.10", text(row, R.id.notice_time));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above empties the started-activity queue, so `waitForStart` below returns the
        // row's intent and not one the main screen started earlier.
        row.performClick();
        Intent next = waitForStart(main);
        assertOpens(next, WebActivity.class);
        WebActivity page = open(WebActivity.class, next);
        assertEquals("积分商城上新", text(page.getWindow().getDecorView(), R.id.title));
        // The page behind the loaded URL must carry the same title and date range as the row, in
        // the shown HTML layout.
        assertTrue(fetch(loadedUrl(page)).contains("积分商城上新</h3><p>2024.05.10 - 2024.06.10"));

        // Position 0 of the outer adapter is the header, which holds the four shortcut buttons.
        View header = list.getAdapter().getView(0, null, list);
        int[] buttons = {R.id.btn_now_notice, R.id.money_rank, R.id.pingpai_rank, R.id.howmuch_rank};
        // These two arrays run in parallel: `buttons[i]` must start `screens[i]`.
        Class<?>[] screens = {CurrentActivity.class, BonusrankActivity.class, BrandtrademarkActivity.class, CarkindsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            header.findViewById(buttons[i]).performClick();
            // `next` is overwritten on each pass, so after the loop it is the car-prices intent
            // from the last button.
            next = waitForStart(main);
            assertOpens(next, screens[i]);
        }
        assertEquals("选择品牌", next.getStringExtra("title"));
    }

    @Test
    public void currentPeriodShowsItsPageAndRecommendButton() throws Exception {
        // The title is changed in the data before the screen opens, so the shown text proves it
        // comes from the request and not from layout defaults.
        server.data().getJSONObject("current").put("title", "2024年6月第一期聚合");
        CurrentActivity a = open(CurrentActivity.class);
        final TextView title = a.findViewById(R.id.ac_title);
        // A non-empty title marks the end of the load.
        waitUntil(() -> title.length() > 0);
        assertEquals("2024年6月第一期聚合", title.getText().toString());
        // The time field joins the dates with a bare dash, while the web page puts spaces around
        // it; each format is asserted where it appears.
        assertEquals("2024.05.15-2024.05.31", text(a.getWindow().getDecorView(), R.id.time));
        assertTrue(fetch(loadedUrl(a)).contains("2024年6月第一期聚合</h3><p>2024.05.15 - 2024.05.31"));
        // File access must be off on the WebView that shows the remote page.
        assertFalse(((WebView) a.findViewById(R.id.webview)).getSettings().getAllowFileAccess());
        a.findViewById(R.id.totuijian).performClick();
        Intent next = waitForStart(a);
        assertOpens(next, TuijianChanceActivity.class);
        // This screen passes `temp` "0" to the recommend form; the lead detail's recommend-again
        // button passes "1", as `ReceivedChanceTest` checks.
        assertEquals("0", next.getStringExtra("temp"));
    }

    @Test
    public void bonusRankingOpensAPersonAndChatsWithThem() throws Exception {
        loginAs("13800000002");
        BonusrankActivity a = open(BonusrankActivity.class);
        final View screen = a.getWindow().getDecorView();
        // The own-name field is filled by the same answer as the list, so its text marks the end
        // of the load.
        waitUntil(() -> text(screen, R.id.myname).length() > 0);
        assertEquals("李娜", text(screen, R.id.myname));
        assertEquals("300", text(screen, R.id.money_num));
        assertEquals("2", text(screen, R.id.rank));
        ListView list = a.findViewById(R.id.listview);
        // Four ranked users are expected. The item click below uses position 0 and id 0 on a
        // detached row view.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张伟", text(first, R.id.mName));
        assertEquals("1250", text(first, R.id.money_num));
        list.performItemClick(first, 0, 0);
        Intent next = waitForStart(a);
        assertOpens(next, PersonalmsgActivity.class);
        // The person screen is keyed by `user_id`, not by phone.
        assertEquals("1", next.getStringExtra("user_id"));

        PersonalmsgActivity person = open(PersonalmsgActivity.class, next);
        final View page = person.getWindow().getDecorView();
        // The phone field filling in marks the end of the person load.
        waitUntil(() -> text(page, R.id.mphone).length() > 0);
        assertEquals("张伟", text(page, R.id.title));
        assertEquals("13800000001", text(page, R.id.mphone));
        assertEquals("宝马", text(page, R.id.m_pinpai));
        assertEquals("北京宝马中关村4S店", text(page, R.id.m_cmp));
        // The recommendation count and bonus are shown with unit suffixes appended to the raw
        // numbers.
        assertEquals("5条", text(page, R.id.m_tuijian));
        assertEquals("1250元", text(page, R.id.jiangjin));
        person.findViewById(R.id.nextway).performClick();
        next = waitForStart(person);
        assertOpens(next, ChatActivity.class);
        // The chat is opened with the person's phone as `userId` and their name as the title.
        assertEquals("13800000001", next.getStringExtra("userId"));
        assertEquals("张伟", next.getStringExtra("title"));
        // The chat title is also stored in the `Constant.CHAT_TITLE` preferences, keyed by the
        // same phone.
        assertEquals("张伟", prefs(Constant.CHAT_TITLE).getString("13800000001", ""));
    }

    @Test
    public void bonusRankingFindsMyRankByMyIdNotMyName() throws Exception {
        loginAs("13800000004");
        // User 2 gets a different name before the screen loads. The expected rank 3 can then come
        // only from finding the logged-in user by id.
        find("users", "user_id", "2").put("name", "赵敏");
        final View screen = open(BonusrankActivity.class).getWindow().getDecorView();
        waitUntil(() -> text(screen, R.id.myname).length() > 0);
        assertEquals("3", text(screen, R.id.rank));
    }

    /** Waits until the spinner is gone, and checks that the content shows. */
    private void shown(View screen, int content) throws Exception {
        // Waits until the spinner inside the given screen is `GONE`, then requires the named
        // content view to be visible.
        waitUntil(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(content).getVisibility());
    }

    @Test
    public void failedRequestsLeaveNoNoticeScreenLoading() throws Exception {
        loginAs("13800000002");
        // With the server stopped, every request below fails. Each screen must still drop its
        // spinner and show its content area.
        server.stop();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tab_notice).performClick();
        shown(main.getSupportFragmentManager().findFragmentByTag("notice").getView(), R.id.listview);
        shown(open(BonusrankActivity.class).getWindow().getDecorView(), R.id.content);
        Intent person = new Intent(RuntimeEnvironment.getApplication(), PersonalmsgActivity.class).putExtra("user_id", "1");
        View page = open(PersonalmsgActivity.class, person).getWindow().getDecorView();
        shown(page, R.id.content);
        // With no person loaded, the contact button stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.nextway).getVisibility());
    }

    @Test
    public void brandRankingListsBrandsBySales() throws Exception {
        ((JSONObject) server.data().getJSONArray("opportunities").get(4)).put("status", "好友成交");
        ((JSONObject) server.data().getJSONArray("opportunities").get(2)).put("status", "好友成交");
        // The two edits above set the status of the leads at indexes 2 and 4 to a deal status
        // before the ranking loads, which shapes the sales counts expected below.
        BrandtrademarkActivity a = open(BrandtrademarkActivity.class);
        final ListView list = a.findViewById(R.id.listview);
        // Five brand rows are listed, and only the top three are checked.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        String[][] expected = {{"奥迪", "2"}, {"宝马", "1"}, {"奔驰", "0"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The rank column is the 1-based row position, so row i shows i + 1.
            assertEquals(String.valueOf(i + 1), text(row, R.id.rank));
            assertEquals(expected[i][0], text(row, R.id.mName));
            assertEquals(expected[i][1], text(row, R.id.money_num));
        }
    }

    @Test
    public void carPriceBrandOpensItsPricePage() throws Exception {
        CarkindsActivity a = open(CarkindsActivity.class, carPrices());
        assertEquals("选择品牌", text(a.getWindow().getDecorView(), R.id.bar_title));
        final ListView list = a.findViewById(R.id.country_lvcountry);
        // The adapter is set only once the brand list has arrived, so its presence marks the end
        // of the load.
        waitUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("宝马", text(row, R.id.title));
        // Position 1 is the second brand in sorted order. The item click must start the web screen
        // with that brand's name and price page URL.
        list.performItemClick(row, 1, 1);
        Intent next = waitForStart(a);
        assertOpens(next, WebActivity.class);
        assertEquals("宝马", next.getStringExtra("title"));
        assertTrue(fetch(next.getStringExtra("url")).contains("宝马报价</h3><p>宝马3系 29.99万<br>宝马X3 39.96万"));
        // The brand list finishes itself after the choice.
        assertTrue(a.isFinishing());
    }

    private static JSONObject brand(String id, String name, String initial) {
        // Builds a brand record with the three fields the list reads: id, name and initial letter.
        return new JSONObject().fluentPut("b_id", id).fluentPut("b_name", name).fluentPut("b_initial", initial);
    }

    @Test
    public void brandListIsSortedAtoZWithHashLastAndOneHeadingPerLetter() throws Exception {
        JSONArray brands = server.data().getJSONArray("brands");
        // The `#` brand goes first and a Z brand second, and an A brand is appended at the end, so
        // the server's order is far from sorted.
        brands.add(0, brand("7", "其他", "#"));
        brands.add(1, brand("6", "众泰", "Z"));
        brands.add(brand("8", "阿尔法", "A"));
        CarkindsActivity a = open(CarkindsActivity.class, carPrices());
        final ListView list = a.findViewById(R.id.country_lvcountry);
        waitUntil(() -> list.getAdapter() != null);
        // Expected order: two A brands, then B, D, F and Z, with `#` last. Within a letter the
        // server's order is kept, so the appended A brand follows the existing one.
        String[] names = {"奥迪", "阿尔法", "宝马", "奔驰", "大众", "丰田", "众泰", "其他"};
        // A heading shows only on the first row of each letter. An empty string means the catalog
        // view is hidden.
        String[] headings = {"A", "", "B", "", "D", "F", "Z", "#"};
        // Eight rows: the data's five brands plus the three added above.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.title));
            TextView catalog = row.findViewById(R.id.catalog);
            // A hidden catalog is read as "", so the comparison matches the `headings` table.
            assertEquals(headings[i], catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : "");
        }
    }
}

/*
 * Runs the lead screens end to end under Robolectric: check-in, the user's own recommendations
 * with paging and pull-to-refresh, lead detail, recommending a new lead, search and success rates.
 * Each test first calls loginAs so the login preferences are in place before any screen opens. It
 * then drives activities by clicking views and waits for the backend's answers with waitUntil,
 * waitForStart, waitForToast or waitForDialog. It checks both the texts on screen and the rows the
 * server now holds. The static helpers are shared by all the tests and take the test as a
 * parameter where they have to wait.
 */
package com.peltatix.ttc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.activities.*;
import com.peltatix.ttc.widgets.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Check-in, my recommendations, recommending a lead, search, success rates. */
public class ChanceTest extends AppTest {

    /** Adds n leads (customers 客户0..) older than the seeded ones, so that lists get a second page. */
    static void addLeads(JSONObject data, String recommender, String consultant, int n) {
        // Each new row starts from the fields of the first seeded opportunity and overrides only
        // id, customer, recommender, consultant and creation time. Ids run from "200" upward. The
        // day is the string "1" followed by i, so n above 10 would give a three-digit day.
        JSONArray all = data.getJSONArray("opportunities");
        for (int i = 0; i < n; i++) {
            all.add(((JSONObject) all.getJSONObject(0).clone()).fluentPut("o_id", "" + (200 + i)).fluentPut("customer_name", "客户" + i)
                    .fluentPut("recommender", recommender).fluentPut("consultant", consultant).fluentPut("createdate", "2024-03-1" + i + " 08:00"));
        }
    }

    /**
     * Builds each row fresh with a null convertView and compares the kehuname text. It returns the
     * first matching index, or -1 when no row matches.
     */
    static int rowOf(ListView list, String customer) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (customer.equals(((TextView) row.findViewById(R.id.kehuname)).getText().toString())) return i;
        }
        return -1;
    }

    /**
     * The customer must be present, since -1 from rowOf would be passed straight to getView. The
     * click goes to the itemview inside the freshly built row, not through the ListView's item
     * click.
     */
    static void clickRow(ListView list, String customer) {
        list.getAdapter().getView(rowOf(list, customer), null, list).findViewById(R.id.itemview).performClick();
    }

    /**
     * Reads the newest dialog without waiting, so a dialog must already be showing when this is
     * called.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * The dialog only appears once an HTTP answer has been handled on the main looper. The test
     * therefore waits until a dialog exists and also contains the wanted view.
     */
    static String waitForDialog(AppTest t, int id) throws Exception {
        t.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return dialogText(id);
    }


    /**
     * Without CALL_PHONE, the detail screen's call button would not get as far as starting the
     * tel: intent that myRecommendationsPageRefreshAndDetail checks.
     */
    static void grantCalls() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** Taps a picker field, then the row named name in the ChoiceKindsActivity it opens. */
    static void pick(AppTest t, Activity from, int field, String name) throws Exception {
        // Opens the picker from the intent the field started, because Robolectric does not launch
        // started activities itself.
        from.findViewById(field).performClick();
        ChoiceKindsActivity kinds = t.open(ChoiceKindsActivity.class, t.waitForStart(from));
        ListView list = (ListView) kinds.findViewById(R.id.country_lvcountry);
        // Only SortModel items are compared, so other adapter entries are skipped. Every row with
        // that name is clicked, and the picker finishing proves that at least one row matched.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SortModel && ((SortModel) item).getName().equals(name)) list.performItemClick(null, i, i);
        }
        assertTrue(kinds.isFinishing());
    }

    static void grade(AppTest t, Activity from) throws Exception {
        // Always picks the numtwo option. In recommendLeadReachesConsultantOfThatBrand the stored
        // lead then has grade "A".
        from.findViewById(R.id.choicegrad).performClick();
        t.open(ChoiceGradeActivity.class, t.waitForStart(from)).findViewById(R.id.numtwo).performClick();
    }

    @Test
    public void checkInOncePerDay() throws Exception {
        // One check-in adds 10 points, taking the seeded 1200 to 1210. A second one on the same
        // day is refused, and the total stays the same.
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.mQiandao).performClick();
        assertEquals("签到成功，获得10积分", waitForDialog(this, R.id.qiaodao_msg));
        // After success the qiandao view can no longer be clicked.
        assertFalse(main.findViewById(R.id.qiandao).isClickable());
        JSONObject me = find("users", "user_phone", "13800000001");
        assertEquals("1210", me.getString("integral"));

        main.findViewById(R.id.mQiandao).performClick();
        waitForToast("今天已经签到过了");
        assertEquals("1210", me.getString("integral"));

        // A token the server does not know makes the app report a login elsewhere. The progress
        // bar must be hidden again after that error path.
        prefs(Constant.LOGIN).edit().putString("token", "expired").commit();
        main.findViewById(R.id.mQiandao).performClick();
        waitForToast("你的账号已在其他地方登录");
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void myRecommendationsPageRefreshAndDetail() throws Exception {
        // Eight leads recommended by user 1 are added, so the list needs a second page. The first
        // page holds 10 rows.
        loginAs("13800000001");
        addLeads(server.data(), "1", "2", 8);
        grantCalls();
        MainActivity main = open(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.tuijian_list);
        answered(); // both first-page loads (onCreateView, onResume), else a late one is appended to page 2
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("你当前的成交率为8%,", text(main, R.id.sucsess_num));
        // Selecting the last row of page one triggers the next page, and the count then grows to
        // 13.
        list.setSelection(9);
        waitUntil(() -> list.getAdapter().getCount() == 13);

        // Gives the first added lead a later creation time than all the others. After the refresh
        // it must be row 0, and the list must be back to a single page of 10.
        find("opportunities", "o_id", "200").put("createdate", "2024-06-01 08:00");
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // what a finished pull-down gesture calls (its spinner animation does not run here)
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id.swiprefresh))).onRefresh();
        waitUntil(() -> rowOf(list, "客户0") == 0 && list.getAdapter().getCount() == 10);

        // The detail screen masks the middle four digits of the phone number. The call dialog
        // later shows the full number.
        clickRow(list, "吴磊");
        ChanceDetailActivity detail = open(ChanceDetailActivity.class, waitForStart(main));
        waitUntil(() -> text(detail, R.id.kehuname).equals("吴磊"));
        assertEquals("139****0004", text(detail, R.id.phoneNum));
        assertEquals("李娜", text(detail, R.id.xsgw));
        detail.findViewById(R.id.detaizt).performClick();
        assertEquals("2024-05-18 16:00:00", text(open(ChanceStateActivity.class, waitForStart(detail)), R.id.time4));

        // The submit button on the detail screen opens a chat whose userId is the consultant's
        // phone number.
        detail.findViewById(R.id.tijiao).performClick();
        Intent chat = waitForStart(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", chat.getStringExtra("userId"));
        // Confirming the call dialog with loginout_finish starts the tel: intent. Afterwards the
        // window alpha must be back at 1, so any dimming done for the dialog has to be undone.
        detail.findViewById(R.id.callphone).performClick();
        assertEquals("13900000004", dialogText(R.id.phoneNum));
        ShadowDialog.getLatestDialog().findViewById(R.id.loginout_finish).performClick();
        assertEquals("tel:13900000004", waitForStart(detail).getDataString());
        assertEquals(1f, detail.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void recommendLeadReachesConsultantOfThatBrand() throws Exception {
        // City 1 has to be stored before the dealer picker opens.
        loginAs("13800000001");
        prefs(Constant.CITYID).edit().putString("city_id", "1").commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.totuijian).performClick();
        ActivityController<TuijianChanceActivity> c = Robolectric.buildActivity(TuijianChanceActivity.class, waitForStart(main)).setup();
        TuijianChanceActivity a = c.get();
        type(a, R.id.kehuname, "黄磊");
        type(a, R.id.phonenum, "13911112222");
        // Pause and resume are cycled after each picker closes, as happens when a screen comes
        // back to the front. The dealer picker is opened only after the brand has been taken in
        // this way.
        pick(this, a, R.id.choicepp, "奥迪");
        c.pause().resume();
        pick(this, a, R.id.choicedian, "北京奥迪望京4S店");
        pick(this, a, R.id.choicecar, "奥迪Q5L");
        grade(this, a);
        c.pause().resume();
        a.findViewById(R.id.tijiao).performClick();
        // Cancelling the success dialog must finish the recommend screen once the main looper has
        // run.
        assertEquals("推荐成功，已交给销售顾问李娜", waitForDialog(this, R.id.tuijianstate));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        // The fields are joined with spaces so that one assert checks recommender 1, consultant 2,
        // brand 1, city 1, the model and grade A together.
        JSONObject lead = find("opportunities", "customer_phone", "13911112222");
        assertEquals("1 2 1 1 奥迪Q5L A", String.join(" ", lead.getString("recommender"), lead.getString("consultant"),
                lead.getString("b_id"), lead.getString("c_id"), lead.getString("models"), lead.getString("grade")));

        // Logs in as the consultant the lead went to. The new lead must be the first row of the
        // received list.
        loginAs("13800000002");
        MainActivity consultant = open(MainActivity.class);
        consultant.findViewById(R.id.get_ly).performClick();
        ListView got = (ListView) consultant.findViewById(R.id.getchance_list);
        waitUntil(() -> got.getAdapter().getCount() > 0);
        assertEquals(0, rowOf(got, "黄磊"));
    }

    @Test
    public void dealerPickerClosesItsSpinnerWhenNoDealerIsFound() throws Exception {
        // The chosen brand has no dealer in city 1. Opening the dealer picker must still close its
        // spinner once the answer is handled.
        loginAs("13800000001");
        prefs(Constant.CITYID).edit().putString("city_id", "1").commit();
        ActivityController<TuijianChanceActivity> c = Robolectric.buildActivity(TuijianChanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TuijianChanceActivity.class).putExtra("temp", "0")).setup();
        pick(this, c.get(), R.id.choicepp, "奔驰");
        c.pause().resume();
        c.get().findViewById(R.id.choicedian).performClick();
        answered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        c.get().findViewById(R.id.actionbar_finish).performClick();
    }

    @Test
    public void recommendRefusesMissingFieldsAndBadPhone() throws Exception {
        // With only a phone typed, the required-fields toast appears.
        loginAs("13800000001");
        TuijianChanceActivity a = open(TuijianChanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TuijianChanceActivity.class).putExtra("temp", "0"));
        type(a, R.id.phonenum, "13911112222");
        a.findViewById(R.id.tijiao).performClick();
        assertEquals("请把必填信息填写完整！", ShadowToast.getTextOfLatestToast());
        // With all fields filled but only a 7-digit phone, the phone check refuses. No opportunity
        // reaches the server in either case.
        type(a, R.id.kehuname, "黄磊");
        type(a, R.id.phonenum, "1391111");
        type(a, R.id.yixiangpingpai, "奥迪");
        type(a, R.id.yixiangjibie, "A级");
        a.findViewById(R.id.tijiao).performClick();
        assertEquals("请填写正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(find("opportunities", "customer_name", "黄磊"));
    }

    @Test
    public void searchByTextAndByStatus() throws Exception {
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.mSearch).performClick();
        SearchActivity search = open(SearchActivity.class, waitForStart(main));
        // Child 0 of the search view is the text box and child 1 is the search button.
        ViewGroup box = (ViewGroup) search.findViewById(R.id.searchview);
        ((TextView) box.getChildAt(0)).setText("周杰");
        box.getChildAt(1).performClick();
        SearchResultActivity byText = open(SearchResultActivity.class, waitForStart(search));
        ListView list = (ListView) byText.findViewById(R.id.search_result_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        clickRow(list, "周杰");
        Intent detail = waitForStart(byText);
        assertEquals(ChanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A match passes its o_id to the detail screen as a String extra.
        assertEquals("3", detail.getStringExtra("o_id"));

        // The status shortcut lists only closed deals, and exactly one seeded lead of this user is
        // one.
        search.findViewById(R.id.customer_knockdown).performClick();
        ListView deals = (ListView) open(SearchResultActivity.class, waitForStart(search)).findViewById(R.id.search_result_list);
        waitUntil(() -> deals.getAdapter().getCount() > 0);
        assertEquals(1, deals.getAdapter().getCount());
        assertEquals(0, rowOf(deals, "吴磊"));
    }

    @Test
    public void searchRefusesEmptyTextAndReportsNoMatch() throws Exception {
        loginAs("13800000001");
        SearchActivity search = open(SearchActivity.class);
        ViewGroup box = (ViewGroup) search.findViewById(R.id.searchview);
        // With an empty box, nothing is started and the empty-text toast appears.
        box.getChildAt(1).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        ((TextView) box.getChildAt(0)).setText("不存在的人");
        box.getChildAt(1).performClick();
        SearchResultActivity result = open(SearchResultActivity.class, waitForStart(search));
        waitForToast("没有找到相关的机会");
        assertTrue(result.isFinishing());
    }

    @Test
    public void successRates() throws Exception {
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rule_detail).performClick();
        MyAchievementActivity a = open(MyAchievementActivity.class, waitForStart(main));
        // The screen starts without a percent value, so the test waits until the last field ends
        // with "%" before it reads all three.
        waitUntil(() -> text(a, R.id.sum_num).endsWith("%"));
        assertEquals("20% 0% 17%", text(a, R.id.m_send_num) + " " + text(a, R.id.m_get_num) + " " + text(a, R.id.sum_num));
    }
}

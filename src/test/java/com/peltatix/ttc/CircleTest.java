/*
 * Tests the circle tab: the chat conversation list, nearby people located through system
 * properties, finding users with a ten-slot search history, and chat between two accounts. chatAs
 * logs the chat client in as a phone number and waits until it becomes the current user. Both the
 * app login (loginAs) and the chat login must match the user a test plays. locate sets a position
 * for one test, and forgetPosition clears it after every test, so a test that never calls locate
 * runs without one. pull sends a raw touch gesture to a list and reports the refresh header's
 * height after all answers, where 0 means the refresh has ended.
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.peltatix.ttc.activities.ChatActivity;
import com.peltatix.ttc.activities.CirclesearchActivity;
import com.peltatix.ttc.activities.CirclesearchresultActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.Utils.Url;
import com.peltatix.ttc.widgets.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, nearby people, finding users, chat; the search history ring. */
public class CircleTest extends AppTest {

    /**
     * Creating the account is harmless when it already exists. The login callbacks do nothing, so
     * success is seen only by polling getCurrentUser. A failed login ends in waitUntil's timeout
     * after about ten seconds.
     */
    private void chatAs(final String phone) throws Exception {
        chatAccount(phone);
        EMClient.getInstance().login(phone, "CHAT_ACCOUNT_PASSWORD", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitUntil(() -> phone.equals(EMClient.getInstance().getCurrentUser()));
    }

    /**
     * Returns the view of the fragment tagged "circle" that the tab click shows. Tests look up
     * views of the circle screen through it.
     */
    private View circleTab(MainActivity main) {
        main.findViewById(R.id.tab_circle).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("circle").getView();
    }

    /**
     * The title extra may be null. The chat screen then has to find the peer's name itself.
     */
    private Intent chatWith(String userId, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId).putExtra("title", title);
    }

    /**
     * Collects the text of one view id from every row of the activity's R.id.listview. Each row is
     * built fresh with a null convertView.
     */
    private List<String> texts(Activity a, int id) {
        ListView list = a.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /** What Glide loads into the avatar of the chat's last message. */
    private Object lastAvatar(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The avatar view's tag holds the image request, and its private field "model" is the
        // thing being loaded. The tests compare it with an image URL or a drawable id.
        return ReflectionHelpers.getField(row.findViewById(R.id.chat_head).getTag(), "model");
    }

    private CirclesearchActivity searchFor(String text) {
        return searchFor(open(CirclesearchActivity.class), text);
    }

    /**
     * Child 0 of the search view is the edit box and child 1 is the search button. The same
     * activity is returned so that a test can keep searching on it.
     */
    private CirclesearchActivity searchFor(CirclesearchActivity a, String text) {
        ViewGroup search = a.findViewById(R.id.searchview);
        ((EditText) search.getChildAt(0)).setText(text);
        search.getChildAt(1).performClick();
        return a;
    }

    private List<String> history(CirclesearchActivity a) {
        return texts(a, R.id.history_name);
    }

    /** Pulls the list down past its threshold; returns the refresh header's height once the pull is handled. */
    private int pull(ListView list) throws Exception {
        // Down at y 0, then a move to and an up at y 400. The 400-pixel drag passes the pull
        // threshold.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
        answered();
        // Row 0 of the adapter is the refresh header, and its height is read only after every
        // request the pull set off has been answered.
        return list.getAdapter().getView(0, null, list).getLayoutParams().height;
    }

    @Test
    public void conversationListOpensTheChat() throws Exception {
        // The app is logged in as the receiver, while the chat client first logs in as the sender
        // to send one text and then switches to the receiver.
        loginAs("13800000003");
        chatAs("13800000001");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好，我是张伟", "13800000003"));
        chatAs("13800000003");
        MainActivity main = open(MainActivity.class);
        circleTab(main);
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EaseConversationListFragment) list = (ListView) ((ViewGroup) f.getView()).getChildAt(0);
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("13800000001", text(row, android.R.id.text1));
        assertEquals("你好，我是张伟", text(row, android.R.id.text2));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        list.performItemClick(row, 0, 0);
        Intent next = waitForStart(main);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("userId"));
        // The list passes an empty title, so the chat screen fetches the peer's name and shows it
        // as the title.
        assertEquals("", next.getStringExtra("title"));
        ChatActivity chat = open(ChatActivity.class, next);
        waitUntil(() -> text(chat.getWindow().getDecorView(), R.id.title).equals("张伟")); // the unknown peer's name from find_user
        assertEquals(Url.IMG_HOST + "img/u1.png", lastAvatar(chat));
        List<String> shown = texts(chat, R.id.chat_text);
        assertEquals("你好，我是张伟", shown.get(shown.size() - 1));
    }

    /** The location stand-in delivers this position until the test ends. */
    private static void locate() {
        // These properties hold the position until forgetPosition clears them.
        System.setProperty("ttc.location.lat", "39.99");
        System.setProperty("ttc.location.lng", "116.40");
    }

    @After
    public void forgetPosition() {
        System.clearProperty("ttc.location.lat");
        System.clearProperty("ttc.location.lng");
    }

    @Test
    public void nearbyPeopleAreSortedByDistanceAndFilteredBySex() throws Exception {
        // The wrapped adapter is used because the ListView's own adapter also counts the refresh
        // header.
        loginAs("13800000001");
        locate();
        MainActivity main = open(MainActivity.class);
        View circle = circleTab(main);
        circle.findViewById(R.id.tuijian_ly1).performClick();
        ListView list = circle.findViewById(R.id.listview);
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rows.getCount() == 2);
        // Opening nearby people uploads the position first, and the stored latitude changes from
        // its seeded 39.9834 to 39.99.
        assertEquals("39.99", find("users", "user_phone", "13800000001").getString("lat"));
        // Rows are ordered by distance, nearest first. Under one kilometre the distance is shown
        // in metres, above it in kilometres with two decimals.
        View near = rows.getView(0, null, list);
        assertEquals("王强", text(near, R.id.people_name));
        assertEquals("604米", text(near, R.id.people_where));
        View far = rows.getView(1, null, list);
        assertEquals("李娜", text(far, R.id.people_name));
        assertEquals("6.05千米", text(far, R.id.people_where));
        assertEquals("奥迪", text(far, R.id.people_car));

        // The sex filter is a dialog on sxtj, and choosing woman reloads the list with the single
        // matching user.
        circle.findViewById(R.id.sxtj).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        waitUntil(() -> rows.getCount() == 1);
        View woman = rows.getView(0, null, list);
        assertEquals("李娜", text(woman, R.id.people_name));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        woman.findViewById(R.id.itemview).performClick();
        Intent next = waitForStart(main);
        assertEquals("13800000002", next.getStringExtra("userId"));
        assertEquals("李娜", next.getStringExtra("title"));
    }

    @Test
    public void nearbyPeopleWhenTheRequestsFail() throws Exception {
        // Earlier first loads are answered before the server stops, so that only the nearby
        // request fails.
        loginAs("13800000001");
        locate();
        View circle = circleTab(open(MainActivity.class));
        ListView list = circle.findViewById(R.id.listview);
        answered();
        server.stop();
        circle.findViewById(R.id.tuijian_ly1).performClick();
        waitForToast("加载失败");
        // Eleven idle seconds would cover two five-second retries. The toast count of 1 shows that
        // none was made.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        answered();
        assertEquals(1, ShadowToast.shownToastCount()); // one fix, one request: no new one every five seconds
        // The header must collapse after a failed refresh, and again after a failed filter search.
        assertEquals(0, pull(list));
        circle.findViewById(R.id.sxtj).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        waitForToast("搜索失败！");
        assertEquals(0, pull(list));
    }

    @Test
    public void leavingTheCircleStopsLocating() throws Exception {
        loginAs("13800000001");
        locate();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tap on tuijian_ly1 comes before the destroy. Six idle seconds pass after it before
        // the stored latitude is checked.
        answered(); // the tabs' own first loads, so none lands on the destroyed screen
        circleTab(main.get()).findViewById(R.id.tuijian_ly1).performClick();
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        answered();
        // The latitude still holds its seeded value, so no position was uploaded from the
        // destroyed screen.
        assertEquals("39.9834", find("users", "user_phone", "13800000001").getString("lat"));
    }

    @Test
    public void hidingAndShowingMyLocation() throws Exception {
        loginAs("13800000001");
        View circle = circleTab(open(MainActivity.class));
        // Each step is the toggle's label, the toast it then shows, and the hidden flag the server
        // must store. The first step hides the location and the second shows it again.
        String[][] steps = {{"隐藏我的位置信息", "已隐藏您的位置信息", "1"}, {"显示我的位置信息", "已显示您的位置信息", "0"}};
        for (String[] step : steps) {
            circle.findViewById(R.id.sxtj).performClick();
            // The dialog is fetched again on each pass, since each sxtj click shows a new one.
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView toggle = dialog.findViewById(R.id.show_myLc);
            assertEquals(step[0], toggle.getText().toString());
            toggle.performClick();
            waitForToast(step[1]);
            assertEquals(step[2], find("users", "user_phone", "13800000001").getString("hidden"));
        }
    }

    @Test
    public void withoutAPositionTheCircleAsksForLocationPermission() throws Exception {
        // No locate call here, so there is no position. The app asks for permission, uploads
        // nothing, and leaves the list empty.
        loginAs("13800000001");
        View circle = circleTab(open(MainActivity.class));
        circle.findViewById(R.id.tuijian_ly1).performClick();
        waitForToast("定位权限被禁用，请在授权管理中打开定位权限");
        assertEquals("39.9834", find("users", "user_phone", "13800000001").getString("lat"));
        assertEquals(0, ((HeaderViewListAdapter) ((ListView) circle.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter().getCount());
        assertEquals(0, pull(circle.findViewById(R.id.listview))); // a refresh without a position stops too
    }

    @Test
    public void findUserFromHistoryAndChat() throws Exception {
        loginAs("13800000001");
        // Searching starts the result screen with the typed text as the "text" extra.
        CirclesearchActivity a = searchFor("王");
        Intent next = waitForStart(a);
        assertEquals(CirclesearchresultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王", next.getStringExtra("text"));

        CirclesearchresultActivity result = open(CirclesearchresultActivity.class, next);
        final ListView list = result.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王强", text(row, R.id.people_name));
        row.findViewById(R.id.itemview).performClick();
        Intent chat = waitForStart(result);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000003", chat.getStringExtra("userId"));
        assertEquals("王强", chat.getStringExtra("title"));

        // A new search screen reads the history that was stored, and it holds the one search made.
        CirclesearchActivity again = open(CirclesearchActivity.class);
        assertEquals(Arrays.asList("王"), history(again));
        ListView hist = again.findViewById(R.id.listview);
        View item = hist.getAdapter().getView(0, null, hist);
        // Clicking a history row searches that text again.
        hist.performItemClick(item, 0, 0);
        assertEquals("王", waitForStart(again).getStringExtra("text"));
        // Deleting the only entry empties the open list and also the stored history that a new
        // screen reads.
        item.findViewById(R.id.history_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, hist.getAdapter().getCount());
        assertEquals(0, history(open(CirclesearchActivity.class)).size());
    }

    @Test
    public void emptySearchFindsNoUser() throws Exception {
        loginAs("13800000001");
        // A search of only spaces finds no user, and it is not written to the history.
        CirclesearchActivity a = searchFor("  ");
        CirclesearchresultActivity result = open(CirclesearchresultActivity.class, waitForStart(a));
        waitForToast("没有找到该用户");
        assertTrue(result.isFinishing());
        assertEquals(0, history(open(CirclesearchActivity.class)).size());
    }

    @Test
    public void searchHistoryKeepsTenInSlotOrderWithoutDedupe() throws Exception {
        loginAs("13800000001");
        CirclesearchActivity typing = open(CirclesearchActivity.class);
        for (int i = 0; i < 12; i++) searchFor(typing, "u" + i);
        searchFor(typing, "u5");
        CirclesearchActivity a = open(CirclesearchActivity.class);
        assertEquals(Arrays.asList("u10", "u11", "u5", "u3", "u4", "u5", "u6", "u7", "u8", "u9"), history(a));
        ListView hist = a.findViewById(R.id.listview);
        // Deleting slot 0 leaves nine entries. The next search is then added at the end rather
        // than in the freed slot.
        hist.getAdapter().getView(0, null, hist).findViewById(R.id.history_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(9, history(a).size());
        searchFor(typing, "new");
        assertEquals(Arrays.asList("u11", "u5", "u3", "u4", "u5", "u6", "u7", "u8", "u9", "new"),
                history(open(CirclesearchActivity.class)));
    }

    @Test
    public void firstHistoryShowsOnReturnAndTheEleventhSearchDeletesCleanly() throws Exception {
        loginAs("13800000001");
        ActivityController<CirclesearchActivity> c = Robolectric.buildActivity(CirclesearchActivity.class).setup();
        // Eleven searches fill all ten slots and then overwrite slot 0 with "u10".
        for (int i = 0; i < 11; i++) searchFor(c.get(), "u" + i);
        // Returning to the screen must show the history, even though it was empty when the screen
        // was created.
        c.pause().stop().restart().start().resume();
        ListView hist = c.get().findViewById(R.id.listview);
        assertEquals(View.VISIBLE, hist.getVisibility());
        assertEquals(Arrays.asList("u10", "u1", "u2", "u3", "u4", "u5", "u6", "u7", "u8", "u9"), history(c.get()));
        // Deleting that overwritten first entry leaves "u1" to "u9" in order.
        hist.getAdapter().getView(0, null, hist).findViewById(R.id.history_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("u1", "u2", "u3", "u4", "u5", "u6", "u7", "u8", "u9"), history(open(CirclesearchActivity.class)));
    }

    @Test
    public void chatSendsAndThePeerSeesItUnderTheNameFromFindUser() throws Exception {
        // The sender's own message shows at once, and its name label starts with "我".
        loginAs("13800000004");
        chatAs("13800000004");
        ChatActivity chat = open(ChatActivity.class, chatWith("13800000003", "王强"));
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("今晚有空看车吗");
        chat.findViewById(R.id.chat_send).performClick();
        // The input is cleared after sending.
        assertEquals("", input.getText().toString());
        List<String> mine = texts(chat, R.id.chat_text);
        assertEquals("今晚有空看车吗", mine.get(mine.size() - 1));
        assertTrue(texts(chat, R.id.chat_name).get(mine.size() - 1).startsWith("我"));

        loginAs("13800000003");
        chatAs("13800000003");
        // The peer opens the chat without a title. The name it looks up becomes the title and is
        // also stored in CHAT_TITLE under the sender's id.
        final ChatActivity peer = open(ChatActivity.class, chatWith("13800000004", null));
        waitUntil(() -> text(peer.getWindow().getDecorView(), R.id.title).equals("赵敏"));
        assertEquals("赵敏", prefs(Constant.CHAT_TITLE).getString("13800000004", ""));
        List<String> got = texts(peer, R.id.chat_text);
        assertEquals("今晚有空看车吗", got.get(got.size() - 1));
        assertTrue(texts(peer, R.id.chat_name).get(got.size() - 1).startsWith("赵敏"));
        // The sender's avatar here is the library's default drawable rather than a URL.
        assertEquals(R.drawable.ease_default_avatar, lastAvatar(peer));

        ((EditText) peer.findViewById(R.id.chat_input)).setText("好的，明天见"); // the reply shows in the chat left open
        peer.findViewById(R.id.chat_send).performClick();
        waitUntil(() -> texts(chat, R.id.chat_text).contains("好的，明天见"));
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        loginAs("13800000003");
        chatAs("13800000003");
        ChatActivity chat = open(ChatActivity.class, chatWith("13800000001", "张伟"));
        // The conversation may not exist yet, and a null conversation counts as zero messages.
        EMConversation before = EMClient.getInstance().chatManager().getConversation("13800000001");
        int count = before == null ? 0 : before.getAllMessages().size();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        EMConversation after = EMClient.getInstance().chatManager().getConversation("13800000001");
        assertEquals(count, after == null ? 0 : after.getAllMessages().size());
        assertEquals(count, texts(chat, R.id.chat_text).size());
    }
}

/*
 * Drives the mine tab of MainActivity and the screens it opens (password change, profile, company
 * details, sharing, rules, about, update check and feedback) under Robolectric against the test
 * server. mine opens MainActivity once per test, switches to the mine tab and waits until the name
 * field is filled. tap clicks a view and returns the next intent MainActivity started, so main
 * must be set before any tap. Each test checks the screen (toasts, texts, dialogs, started
 * intents) and the stored result, read from the server data through me or server.data().
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.activities.AboutSoftwareActivity;
import com.peltatix.ttc.activities.ChangepwdActivity;
import com.peltatix.ttc.activities.CheckActivity;
import com.peltatix.ttc.activities.ChoiceKindsActivity;
import com.peltatix.ttc.activities.CompanyMessageActivity;
import com.peltatix.ttc.activities.JifenRegulationActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.activities.MysActivity;
import com.peltatix.ttc.activities.RegulationActivity;
import com.peltatix.ttc.activities.ShareActivity;
import com.peltatix.ttc.activities.SplashActivity;
import com.peltatix.ttc.activities.SuggestbackActivity;
import com.peltatix.ttc.activities.WebActivity;
import com.peltatix.ttc.widgets.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab and the screens it opens. */
public class MineTest extends AppTest {
    /**
     * Set by mine or directly by a test; tap reads started intents from it, so it must be non-null
     * before tap runs.
     */
    private MainActivity main;

    /**
     * The most recent dialog, used to click buttons inside confirmation, share and update dialogs.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** The main screen on the mine tab, filled by my_information. */
    private View mine() throws Exception {
        // Reuses an existing main so repeated mine calls and later taps in one test share the same
        // activity.
        if (main == null) main = open(MainActivity.class);
        click(main, R.id.tab_mys);
        final View m = main.getSupportFragmentManager().findFragmentByTag("mys").getView();
        // The filled name field shows the my_information answer has arrived; reading other fields
        // earlier would see empty texts.
        waitUntil(() -> text(m, R.id.mname).length() > 0);
        return m;
    }

    private Intent tap(Object root, int id) throws Exception {
        click(root, id);
        return waitForStart(main);
    }

    /**
     * Reads the server record of user 13800000001 fresh on each call, so assertions see what the
     * screens saved.
     */
    private JSONObject me() { return find("users", "user_phone", "13800000001"); }

    @Test
    public void changePassword() throws Exception {
        loginAs("13800000001");
        ChangepwdActivity pwd = open(ChangepwdActivity.class, tap(mine(), R.id.change_pwd));
        type(pwd, R.id.old_psw, "123456");
        type(pwd, R.id.new_psw, "654321");
        click(pwd, R.id.nextway);
        waitForToast("密码修改成功");
        assertTrue(pwd.isFinishing());
        // The new password must reach the server record, not only produce the toast.
        assertEquals("654321", me().getString("user_pwd"));
    }

    @Test
    public void changePasswordMistakes() throws Exception {
        loginAs("13800000001");
        ChangepwdActivity pwd = open(ChangepwdActivity.class);
        // Three refused submissions in order: empty fields, a new password of 3 characters
        // (outside 6 to 20), and a wrong old password.
        click(pwd, R.id.nextway);
        waitForToast("请填写密码！");
        type(pwd, R.id.old_psw, "123456");
        type(pwd, R.id.new_psw, "123");
        click(pwd, R.id.nextway);
        waitForToast("密码必须为6-20位字母或数字");
        type(pwd, R.id.old_psw, "000000");
        type(pwd, R.id.new_psw, "654321");
        click(pwd, R.id.nextway);
        waitForToast("原密码错误");
        assertFalse(pwd.isFinishing());
        // After all three refusals the screen stays open and the stored password is unchanged.
        assertEquals("123456", me().getString("user_pwd"));
    }

    @Test
    public void tabsShowOneAndChancePagesStay() throws Exception {
        loginAs("13800000001");
        main = open(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
        // finds the first page of the chance tab.
        String pageTag = "android:switcher:" + R.id.viewpager + ":0";
        Fragment page = fm.findFragmentByTag(pageTag);
        final ListView list = (ListView) v(page.getView(), R.id.tuijian_list);
        waitUntil(() -> list.getAdapter().getCount() == 5);
        String[] tags = {"chance", "notice", "circle", "mys"};
        // The tab order starts at notice, so clicking tabs[i] must show tags[(i + 1) % 4]: i = 0
        // shows notice, i = 3 returns to chance.
        int[] tabs = {R.id.tab_notice, R.id.tab_circle, R.id.tab_mys, R.id.tab_chance};
        for (int i = 0; i < 4; i++) {
            click(main, tabs[i]);
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < 4; j++) {
                Fragment f = fm.findFragmentByTag(tags[j]);
                boolean shown = j == (i + 1) % 4;
                // Exactly one fragment is shown at a time: the others must be hidden and their
                // views GONE.
                assertEquals(tags[j], !shown, f.isHidden());
                assertEquals(tags[j], shown ? View.VISIBLE : View.GONE, f.getView().getVisibility());
            }
        }
        // After a full cycle the same page instance must still sit in the chance tab's pager with
        // its 5 items, proving tab switches hide fragments rather than recreate them.
        assertSame(page, fm.findFragmentByTag(pageTag));
        assertSame(v(fm.findFragmentByTag("chance").getView(), R.id.viewpager), page.getView().getParent());
        assertEquals(View.VISIBLE, page.getView().getVisibility());
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void logOut() throws Exception {
        loginAs("13800000001");
        chatAccount("13800000001");
        // Logs into the chat client first so the test can show that logging out clears its current
        // user.
        EMClient.getInstance().login("13800000001", "CHAT_ACCOUNT_PASSWORD", new EMCallBack() {
            public void onSuccess() { } public void onProgress(int p, String s) { } public void onError(int c, String m) { } });
        waitUntil(() -> "13800000001".equals(EMClient.getInstance().getCurrentUser()));
        Intent next = tap(mine(), R.id.login_out);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        // Both values are joined, and the result is empty only if token and is_login are both
        // stored as empty strings; a missing key would add an x.
        assertEquals("", prefs(Constant.LOGIN).getString("token", "x") + prefs(Constant.LOGIN).getString("is_login", "x"));
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void profileAfterReviewPathIsShownAndSaved() throws Exception {
        loginAs("13800000001");
        // Forces the splash to fetch the review state, as in the launch test, before the mine tab
        // is shown.
        prefs(Constant.LOGIN).edit().remove("is_login").remove("name").commit();
        chatAccount("13800000001");
        SplashActivity splash = open(SplashActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        main = open(MainActivity.class, waitForStart(splash));
        View m = mine();
        int[] ids = {R.id.mname, R.id.grade, R.id.tj_num, R.id.js_num, R.id.jf_num, R.id.money_num};
        // Expected values come from the server data for this user: name, member grade and the four
        // counters.
        String[] shown = {"张伟", "白银会员", "5", "1", "1200", "1250"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(m, ids[i]));
        final MysActivity mys = open(MysActivity.class, tap(m, R.id.my_picture));
        // Waiting for age 32 ensures the profile load has finished, so it cannot overwrite the age
        // typed next.
        waitUntil(() -> text(mys, R.id.yyear).equals("32"));
        assertEquals("张伟", text(mys, R.id.myname));
        type(mys, R.id.yyear, "33");
        click(mys, R.id.female);
        click(mys, R.id.nextwayo);
        waitForToast("修改成功！");
        assertTrue(mys.isFinishing());
        // Age and sex are joined so one assertion checks that both edits were saved.
        assertEquals("33女", me().getString("age") + me().getString("sex"));
    }

    @Test
    public void profileSaveRefusedWhenStoredNameDiffers() throws Exception {
        loginAs("13800000001");
        // An empty stored name differs from the server's name, and the save is refused with the
        // age left at 32.
        prefs(Constant.LOGIN).edit().putString("name", "").commit();
        final MysActivity mys = open(MysActivity.class);
        waitUntil(() -> text(mys, R.id.yyear).equals("32"));
        type(mys, R.id.yyear, "40");
        click(mys, R.id.nextwayo);
        waitForToast("姓名不能修改！");
        assertFalse(mys.isFinishing());
        assertEquals("32", me().getString("age"));
    }

    @Test
    public void profileAndCompanyShowWhenOffline() throws Exception {
        loginAs("13800000001");
        CompanyMessageActivity left = open(CompanyMessageActivity.class);
        answered();
        click(left, R.id.actionbar_finish); // the next visit loads again
        // With the server stopped, the next loads of both screens fail; the forms must still show
        // their submit buttons with the progress bars hidden.
        server.stop();
        final MysActivity mys = open(MysActivity.class);
        final CompanyMessageActivity cm = open(CompanyMessageActivity.class);
        waitUntil(() -> v(mys, R.id.nextwayo).getVisibility() == View.VISIBLE && v(cm, R.id.nextway).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(mys, R.id.progressbar).getVisibility());
        assertEquals(View.GONE, v(cm, R.id.progress_bar).getVisibility());
    }

    @Test
    public void inviteCopyAndShare() throws Exception {
        loginAs("13800000001");
        final ShareActivity share = open(ShareActivity.class, tap(mine(), R.id.share_friend));
        // The invite code shown must come from the server before copying is tested.
        waitUntil(() -> text(share, R.id.invite_num).equals("TTC0001"));
        assertEquals("您已成功邀请1位好友", text(share, R.id.msg));
        click(share, R.id.copy_num);
        ClipboardManager cm = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TTC0001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制邀请码成功");
        click(share, R.id.share);
        click(dialog(), R.id.share_weixin);
        click(share, R.id.share);
        click(dialog(), R.id.share_msg);
        ShadowLooper.idleMainLooper();
        // The two share choices are checked through ShadowLog entries under the tag ShareAction:
        // one WEIXIN line with title, text and link, and one SMS line with the link appended to
        // the text.
        String log = "", url = "http://share.example/register?invite_code=TTC0001";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) log += item.msg + "\n";
        assertTrue(log, log.contains("WEIXIN title=团团车 text=你值得拥有 url=" + url));
        assertTrue(log, log.contains("SMS title=null text=团团车，你值得拥有" + url));
    }

    /**
     * Checks the title extra, opens the chooser, clicks the row whose SortModel name matches and
     * requires the chooser to finish; if no row matches, the assertion fails with the name as its
     * message.
     */
    private void pick(Intent choice, String title, String name) {
        assertEquals(title, choice.getStringExtra("title"));
        ChoiceKindsActivity c = open(ChoiceKindsActivity.class, choice);
        ListView list = (ListView) v(c, R.id.country_lvcountry);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SortModel) list.getAdapter().getItem(i)).getName().equals(name)) list.performItemClick(null, i, 0);
        }
        assertTrue(name, c.isFinishing());
    }

    @Test
    public void changeCompanyGoesBackUnderReview() throws Exception {
        loginAs("13800000001");
        Intent company = tap(mine(), R.id.change_company_msg);
        ActivityController<CompanyMessageActivity> ctl = Robolectric.buildActivity(CompanyMessageActivity.class, company).setup();
        final CompanyMessageActivity cm = ctl.get();
        answered(); // onResume loads again until the first answer; a late one would undo the picks
        assertEquals("中关村", text(cm, R.id.change_shopcircle));
        assertEquals("宝马", text(cm, R.id.change_pinpai));
        click(cm, R.id.addcompany);
        pick(waitForStart(cm), "选择区县", "朝阳区");
        // Cycling pause and resume runs onResume, which must apply the pick before the fields are
        // read.
        ctl.pause().resume();
        assertEquals("朝阳区", text(cm, R.id.change_company));
        // Choosing a new county clears the business circle, so the submit that follows is refused
        // until a circle is picked.
        assertEquals("", text(cm, R.id.change_shopcircle));
        click(cm, R.id.nextway);
        waitForToast("请把以上数据填写完整");
        click(cm, R.id.add_shopcircle);
        pick(waitForStart(cm), "选择商圈", "望京");
        ctl.pause().resume();
        assertEquals("望京", text(cm, R.id.change_shopcircle));
        click(cm, R.id.nextway);
        // Confirming in the dialog submits the change and routes to CheckActivity with code 2.
        click(dialog(), R.id.loginout_finish);
        Intent check = waitForStart(cm);
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("2", check.getStringExtra("code"));
        assertTrue(ShadowToast.showedToast("修改成功，请等待审核"));
        // The record must hold county 1, business circle 1 and audit 6, and is_login is cleared so
        // the next launch reads the review state again.
        assertEquals("1 1 6", me().getString("county") + " " + me().getString("bc_id") + " " + me().getString("audit"));
        assertEquals("", prefs(Constant.LOGIN).getString("is_login", "x"));

        loginAs("13800000002"); // another account on the same phone sees its own company
        CompanyMessageActivity other = open(CompanyMessageActivity.class);
        waitUntil(() -> text(other, R.id.change_pinpai).equals("奥迪"));
        assertEquals("朝阳区 望京", text(other, R.id.change_company) + " " + text(other, R.id.change_shopcircle));
    }

    @Test
    public void rulesAboutAndUpdate() throws Exception {
        loginAs("13800000001");
        View m = mine();
        WebActivity web = open(WebActivity.class, tap(m, R.id.regulation_govern));
        assertEquals("规则说明", text(web, R.id.title));
        assertTrue(shadowOf((WebView) v(web, R.id.webview)).getLastLoadedUrl().endsWith("/xgh_user/rule_description"));
        final AboutSoftwareActivity about = open(AboutSoftwareActivity.class, tap(m, R.id.about_us));
        waitUntil(() -> text(about, R.id.khqq).equals("客服QQ：800012345"));
        assertEquals("客服电话：400-800-1234", text(about, R.id.kh_phone));
        Intent agreement = tap(about, R.id.user_agreement);
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertTrue(agreement.getStringExtra("url").endsWith("/xgh_user/user_agreement"));
        server.data().getJSONObject("settings").put("version", "1.0"); // the app's own version
        click(about, R.id.software_updata);
        waitForToast("已是最新版本");
        // A newer server version opens the update dialog, and confirming it opens the download
        // link with ACTION_VIEW.
        server.data().getJSONObject("settings").put("version", "1.0.1");
        click(about, R.id.software_updata);
        waitUntil(() -> dialog() != null && v(dialog(), R.id.phoneNum) != null);
        assertEquals("检测到新版本\n是否更新？", text(dialog(), R.id.phoneNum));
        Intent download = tap(dialog(), R.id.loginout_finish);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/ttc-1.0.1.apk", download.getDataString());
    }

    @Test
    public void feedbackFromAbout() throws Exception {
        loginAs("13800000002");
        AboutSoftwareActivity about = open(AboutSoftwareActivity.class);
        click(about, R.id.suggest_back);
        SuggestbackActivity s = open(SuggestbackActivity.class, waitForStart(about));
        click(s, R.id.nextway);
        waitForToast("请填写你的建议！");
        // An empty submission is refused and stores no feedback entry.
        assertEquals(0, server.data().getJSONArray("feedback").size());
        type(s, R.id.countent, "希望增加夜间模式");
        type(s, R.id.qq, "12345");
        click(s, R.id.nextway);
        waitForToast("感谢您的反馈");
        assertTrue(s.isFinishing());
        JSONObject f = server.data().getJSONArray("feedback").getJSONObject(0);
        // User id, QQ and content are joined so one assertion checks all three stored fields.
        assertEquals("[2, 12345, 希望增加夜间模式]", "[" + f.getString("user_id") + ", " + f.getString("qq") + ", " + f.getString("content") + "]");
    }

    @Test
    public void agreementScreensOpenByIntent() throws Exception {
        // Opened without a login, so these screens load from their intent alone.
        final RegulationActivity r = open(RegulationActivity.class);
        waitUntil(() -> text(r, R.id.user_agre).startsWith("团团车用户协议"));
        JifenRegulationActivity j = open(JifenRegulationActivity.class);
        click(j, R.id.actionbar_finish);
        assertTrue(j.isFinishing());
    }
}

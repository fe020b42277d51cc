/*
 * Robolectric tests that drive the account screens by setting field text and clicking views. They
 * then check the next started Intent, toasts, login preferences and the user records returned by
 * find. Helpers type credentials, log in and return the resulting intent, pick a row in the
 * chooser list, and feed a generated JPEG through the gallery and crop results. The tests cover
 * login routed by the audit value on the user record, form-check toasts, the full register flow
 * through review, password reset, crop results after recreation, and the banner timer ending when
 * login is destroyed.
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.activities.CheckActivity;
import com.peltatix.ttc.activities.ChoiceKindsActivity;
import com.peltatix.ttc.activities.CompanyMessageActivity;
import com.peltatix.ttc.activities.ForgetPasswordActivity;
import com.peltatix.ttc.activities.GetphonecodeActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.activities.RegisterActivity;
import com.peltatix.ttc.activities.RegisterFinishActivity;
import com.peltatix.ttc.activities.RegsterbeforeActivity;
import com.peltatix.ttc.widgets.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, forgot password, review status; the login routing by response code. */
public class AccountTest extends AppTest {

    /**
     * A zero-coordinate down event reaches the password field before its text is set, the way a
     * tap would before typing.
     */
    private static void type(Activity a, String phone, String pwd) {
        ((EditText) a.findViewById(R.id.phoneNum)).setText(phone);
        a.findViewById(R.id.putPassword).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((EditText) a.findViewById(R.id.putPassword)).setText(pwd);
    }

    /**
     * Returns whatever intent the login click leads to, as found by waitForStart. Callers check
     * its component to see where the routing went.
     */
    private Intent logIn(String phone, String pwd) throws Exception {
        LoginActivity a = open(LoginActivity.class);
        type(a, phone, pwd);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gologin).getVisibility());
        a.findViewById(R.id.gologin).performClick();
        return waitForStart(a);
    }

    private static Intent to(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static String name(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Picks the row named name in ChoiceKindsActivity opened by the button; RegisterActivity then resumes. */
    private void pick(ActivityController<RegisterActivity> rc, int button, String name) throws Exception {
        rc.get().findViewById(button).performClick();
        // The chooser opens with the very intent the button started, so it receives the same
        // extras the register screen sent.
        ChoiceKindsActivity c = open(ChoiceKindsActivity.class, waitForStart(rc.get()));
        ListView list = (ListView) c.findViewById(R.id.country_lvcountry);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Every row whose name matches is clicked. The chooser must be finishing afterwards,
            // and the pause and resume then take RegisterActivity back through onResume, as on
            // returning from the chooser.
            if (name.equals(((SortModel) list.getAdapter().getItem(p)).getName())) list.performItemClick(null, p, p);
        }
        assertTrue(c.isFinishing());
        rc.pause().resume();
    }

    /** Chooses the gallery in the photo dialog; the gallery hands back a JPEG, the cropper writes it out. */
    private void photo(Activity a, int button) throws Exception {
        // Passing the crop intent as the request lets Robolectric deliver the result under the
        // request code the cropper was started with.
        shadowOf(a).receiveResult(crop(a, button), Activity.RESULT_OK, null);
    }

    /** Opens the cropper on a picked JPEG and writes its output; returns the cropper's intent. */
    private Intent crop(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        // The temp file is deleted when the JVM exits.
        File jpeg = File.createTempFile("photo", ".jpg");
        jpeg.deleteOnExit();
        // A real 40x30 JPEG is written so code that decodes the picked file gets valid image data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ShadowActivity sa = shadowOf(a);
        // The first activity started after the dialog choice is the gallery. Its result carries
        // the file Uri, and the next activity started must be the cropper on that same Uri.
        sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent crop = sa.getNextStartedActivity();
        assertEquals(Uri.fromFile(jpeg), crop.getData());
        // The test acts as the cropper: it copies the JPEG to the EXTRA_OUTPUT path, creating the
        // folder first.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.copy(jpeg.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return crop;
    }

    @Test
    public void logInOpensMainThroughChatLogin() throws Exception {
        // After chatAccount for this phone, a successful login must leave EMClient's current user
        // as that phone. The login preferences must hold the record's token, name and is_login.
        chatAccount("13800000003");
        assertEquals(MainActivity.class.getName(), name(logIn("13800000003", "123456")));
        assertEquals("13800000003", EMClient.getInstance().getCurrentUser());
        assertEquals(find("users", "user_phone", "13800000003").getString("token"), prefs(Constant.LOGIN).getString("token", ""));
        assertEquals("王强", prefs(Constant.LOGIN).getString("name", ""));
        assertEquals("login", prefs(Constant.LOGIN).getString("is_login", ""));
    }

    @Test
    public void logInMistakes() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        // Each case leaves one field empty or uses a number starting 12, and each expects its own
        // toast. No dialog appears in any of them, which the test reads as no request having been
        // sent.
        String[][] cases = {{"", "123456", "手机号不能为空！"}, {"13800000001", "", "密码不能为空！"}, {"12800000001", "123456", "请输入正确的手机号码！"}};
        for (String[] c : cases) {
            type(a, c[0], c[1]);
            a.findViewById(R.id.gologin).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull("no request was made", ShadowDialog.getLatestDialog());
        type(a, "13800000001", "654321");
        a.findViewById(R.id.gologin).performClick();
        // A wrong password for a real user gets a toast, starts no activity and leaves the
        // record's token empty.
        waitForToast("密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", find("users", "user_phone", "13800000001").getString("token"));
    }

    @Test
    public void loginRoutesByResponseCode() throws Exception {
        // Each pair is the audit value put on the user record and the code the CheckActivity
        // intent must carry: 1 and 3 give 3, 2 and 6 give 2, and 7 gives 4.
        String[][] routes = {{"1", "3"}, {"2", "2"}, {"3", "3"}, {"6", "2"}, {"7", "4"}};
        for (String[] route : routes) {
            // The record is fetched again each round and its audit is changed in place before
            // logging in.
            JSONObject u = find("users", "user_phone", "13800000004");
            u.put("audit", route[0]);
            Intent next = logIn("13800000004", "123456");
            assertEquals(CheckActivity.class.getName(), name(next));
            assertEquals(route[1], next.getStringExtra("code"));
            assertEquals(u.getString("token"), prefs(Constant.LOGIN).getString("token", ""));
        }
    }

    @Test
    public void registerThenLogInAfterReview() throws Exception {
        String phone = "13912345678";
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.regseterbefore).performClick();
        type(login, phone, "abc123");
        assertEquals(View.VISIBLE, login.findViewById(R.id.regseter).getVisibility());
        login.findViewById(R.id.regseter).performClick();

        RegsterbeforeActivity before = open(RegsterbeforeActivity.class, waitForStart(login));
        assertEquals(phone, ((TextView) before.findViewById(R.id.phone)).getText().toString());
        before.findViewById(R.id.getcode).performClick();
        Intent next = waitForStart(before);
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());

        GetphonecodeActivity code = open(GetphonecodeActivity.class, next);
        ((EditText) code.findViewById(R.id.m_code)).setText(server.data().getJSONObject("sms").getString(phone));
        code.findViewById(R.id.nextway).performClick();
        next = waitForStart(code);
        JSONObject u = find("users", "user_phone", phone);
        assertEquals(RegisterActivity.class.getName(), name(next));
        // After code verification the record's token must match both the RegisterActivity extra
        // and the saved login token, and the earlier screen must be finishing.
        assertEquals(u.getString("token"), next.getStringExtra("token"));
        assertEquals(u.getString("token"), prefs(Constant.LOGIN).getString("token", ""));
        assertTrue(before.isFinishing());

        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        RegisterActivity reg = rc.get();
        // Each pick chooses a row by name from the chooser behind that button; the district and
        // area names must then appear in their text fields.
        pick(rc, R.id.choicepinpai, "奥迪");
        pick(rc, R.id.choicecity, "北京");
        pick(rc, R.id.choicecompaly, "朝阳区");
        pick(rc, R.id.choice_sq, "望京");
        assertEquals("朝阳区", ((EditText) reg.findViewById(R.id.compoly)).getText().toString());
        assertEquals("望京", ((EditText) reg.findViewById(R.id.c_sq)).getText().toString());
        photo(reg, R.id.headpicture);
        ((EditText) reg.findViewById(R.id.myname)).setText("陈晨");
        reg.findViewById(R.id.female).performClick();
        pick(rc, R.id.choice_sq, "望京");
        reg.findViewById(R.id.nextway).performClick();
        next = waitForStart(reg);
        assertEquals(RegisterFinishActivity.class.getName(), name(next));
        // The record must now hold the typed name, the female button's value and 1 for each of
        // brand, city, county and bc_id. user_img must be non-empty from the photo upload.
        assertEquals("陈晨 女 1 1 1 1", u.getString("name") + " " + u.getString("sex") + " " + u.getString("brand") + " "
                + u.getString("city") + " " + u.getString("county") + " " + u.getString("bc_id"));
        assertFalse(u.getString("user_img").isEmpty());

        RegisterFinishActivity fin = open(RegisterFinishActivity.class, next);
        photo(fin, R.id.my_idcard);
        fin.findViewById(R.id.nextway).performClick();
        next = waitForStart(fin);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // After the ID card upload, the record's audit is 2 while the CheckActivity intent carries
        // code 0, which shows the submitted message.
        assertEquals("0", next.getStringExtra("code"));
        CheckActivity check = open(CheckActivity.class, next);
        assertEquals("您的信息已提交审核\n请耐心等待", ((TextView) check.findViewById(R.id.mesg)).getText().toString());
        assertEquals("2", u.getString("audit"));
        assertFalse(u.getString("business_card").isEmpty());

        // Setting audit to 0 by hand lets the same credentials go straight to MainActivity and
        // sign in the chat user.
        u.put("audit", "0");
        assertEquals(MainActivity.class.getName(), name(logIn(phone, "abc123")));
        assertEquals(phone, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void cropResultReachesARecreatedScreen() throws Exception {
        // The crop is started on one instance, then the result goes to the recreated instance with
        // request code 1 and no data. The recreated screen must still handle it.
        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class, to(RegisterActivity.class)).setup();
        crop(rc.get(), R.id.headpicture);
        shadowOf(rc.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        // loginAs provides a token, which RegisterFinishActivity gets as its token extra. The
        // final check is that business_card was saved on that user's record.
        String token = loginAs("13800000003").getString("token");
        ActivityController<RegisterFinishActivity> fc = Robolectric.buildActivity(RegisterFinishActivity.class, to(RegisterFinishActivity.class).putExtra("token", token)).setup();
        crop(fc.get(), R.id.my_idcard);
        shadowOf(fc.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        fc.get().findViewById(R.id.nextway).performClick();
        waitForStart(fc.get());
        assertFalse(find("users", "user_phone", "13800000003").getString("business_card").isEmpty());
    }

    @Test
    public void leavingLoginStopsItsBannerTimer() throws Exception {
        // Counts live threads named with the "Timer-" prefix that java.util.Timer gives unnamed
        // timers. After destroy, the count must fall back to its earlier value.
        long before = timers();
        Robolectric.buildActivity(LoginActivity.class).setup().destroy();
        waitUntil(() -> timers() == before);
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        chatAccount("13800000004");
        LoginActivity login = open(LoginActivity.class);
        type(login, "13800000004", "000000");
        // Three wrong-password attempts, each waited out until its dialog hides, must make
        // isshowtwo visible.
        for (int i = 0; i < 3; i++) {
            login.findViewById(R.id.gologin).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.isshowtwo).getVisibility());
        login.findViewById(R.id.forgetwangji).performClick();
        Intent next = waitForStart(login);
        // The forgot click must pass the typed phone as user_name and show the code-sent toast.
        assertEquals("13800000004", next.getStringExtra("user_name"));
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, next);
        ((EditText) forget.findViewById(R.id.mcode)).setText(server.data().getJSONObject("sms").getString("13800000004"));
        ((EditText) forget.findViewById(R.id.mpassword)).setText("newpw99");
        forget.findViewById(R.id.nextway).performClick();
        // The reset finishes the screen, and the record's user_pwd must then be the new value.
        waitUntil(forget::isFinishing);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("newpw99", find("users", "user_phone", "13800000004").getString("user_pwd"));

        ((EditText) login.findViewById(R.id.putPassword)).setText("newpw99");
        // Back on the same login screen, loginagin with the new password must open MainActivity.
        login.findViewById(R.id.loginagin).performClick();
        assertEquals(MainActivity.class.getName(), name(waitForStart(login)));
    }

    @Test
    public void forgotPasswordChecksTheForm() throws Exception {
        // A known code is stored for the phone so that only the form checks decide the outcome.
        server.data().getJSONObject("sms").put("13800000001", "123456");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, to(ForgetPasswordActivity.class).putExtra("user_name", "13800000001"));
        forget.findViewById(R.id.nextway).performClick();
        assertEquals("请把上述信息填写完整！", ShadowToast.getTextOfLatestToast());
        ((EditText) forget.findViewById(R.id.mcode)).setText("123456");
        ((EditText) forget.findViewById(R.id.mpassword)).setText("12345");
        // A five-char password fails the length check. No dialog appears and user_pwd stays
        // 123456, showing nothing reached the server.
        forget.findViewById(R.id.nextway).performClick();
        assertEquals("密码必须为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        assertNull("no request was made", ShadowDialog.getLatestDialog());
        assertEquals("123456", find("users", "user_phone", "13800000001").getString("user_pwd"));
    }

    @Test
    public void reviewStatusAndChange() throws Exception {
        // A stored token lets the test check that the change path forwards it.
        prefs(Constant.LOGIN).edit().putString("token", "t-1").commit();
        // Code 2 shows the in-review message and hides btm, and nextway returns to LoginActivity.
        CheckActivity review = open(CheckActivity.class, to(CheckActivity.class).putExtra("code", "2"));
        assertEquals("您的信息正在审核中\n请耐心等待", ((TextView) review.findViewById(R.id.mesg)).getText().toString());
        assertEquals(View.GONE, review.findViewById(R.id.btm).getVisibility());
        review.findViewById(R.id.nextway).performClick();
        assertEquals(LoginActivity.class.getName(), name(shadowOf(review).getNextStartedActivity()));

        // Codes 3 and 4 show the rejected message with btm visible. change_msg leads to
        // RegisterActivity, carrying the stored token, or to CompanyMessageActivity.
        String[][] cases = {{"3", RegisterActivity.class.getName()}, {"4", CompanyMessageActivity.class.getName()}};
        for (String[] c : cases) {
            CheckActivity check = open(CheckActivity.class, to(CheckActivity.class).putExtra("code", c[0]));
            assertEquals("您的信息未能通过审核\n请重新填写", ((TextView) check.findViewById(R.id.mesg)).getText().toString());
            assertEquals(View.VISIBLE, check.findViewById(R.id.btm).getVisibility());
            check.findViewById(R.id.change_msg).performClick();
            Intent next = shadowOf(check).getNextStartedActivity();
            assertEquals(c[1], name(next));
            if (c[0].equals("3")) assertEquals("t-1", next.getStringExtra("token"));
        }
    }
}

/*
 * Launches SplashActivity with the intent the launcher sends and checks which screen it starts
 * next for each login state: no token, a full login, a user whose review state must be read, a
 * stale token, failures of chat login, network or server, and several review codes. Each test
 * first sets stored preferences and server data through the AppTest helpers, then calls launch.
 * launch advances the main looper clock by 1500 ms and returns the intent SplashActivity started.
 */
package com.peltatix.ttc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.hyphenate.chat.EMClient;
import com.peltatix.ttc.activities.CheckActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.activities.SplashActivity;
import com.peltatix.ttc.widgets.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity, started as the launcher starts it, routes by the stored token. */
public class LaunchTest extends AppTest {

    /**
     * Builds the ACTION_MAIN and CATEGORY_LAUNCHER intent so SplashActivity starts as it would
     * from the home screen. Idling the main looper 1500 ms lets delayed posted work run before
     * waitForStart reads the started intent. The printed short class name only traces the route in
     * the test output.
     */
    private Intent launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = open(SplashActivity.class, main);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = waitForStart(splash);
        System.out.println("TTC reached: " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void noTokenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesThroughChatLoginToMain() throws Exception {
        loginAs("13800000002");
        chatAccount("13800000002");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // The chat client's current user must be the phone number, which shows the route passed
        // through chat login and did not go straight to MainActivity.
        assertEquals("13800000002", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void approvedReviewStoresTheUserAndOpensMain() throws Exception {
        loginAs("13800000001");
        // With is_login and name removed, only the token is left, so the splash must fetch the
        // review state; the expected name 张伟 can only come from the server data.
        prefs(Constant.LOGIN).edit().remove("is_login").remove("name").commit();
        chatAccount("13800000001");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("张伟", prefs(Constant.LOGIN).getString("name", ""));
    }

    @Test
    public void staleTokenOpensOneLogin() throws Exception {
        // Changing the token on the object loginAs returns leaves the token stored on the phone
        // stale.
        loginAs("13800000002").put("token", "token-of-another-phone");
        chatAccount("13800000002");
        Intent next = launch();
        // The started intent is opened as a real MainActivity so its own requests run and meet the
        // stale token.
        MainActivity main = open(MainActivity.class, next);
        answered();
        int logins = 0;
        // Drains every activity MainActivity started and counts only LoginActivity starts; exactly
        // one is required even when several requests are refused, and the stored token must end up
        // empty.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(LoginActivity.class.getName())) logins++;
        }
        assertEquals(1, logins);
        assertEquals("", prefs(Constant.LOGIN).getString("token", "x"));
    }

    @Test
    public void failedChatLoginOrAuditOpensLogin() throws Exception {
        loginAs("13800000002");
        // Case one: the stored username differs from the chat account, so chat login fails and the
        // app goes to login.
        prefs(Constant.LOGIN).edit().putString("username", "13900000000").commit();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        chatAccount("13800000002");
        // loginAs runs again so each case starts from a clean login state.
        loginAs("13800000002");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Case two: with no active network, the app again opens login.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // Case three: removing is_login forces the review request, and stopping the server makes
        // that request fail.
        prefs(Constant.LOGIN).edit().remove("is_login").commit();
        server.stop();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void reviewCodesRouteToCheck() throws Exception {
        // Each pair is the audit value put on the server user and the code extra CheckActivity
        // must receive; for example audit 6 gives code 2 and audit 7 gives code 4.
        String[][] routes = {{"2", "2"}, {"6", "2"}, {"7", "4"}, {"3", "3"}};
        for (String[] route : routes) {
            loginAs("13800000003").put("audit", route[0]);
            // Removing is_login forces the review request on every pass, so each audit value is
            // read again from the server.
            prefs(Constant.LOGIN).edit().remove("is_login").commit();
            Intent next = launch();
            assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(route[1], next.getStringExtra("code"));
        }
    }
}

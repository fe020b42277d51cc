package com.peltatix.ttc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.peltatix.ttc.activities.BaseActivity;
import com.peltatix.ttc.widgets.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1 for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int port;
    private static AtomicInteger pending;
    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start(port);
        if (port == 0) {
            port = server.getPort();
            System.setProperty("ttc.host", "http://127.0.0.1:" + port + "/");
        }
        track();
    }

    /** A request left in flight would be answered in the next test, against its data. */
    @After
    public void stopBackend() throws Exception {
        answered();
        server.stop();
    }

    protected JSONObject find(String table, String key, String value) {
        JSONArray rows = server.data().getJSONArray(table);
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) return rows.getJSONObject(i);
        }
        return null;
    }

    protected SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores what LoginActivity stores after a successful login of a seeded user. */
    protected JSONObject loginAs(String phone) {
        JSONObject u = find("users", "user_phone", phone);
        u.put("token", "token-" + phone);
        prefs(Constant.LOGIN).edit().putString("token", "token-" + phone).putString("username", phone)
                .putString("password", u.getString("user_pwd")).putString("is_login", "login")
                .putString("name", u.getString("name"))
                .putString("brand", find("brands", "b_id", u.getString("brand")).getString("b_name")).commit();
        return u;
    }

    /** The chat stand-in keeps its accounts for the whole run: makes the account unless it exists. */
    protected static void chatAccount(String phone) {
        try {
            EMClient.getInstance().createAccount(phone, "CHAT_ACCOUNT_PASSWORD");
        } catch (HyphenateException alreadyThere) {
        }
    }

    /** From now on counts the app's HTTP requests until their answers are posted to the main looper. */
    private static void track() {
        final AtomicInteger n = pending = new AtomicInteger();
        BaseActivity.httpClient.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            public void execute(Runnable r) { n.incrementAndGet(); super.execute(r); }
            protected void afterExecute(Runnable r, Throwable e) { n.decrementAndGet(); }
        });
    }

    /** Waits until every request sent since track() is answered and its answer handled. */
    protected void answered() throws Exception {
        waitUntil(() -> { boolean none = pending.get() == 0; ShadowLooper.idleMainLooper(); return none && pending.get() == 0; });
    }

    protected <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The view with that id in an activity, a dialog or a view. */
    protected static View v(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static String text(Object root, int id) { return ((TextView) v(root, id)).getText().toString(); }

    protected static void type(Object root, int id, String s) { ((TextView) v(root, id)).setText(s); }

    protected static void click(Object root, int id) { v(root, id).performClick(); }

    /** Lets the main looper run until the condition holds (HTTP answers arrive on other threads). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected Intent waitForStart(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }
}

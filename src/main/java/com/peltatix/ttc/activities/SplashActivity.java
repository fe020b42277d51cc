/*
 * Decides where to send the user after a 1.5 second splash, based on what is saved in the login
 * preferences. With no token it opens the login screen; with a token but no `is_login` marker it
 * posts the token to the audit endpoint; with both it goes straight to chat login. A successful
 * audit copies the user's profile into three preference files and then starts chat login. Other
 * audit codes open `CheckActivity` with a code extra, or return to login. Every exit path calls
 * `finish()`, so Back never returns to the splash.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 闪屏页
 */

public class SplashActivity extends BaseActivity {


    /**
     * Login preferences: `token`, the `is_login` marker, `username`, `password`, `brand` and
     * `name`.
     */
    private SharedPreferences sp;
    /**
     * Maps a phone number to that user's image value.
     */
    private SharedPreferences sp1;
    /**
     * Holds the user's `city_id`.
     */
    private SharedPreferences sp2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // All three files are opened before `toNext()` because the delayed runnable and the
        // network callbacks read them.
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, Context.MODE_PRIVATE);
        sp2 = mContext.getSharedPreferences(Constant.CITYID, Context.MODE_PRIVATE);
        toNext();
    }

    private void loadPage(){
        RequestParams params = new RequestParams();
        // `loadPage` only runs when `toNext` found a non-empty token, so the empty default is not
        // sent from here.
        params.put("token",sp.getString("token",""));
        Post(Url.AUDIT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求服务器失败，请稍后登录...");
                moveToNextPage(LoginActivity.class);
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // On code 0, every field is read from the `res` object, so it must carry all the
                // keys used below.
                if (object.getString("code").equals("0")){
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", object.getJSONObject("res").getString("user_phone"));
                    editor.putString("password", object.getJSONObject("res").getString("user_pwd"));
                    editor.putString("token", object.getJSONObject("res").getString("token"));
                    // Setting `is_login` means the next launch skips the audit request and goes
                    // straight to `huanxinlogin`.
                    editor.putString("is_login", "login");
                    editor.putString("brand", object.getJSONObject("res").getString("brand"));
                    editor.putString("name", object.getJSONObject("res").getString("name"));
                    editor.commit();
                    SharedPreferences.Editor editor1 = sp1.edit();
                    // The image is stored under the phone number as its key, so entries for
                    // different accounts can sit side by side in this file.
                    editor1.putString(object.getJSONObject("res").getString("user_phone"),object.getJSONObject("res").getString("user_img"));
                    editor1.commit();
                    SharedPreferences.Editor editor2 = sp2.edit();
                    editor2.putString("city_id",object.getJSONObject("res").getString("city"));
                    editor2.commit();
                    // `huanxinlogin` reads the `username` committed just above, so the commit must
                    // happen first.
                    huanxinlogin();
                }else if (object.getString("code").equals("2")){
                    Bundle bundle = new Bundle();
                    bundle.putString("code","2");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                }else if (object.getString("code").equals("6")){
                    Bundle bundle = new Bundle();
                    bundle.putString("code","2");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                }else if (object.getString("code").equals("7")){
                    Bundle bundle = new Bundle();
                    bundle.putString("code","4");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                }else if (object.getString("code").equals("1000")){
                    Toast.makeText(SplashActivity.this, "你的账号已在其他地方登录",Toast.LENGTH_SHORT).show();
                    moveToNextPage(LoginActivity.class);
                    finish();
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("code","3");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                }

            }
        });
    }


    private void huanxinlogin(){
        // Without a network connection, the chat login is not attempted and the user is sent to
        // the login screen.
        if (!EaseCommonUtils.isNetWorkConnected(SplashActivity.this)) {
            Toast.makeText(SplashActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            moveToNextPage(LoginActivity.class);
            finish();
            return;
        }
        final long start = System.currentTimeMillis();

        Log.d("huanxin","EMClient.getInstance().login");
        // The account name is the stored `username`, which is the phone number saved by the audit
        // step; the password argument is the literal string shown.
        EMClient.getInstance().login(sp.getString("username", ""), "CHAT_ACCOUNT_PASSWORD", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("huanxin","login: onSuccess");
                // Groups and conversations are loaded from the chat SDK before the main screen
                // opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().groupManager().loadAllGroups();
                moveToNextPage(MainActivity.class);
                finish();
            }



            @Override
            public void onProgress(int progress, String status) {
                Log.d("huanxin","login: onProgress");
            }

            @Override
            public void onError(int code, final String message) {
                // The error path posts its toast and page change through `runOnUiThread` before
                // touching the UI.
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                        moveToNextPage(LoginActivity.class);
                        finish();
                    }
                });
            }
        });
    }
    private void toNext(){
        // The `Handler` posts to the looper of the thread running `onCreate`, and the 1500 ms
        // delay keeps the splash layout on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty token means nobody has logged in, so the user goes to the login screen.
                if (sp.getString("token", "").equals("")){
                    moveToNextPage(LoginActivity.class);
                    finish();
                }else {
                    // A token without the `is_login` marker is first checked by the server; once
                    // the marker is set, the chat login runs directly.
                    if (sp.getString("is_login","").equals("")){
                        loadPage();
                    }else {
                        huanxinlogin();
                    }
                }
            }
        }, 1500);
    }
}

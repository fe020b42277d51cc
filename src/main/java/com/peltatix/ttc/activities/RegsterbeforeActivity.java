/*
 * Confirms the phone number passed in as "username" and requests a verification code for it. The
 * getcode button posts user_phone to Url.GETCODE, toasts the server's "reason" whatever the
 * outcome, and on code "0" passes username and password on to GetphonecodeActivity.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.Url;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 注册前确认手机号并获取验证码
 */
public class RegsterbeforeActivity extends BaseActivity {

    /**
     * These defaults are replaced by the extras in onCreate; a missing extra leaves null.
     */
    private String username = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regsterbefore);
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        ((TextView) findViewById(R.id.phone)).setText(username);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
    }

    private void getCode() {
        RequestParams params = new RequestParams();
        // The phone number is the username value; password is not part of this request.
        params.put("user_phone", username);
        Post(Url.GETCODE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // The reason text is shown for success and failure codes alike.
                showShortToast(object.getString("reason"));
                if (object.getString("code").equals("0")) {
                    // Forwarded under the same keys they arrived with.
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("password", password);
                    moveToNextPage(GetphonecodeActivity.class, bundle);
                }
            }
        });
    }
}

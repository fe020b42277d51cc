/*
 * Fetches three rate figures for the signed-in user and shows them as text. initView binds the
 * three TextViews and reads the login preferences before calling loadpage, which needs sp to be
 * set. The request posts the stored token to SUCCESS_RATE and fills the views only when code is
 * "0"; a network failure shows a toast, while any other code leaves the views unchanged without a
 * message.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MyAchievementActivity extends BaseActivity {
    private TextView m_get_num, m_send_num, sum_num;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_achievement);
        initView();
    }

    private void initView() {
        m_get_num = (TextView) findViewById(R.id.m_get_num);
        m_send_num = (TextView) findViewById(R.id.m_send_num);
        sum_num = (TextView) findViewById(R.id.sum_num);


        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);

        loadpage();
        ((RelativeLayout) $(R.id.actionbar_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadpage() {
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        Post(Url.SUCCESS_RATE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JSON.parseObject(s);
                Log.e("MyAchievementActivity", s);
                if (object.getString("code").equals("0")) {
                    // The "_tj" value goes to m_send_num, "_hq" to m_get_num, and the plain
                    // turnover_rate to sum_num.
                    m_send_num.setText(object.getJSONObject("res").getString("turnover_rate_tj"));
                    m_get_num.setText(object.getJSONObject("res").getString("turnover_rate_hq"));
                    sum_num.setText(object.getJSONObject("res").getString("turnover_rate"));
                }
            }
        });
    }
}

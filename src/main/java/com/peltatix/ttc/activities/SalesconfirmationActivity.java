/*
 * Shows the details of a completed deal. It posts the order id and customer phone from the intent,
 * hides the content behind a progress bar while waiting, then fills the grade icon and the text
 * fields from the "res" object of the reply.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class SalesconfirmationActivity extends BaseActivity {
    private ImageView grade;
    private TextView mName, mPhone, pp_num, gw_num, time_num, cjgw, cjpp, cjcmp, cjtime;
    /**
     * Both values come from intent extras and are the only request parameters.
     */
    private String phone = "";
    private String o_id = "";
    private RelativeLayout content;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesconfirmation);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        content = (RelativeLayout) findViewById(R.id.content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        phone = getIntent().getStringExtra("phone");
        o_id = getIntent().getStringExtra("o_id");
        grade = (ImageView) findViewById(R.id.m_grade);
        mName = (TextView) findViewById(R.id.mName);
        mPhone = (TextView) findViewById(R.id.mPhone);
        pp_num = (TextView) findViewById(R.id.pp_num);
        gw_num = (TextView) findViewById(R.id.gw_num);
        time_num = (TextView) findViewById(R.id.time_num);
        cjgw = (TextView) findViewById(R.id.cjgw);
        cjpp = (TextView) findViewById(R.id.chengjiaopp);
        cjcmp = (TextView) findViewById(R.id.foursdian);
        cjtime = (TextView) findViewById(R.id.chengjiaotime);
        loadPage();
    }

    private void loadPage() {
        // The content stays hidden behind the progress bar until the request is answered or fails.
        content.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("o_id", o_id);
        params.put("customer_phone", phone);
        Post(Url.FINISH_MSG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The content is revealed even on failure, so the fields show whatever the layout
                // defines.
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showShortToast("数据加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    // The grade "H", "A" or "B" selects an icon. Any other grade leaves the image
                    // as the layout set it.
                    if (object.getJSONObject("res").getString("grade").equals("H")) {
                        grade.setImageResource(R.mipmap.icon_zt);
                    } else if (object.getJSONObject("res").getString("grade").equals("A")) {
                        grade.setImageResource(R.mipmap.icon_a);
                    } else if (object.getJSONObject("res").getString("grade").equals("B")) {
                        grade.setImageResource(R.mipmap.icon_b);
                    }

                    // Each field is read from the same "res" object; a missing key gives null
                    // text, which clears that view.
                    mName.setText(object.getJSONObject("res").getString("customer_name"));
                    mPhone.setText(object.getJSONObject("res").getString("customer_phone"));
                    pp_num.setText(object.getJSONObject("res").getString("b_num"));
                    gw_num.setText(object.getJSONObject("res").getString("consultant"));
                    time_num.setText(object.getJSONObject("res").getString("day"));
                    cjgw.setText(object.getJSONObject("res").getString("user_name"));
                    cjpp.setText(object.getJSONObject("res").getString("b_name"));
                    cjcmp.setText(object.getJSONObject("res").getString("company"));
                    cjtime.setText(object.getJSONObject("res").getString("end_time"));
                } else {
                    showShortToast(object.getString("reason"));

                }
            }
        });
    }
}

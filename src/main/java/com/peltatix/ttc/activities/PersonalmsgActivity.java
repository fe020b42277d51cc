/*
 * Shows another user's profile and achievement figures, fetched from the server by user id, and
 * opens a chat with that user. onCreate binds the views and then loads the data; the server
 * response fills the fields and reveals the chat button. Two tabs switch between the profile panel
 * and the achievements panel. Starting a chat first saves the user's avatar path and name in two
 * SharedPreferences stores, keyed by the phone number from the response.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles every click itself: the back action, the two tab headers and the chat button all go
 * through onClick.
 */
public class PersonalmsgActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private LinearLayout middle;
    private FrameLayout content;
    private ProgressBar progressBar;
    private Button sava_data;
    //个人成就与个人资料的控件绑定
    private LinearLayout personal_cj, personal_zl;
    private RoundImageView mHead;
    private TextView mSex, mGrad, mPhone, m_pinpai, m_cmp, mTuijian, mGettj, mSuc, mGetsuc, jifen, moneyl;

    private View view_cj, view_zl;

    /**
     * sp1 maps a phone number to an avatar path and sp2 maps it to a display name; both are
     * written just before the chat screen opens.
     */
    private SharedPreferences sp1, sp2;


    //记录从上一页面获得的对方的信息
    private String user_id = "";
    private String user_img = "";
    private String user_name = "";
    /**
     * Filled only from a successful response. Until then it stays empty, but the chat button that
     * reads it is hidden until that point.
     */
    private String user_phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalmsg);

        initView();
    }


    /**
     * Reads the extras, binds views and starts the request. getStringExtra returns null for a
     * missing extra, which replaces the empty-string defaults.
     */
    private void initView() {
        //获得传过来的对方的信息
        user_id = getIntent().getStringExtra("user_id");
        user_img = getIntent().getStringExtra("user_img");
        user_name = getIntent().getStringExtra("user_name");

        //存储的SharedPreferences
        sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE);
        sp2 = mContext.getSharedPreferences(Constant.CHAT_TITLE, MODE_PRIVATE);

        findViewById(R.id.actionbar_finish).setOnClickListener(this);

        //两张界面
        findViewById(R.id.achievement_ly).setOnClickListener(this);
        findViewById(R.id.data_ly).setOnClickListener(this);
        content = (FrameLayout) findViewById(R.id.content);
        sava_data = (Button) findViewById(R.id.nextway);
        sava_data.setOnClickListener(this);

        middle = (LinearLayout) findViewById(R.id.middle);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        //个人成就
        personal_cj = (LinearLayout) findViewById(R.id.personal_cj);
        personal_zl = (LinearLayout) findViewById(R.id.personal_zl);

        mHead = (RoundImageView) findViewById(R.id.mhead);
        mSex = (TextView) findViewById(R.id.mSex);
        mGrad = (TextView) findViewById(R.id.m_grade);
        mPhone = (TextView) findViewById(R.id.mphone);
        m_pinpai = (TextView) findViewById(R.id.m_pinpai);
        m_cmp = (TextView) findViewById(R.id.m_cmp);
        mTuijian = (TextView) findViewById(R.id.m_tuijian);
        mGettj = (TextView) findViewById(R.id.m_gettuijian);
        mSuc = (TextView) findViewById(R.id.m_sucsse);
        mGetsuc = (TextView) findViewById(R.id.m_getScs);
        jifen = (TextView) findViewById(R.id.jifen);
        moneyl = (TextView) findViewById(R.id.jiangjin);

        // The profile tab is shown first, and its indicator gets the highlighted colour so the two
        // stay in step.
        personal_zl.setVisibility(View.VISIBLE);
        personal_cj.setVisibility(View.GONE);

        view_cj = findViewById(R.id.view_cj);
        view_zl = findViewById(R.id.view_zl);

        title = (TextView) findViewById(R.id.title);
        title.setText(user_name);

        view_zl.setBackgroundResource(R.color.my_msg_clicked);
        view_cj.setBackgroundResource(R.color.my_msg);


        // Called last because loadPage changes the visibility of views that must already be bound.
        loadPage();
    }

    private void loadPage() {

        // The content and chat button stay hidden until a response arrives; after a failed request
        // the content is shown without the button.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);
        sava_data.setVisibility(View.GONE);
        // The server is queried only by user_id; the name and avatar come from the intent, not
        // from this request.
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);

        Post(Url.GET_MYSMSG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                middle.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                middle.setVisibility(View.VISIBLE);

                // A code of "0" means success. Any other code shows empty panels and keeps the
                // chat button hidden, so a chat cannot start without a phone number.
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    sava_data.setVisibility(View.VISIBLE);
                    // The avatar path from the intent is joined to IMG_HOST; for example, "a.png"
                    // loads IMG_HOST + "a.png", cropped to fill the round view.
                    Glide.with(mContext)
                            .load(Url.IMG_HOST + user_img)
                            .centerCrop()
                            .into(mHead);
                    mSex.setText(object.getJSONObject("res").getString("sex"));
                    mGrad.setText(object.getJSONObject("res").getString("rank"));
                    mPhone.setText(object.getJSONObject("res").getString("user_phone"));
                    // Kept because the chat button uses the phone number as the chat id and as the
                    // key in both preference stores.
                    user_phone = object.getJSONObject("res").getString("user_phone");
                    m_pinpai.setText(object.getJSONObject("res").getString("brand"));
                    m_cmp.setText(object.getJSONObject("res").getString("company"));
                    // Each figure gets its unit suffix: counts end in 条, points in 分 and money in
                    // 元. A "recommended" value of "3" shows as "3条".
                    mTuijian.setText(object.getJSONObject("res").getString("recommended") + "条");
                    mGettj.setText(object.getJSONObject("res").getString("receive") + "条");
                    mSuc.setText(object.getJSONObject("res").getString("recommended_clinch") + "条");
                    mGetsuc.setText(object.getJSONObject("res").getString("receive_clinch") + "条");
                    jifen.setText(object.getJSONObject("res").getString("integral") + "分");
                    moneyl.setText(object.getJSONObject("res").getString("balance") + "元");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            // The two tab cases mirror each other. One panel is visible and the other is gone, and
            // the visible panel's indicator uses my_msg_clicked while the other uses my_msg.
            case R.id.achievement_ly:
                //个人成就中的显示效果
                personal_cj.setVisibility(View.VISIBLE);
                personal_zl.setVisibility(View.GONE);
                view_cj.setBackgroundResource(R.color.my_msg_clicked);
                view_zl.setBackgroundResource(R.color.my_msg);
                break;
            case R.id.data_ly:
                //个人资料的显示效果
                personal_zl.setVisibility(View.VISIBLE);
                personal_cj.setVisibility(View.GONE);
                view_cj.setBackgroundResource(R.color.my_msg);
                view_zl.setBackgroundResource(R.color.my_msg_clicked);
                break;
            // Maps this user's phone number to their avatar and name in the two stores, then opens
            // the chat. commit writes synchronously, so both entries are saved before
            // startActivity runs.
            case R.id.nextway:
                Intent intent = new Intent(PersonalmsgActivity.this, ChatActivity.class);
                SharedPreferences.Editor editor1 = sp1.edit();
                SharedPreferences.Editor editor2 = sp2.edit();
                // The chat screen receives the phone number under the key "userId", not the
                // user_id sent to the server.
                intent.putExtra("userId", user_phone);
                intent.putExtra("title", user_name);
                editor1.putString(user_phone, user_img);
                editor1.commit();
                editor2.putString(user_phone, user_name);
                editor2.commit();
                startActivity(intent);
                break;
        }
    }
}

/*
 * Shows the logged-in user's profile: avatar, name, sex, rank and four counters fetched with the
 * stored token, plus menu rows that open other screens and a logout button. initView binds the
 * views and listeners, then calls loadPage. It runs from onCreateView and again on every resume
 * with the fragment's existing view, so the profile is refetched each time. loadPage keeps logout
 * disabled until a response arrives. On success it fills the views and saves the avatar path in a
 * second preferences file. Code "1000" clears the saved login, logs out of the chat client and
 * opens the login screen. The static out flag, raised by the logout button, stops a late response
 * from filling the views.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.activities.AboutSoftwareActivity;
import com.peltatix.ttc.activities.ChangepwdActivity;
import com.peltatix.ttc.activities.CompanyMessageActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.activities.MyAccountActivity;
import com.peltatix.ttc.activities.MysActivity;
import com.peltatix.ttc.activities.ShareActivity;
import com.peltatix.ttc.activities.WebActivity;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MysFragment extends BaseFragment implements View.OnClickListener {
    private RoundImageView headview;
    private RoundImageView myhead;
    private TextView mName, mSex, mGrad;
    private TextView tj_num, js_num, jf_num, money_num;
    /**
     * sp holds the login data (token, username, password, login flag); sp1 maps a username to that
     * user's avatar path.
     */
    private SharedPreferences sp, sp1;
    private Button login_out;
    /**
     * Static, so its value is shared by every instance. It is 0 while the page is live and 1 after
     * the logout button, and initView resets it to 0.
     */
    public static int out = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mys, container, false);
        initView(view);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // getView returns the view built in onCreateView, so the resume pass rebinds the same
        // widgets and starts a fresh profile request.
        initView(getView());
    }

    private void initView(View view) {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, Context.MODE_PRIVATE);
        // headview and myhead both look up my_picture, so they are the same view: one reference
        // gets the click listener, the other the avatar image.
        headview = (RoundImageView) view.findViewById(R.id.my_picture);
        headview.setOnClickListener(this);
        view.findViewById(R.id.share_friend).setOnClickListener(this);
        view.findViewById(R.id.regulation_govern).setOnClickListener(this);
        view.findViewById(R.id.mAccount).setOnClickListener(this);
        view.findViewById(R.id.change_company_msg).setOnClickListener(this);
        view.findViewById(R.id.change_pwd).setOnClickListener(this);
        view.findViewById(R.id.about_us).setOnClickListener(this);
        login_out = (Button) view.findViewById(R.id.login_out);
        login_out.setOnClickListener(this);
        myhead = (RoundImageView) view.findViewById(R.id.my_picture);
        mName = (TextView) view.findViewById(R.id.mname);
        mSex = (TextView) view.findViewById(R.id.sex);
        mGrad = (TextView) view.findViewById(R.id.grade);
        tj_num = (TextView) view.findViewById(R.id.tj_num);
        js_num = (TextView) view.findViewById(R.id.js_num);
        jf_num = (TextView) view.findViewById(R.id.jf_num);
        money_num = (TextView) view.findViewById(R.id.money_num);
        // Cleared on each bind so a response for a freshly shown page is applied even after an
        // earlier logout.
        out = 0;
        loadPage();
    }

    private void loadPage() {
        // Logout stays unclickable while the request runs. It is enabled again on failure, on code
        // "0" and on code "1000"; any other code leaves it disabled.
        login_out.setClickable(false);
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        Post(Url.MY_MSG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                login_out.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    login_out.setClickable(true);
                    // Skips filling the views if the logout button was pressed while this request
                    // was running.
                    if (out == 0) {
                        // An empty user_img shows the bundled default avatar. Otherwise the value
                        // is treated as a path and appended to IMG_HOST.
                        if (object.getJSONObject("res").getString("user_img").equals("")) {
                            myhead.setImageResource(R.drawable.ease_default_avatar);
                        } else {
                            Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res").getString("user_img")).into(myhead);
                        }
                        mName.setText(object.getJSONObject("res").getString("name"));
                        mSex.setText(object.getJSONObject("res").getString("sex"));
                        mGrad.setText(object.getJSONObject("res").getString("rank"));
                        tj_num.setText(object.getJSONObject("res").getString("recommended"));
                        js_num.setText(object.getJSONObject("res").getString("receive"));
                        jf_num.setText(object.getJSONObject("res").getString("integral"));
                        money_num.setText(object.getJSONObject("res").getString("balance"));
                        // Saves the avatar path under the current username in the CHAT_IMG
                        // preferences. commit writes synchronously before returning.
                        SharedPreferences.Editor editor = sp1.edit();
                        editor.putString(sp.getString("username", ""), object.getJSONObject("res").getString("user_img"));
                        editor.commit();
                    }
                } else if (object.getString("code").equals("1000") && !mContext.isFinishing()) {
                    Toast.makeText(mContext, "你的账号已在其他地方登录", Toast.LENGTH_SHORT).show();
                    // The four login keys are overwritten with empty strings rather than removed,
                    // so readers see "" for them afterwards.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("token", "");
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("is_login", "");
                    editor.commit();
                    EMClient.getInstance().logout(true);
                    // The login screen is started before the tracked activities are finished.
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                    login_out.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_picture:
                moveToNextPage(MysActivity.class);
                break;
            case R.id.share_friend:
                moveToNextPage(ShareActivity.class);
                break;
            case R.id.mAccount:
                moveToNextPage(MyAccountActivity.class);
                break;
            case R.id.change_company_msg:
                moveToNextPage(CompanyMessageActivity.class);
                break;
            case R.id.change_pwd:
                moveToNextPage(ChangepwdActivity.class);
                break;
            case R.id.regulation_govern:
                // The rules row opens the shared web screen, passing the agreement URL and the
                // page title in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("url", Url.RULE_AGREEMNET);
                bundle.putString("title", "规则说明");
                moveToNextPage(WebActivity.class, bundle);
                break;
            case R.id.about_us:
                moveToNextPage(AboutSoftwareActivity.class);
                break;
            // Sets out first so a profile response still in flight won't refill the views. Then it
            // clears the same four login keys that the code "1000" path clears.
            case R.id.login_out:
                SharedPreferences.Editor editor = sp.edit();
                out = 1;
                editor.putString("token", "");
                editor.putString("username", "");
                editor.putString("password", "");
                editor.putString("is_login", "");
                editor.commit();
                // The chat logout result is ignored: all three callbacks are empty, and the app
                // moves to the login screen without waiting for them.
                EMClient.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // With CLEAR_TOP, if a login activity is already in the task, the activities above
                // it are removed instead of stacking a new one. The host activity is then finished
                // explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

}

/*
 * Shows a ranking of users by balance fetched from the server, together with the logged-in user's
 * own name, avatar, balance and position. onCreate calls initView, which binds the list adapter to
 * datalist and starts loadData. A successful response fills the header from the "current" object,
 * replaces datalist with the "res" array and notifies the adapter. The user's rank comes from
 * their index in that list when they appear in it, and from the server's "ranking" field
 * otherwise. Tapping a row or the personal button opens PersonalmsgActivity with a user's id,
 * image and name, and both exit paths clear the Constant.IS_CALL preferences before closing.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.MoneyrankKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.adpters.MoneyrankAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BonusrankActivity extends BaseActivity implements View.OnClickListener{

    private RoundImageView headimg;
    private ImageView m_rank_bg;
    private TextView moneyNum, m_rank, mName;
    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout content;
    private List<MoneyrankKinds> datalist;
    private MoneyrankAdpter adpter;
    private SharedPreferences sp;
    private SharedPreferences sp1;
    private String user_id, user_img, user_name;
    /**
     * Set to 1 once the current user is found in the downloaded list, so the server's "ranking"
     * value is used only when the loop finds no match.
     */
    private int rankFound = 0;

    /**
     * Passes the tapped row's user id, image and name to PersonalmsgActivity; position indexes
     * datalist directly because the adapter was built over that same list.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", datalist.get(position).getUser_id());
            bundle.putString("user_img", datalist.get(position).getUser_img());
            bundle.putString("user_name", datalist.get(position).getName());
            moveToNextPage(PersonalmsgActivity.class, bundle);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonusrank);
        initView();
    }

    private void initView() {
        // The Constant.IS_CALL preference file is cleared when the screen opens, and again by the
        // finish button and the back key.
        sp1 = mContext.getSharedPreferences(Constant.IS_CALL,MODE_PRIVATE);
        sp = mContext.getSharedPreferences(Constant.LOGIN,MODE_PRIVATE);
        sp1.edit().clear().commit();
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.personal_msg).setOnClickListener(this);
        mName = (TextView) findViewById(R.id.myname);
        moneyNum = (TextView) findViewById(R.id.money_num);
        headimg = (RoundImageView) findViewById(R.id.touxiang);
        m_rank_bg = (ImageView) findViewById(R.id.img_rank_bg);
        m_rank = (TextView) findViewById(R.id.rank);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        listView = (ListView) findViewById(R.id.listview);
        // loadData fills this same instance in place with clear and addAll and then notifies the
        // adapter, so the list is never reassigned.
        datalist = new ArrayList<>();
        adpter = new MoneyrankAdpter(mContext, datalist);
        listView.setAdapter(adpter);
        listView.setOnItemClickListener(listener);
        loadData();
    }

    private void loadData(){
        // The progress bar stays visible and the content hidden until one of the two callbacks
        // swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        // The stored login token, or an empty string if none is saved, is the only request
        // parameter.
        params.put("token", sp.getString("token", ""));
        Post(Url.MONEY_RANK, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                Log.e("BonusrankActivity", responseString);

                // Code "0" fills the screen and code "1000" handles a login made elsewhere; any
                // other code only hides the progress bar and shows the empty content.
                if (object.getString("code").equals("0")){
                    mName.setText(object.getJSONObject("current").getString("name"));
                    user_name = object.getJSONObject("current").getString("name");
                    Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("current").getString("user_img")).into(headimg);
                    user_id = object.getJSONObject("current").getString("user_id");
                    user_img = object.getJSONObject("current").getString("user_img");
                    moneyNum.setText(object.getJSONObject("current").getString("balance"));
                    // Clearing before addAll keeps rows from being duplicated if the data is
                    // loaded again.
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getString("res"), MoneyrankKinds.class));
                    // Rank is one-based, so the user at index 0 is shown as 1. Indices 0 to 2
                    // (ranks 1 to 3) also switch the rank background image, and the loop stops at
                    // the first matching user id.
                    for (int i = 0; i < datalist.size(); i++){
                        Log.e("BonusrankActivity", datalist.get(i).getName());
                        if (datalist.get(i).getUser_id().equals(user_id)) {
                            m_rank.setText(String.valueOf(i + 1));
                            rankFound = 1;
                            if (i <= 2)
                                m_rank_bg.setImageResource(R.mipmap.icon2_bg2);
                            break;
                        }
                    }
                    // When the user is not in the returned list, the "ranking" string from
                    // "current" is shown as the server sent it.
                    if (rankFound == 0)
                        m_rank.setText(object.getJSONObject("current").getString("ranking"));
                    adpter.notifyDataSetChanged();
                } else if (object.getString("code").equals("1000")){
                   //被挤下线
                    showShortToast("你的账号已在其他地方登录！");
                    // The login screen is started before the app manager's finishAllActivity call
                    // runs.
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_finish:
                sp1.edit().clear().commit();
                finish();
                break;
            case R.id.personal_msg:
                Bundle bundle = new Bundle();
                // Until a successful response fills these fields they are null, and the bundle
                // carries null values.
                bundle.putString("user_id", user_id);
                bundle.putString("user_img", user_img);
                bundle.putString("user_name", user_name);
                moveToNextPage(PersonalmsgActivity.class, bundle);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the Constant.IS_CALL preferences just as the finish button does, and it
        // returns false after finishing; every other key goes to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sp1.edit().clear().commit();
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

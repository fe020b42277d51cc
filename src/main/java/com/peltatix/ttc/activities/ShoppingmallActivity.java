/*
 * Shows the points-exchange goods list with the user's rank, name, avatar, a note, and a coloured
 * bar whose width is a server-given fraction of a container. initView binds the views, picks the
 * avatar from a preferences file keyed by username, and calls loadData(1). loadData posts page 1
 * with the token. On success it replaces the goods list, fills the header text, stores ratio,
 * points and the static address, and then calls addprogress. addprogress adds a TextView inside r
 * sized ratio times r's measured width. The adapter receives the handler; a message with what 17
 * sets temp to 1 and reloads, which keeps the content visible and removes the previous bar before
 * adding a new one.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.ExchangegoodsKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.ShoppingmallAdapter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShoppingmallActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ShoppingmallAdapter adapter;
    private List<ExchangegoodsKinds> datalist;
    /**
     * sp is the login store holding token and username; sp1 maps a username to that user's avatar
     * path.
     */
    private SharedPreferences sp, sp1;
    private RelativeLayout r;
    private RoundImageView m_picture;
    private TextView m_rank, m_name, textView, short_jifen, im_msg;
    private ProgressBar progressBar;
    private RelativeLayout tt;
    private LinearLayout btm;
    /**
     * Fraction of the container width the bar fills; 1 until the first response replaces it.
     */
    private double ratio = 1;//积分是规则
    private String now_jifen = "";
    /**
     * Public and static, so its value outlives this instance; initView resets it so a value from
     * an earlier visit is not used before the new response arrives.
     */
    public static String address = "";
    /**
     * -1 until the handler triggers the first reload; from then on it stays 1, so every later load
     * skips the spinner and removes the old bar.
     */
    private int temp = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingmall);
        initView();
    }

    private void initView() {
        address = "";
        im_msg = (TextView) findViewById(R.id.im_msg);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tt = (RelativeLayout) findViewById(R.id.tt);
        btm = (LinearLayout) findViewById(R.id.btm);
        r = (RelativeLayout) findViewById(R.id.r);
        m_rank = (TextView) findViewById(R.id.m_rank);
        m_name = (TextView) findViewById(R.id.m_name);
        short_jifen = (TextView) findViewById(R.id.short_jifen);
        m_picture = (RoundImageView) findViewById(R.id.my_picture);
        datalist = new ArrayList<>();
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.jifenguiguize).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        // The address passed here is the "" just assigned; reassigning the static field later does
        // not change the String value the constructor already received.
        adapter = new ShoppingmallAdapter(mContext, datalist, handler, address);
        listView.setAdapter(adapter);
        // An empty lookup result, from a missing username or a missing avatar entry, shows the
        // default avatar; otherwise the stored path is loaded from Url.IMG_HOST.
        if (sp1.getString(sp.getString("username", ""), "").equals("")) {
            m_picture.setImageResource(R.drawable.ease_default_avatar);
        } else {
            Glide.with(mContext).load(Url.IMG_HOST + sp1.getString(sp.getString("username", ""), "")).into(m_picture);
        }
        loadData(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 17 is acted on; every such message reloads page 1 from the server.
            if (msg.what == 17) {
                temp = 1;
                loadData(1);
            }
        }
    };

    private void loadData(int page) {
        // Only the first load hides the top and bottom sections behind the spinner; reloads leave
        // the current content on screen while the request runs.
        if (temp != 1) {
            progressBar.setVisibility(View.VISIBLE);
            btm.setVisibility(View.GONE);
            tt.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.put("pageNO", page);
        params.put("token", sp.getString("token", ""));
        Post(Url.EXCHANGE_GOODS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only toasts; it does not touch the spinner or the sections hidden at the
                // start of the load.
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The sections are restored before the body is parsed, so they reappear even when
                // the response carries an error code.
                progressBar.setVisibility(View.GONE);
                btm.setVisibility(View.VISIBLE);
                tt.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                Log.e("shopmall", responseString);
                if (object.getString("code").equals("0")) {
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getJSONObject("res").getString("goods"), ExchangegoodsKinds.class));
                    adapter.notifyDataSetChanged();
                    m_rank.setText(object.getJSONObject("res").getString("current_rank"));
                    // The ratio arrives as a string and is parsed, e.g. "0.6" becomes 0.6, which
                    // addprogress uses below.
                    ratio = Double.parseDouble(object.getJSONObject("res").getString("ratio"));
                    Log.e("ShoppingmallActivity", object.getJSONObject("res").getString("ratio") + "    " + ratio);
                    now_jifen = object.getJSONObject("res").getString("integral");
                    short_jifen.setText(object.getJSONObject("res").getString("content"));
                    m_name.setText(object.getJSONObject("res").getString("user_name"));
                    im_msg.setText("注：" + object.getString("msg"));
                    address = object.getString("address");
                    // On a reload the bar from the previous load is removed first so bars do not
                    // stack. On the first load temp is -1, so the not-yet-created textView is
                    // never passed here.
                    if (temp == 1) {
                        r.removeView(textView);
                    }
                    addprogress();
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    //添加进度条
    private void addprogress() {
        // Measuring with UNSPECIFIED specs gives r's preferred size rather than its laid-out size;
        // e.g. a measured width of 600 with ratio 0.6 gives a 360-pixel bar.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        r.measure(w, h);
        int height = r.getMeasuredHeight();
        int width = (int) (r.getMeasuredWidth() * ratio);
        Log.e("ShoppingmallActivity", " " + width);
        textView = new TextView(r.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // A bar under a quarter of the width carries no label; with ratio 0.2 and width 600 it is
        // 120 pixels wide and blank, while ratio 0.5 shows the points followed by the label
        // suffix.
        if(ratio<0.25){
            textView.setText("");
        }else {
            textView.setText(now_jifen + "积分");
        }
        textView.setBackgroundColor(0xff438aca);
        textView.setTextSize(9);
        // Added as r's last child with the computed width and the parent's full height, so it is
        // drawn over r's earlier children.
        r.addView(textView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.jifenguiguize:
                // Opens WebActivity on the points-rule page, passing the URL and page title in the
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putString("url", Url.JIFEN_RULE);
                bundle.putString("title", "规则说明");
                moveToNextPage(WebActivity.class, bundle);
                break;
        }
    }
}

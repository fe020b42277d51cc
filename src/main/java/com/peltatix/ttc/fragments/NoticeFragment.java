/*
 * Shows a list of notices under a header with a banner image and four entry buttons that open
 * ranking and current-notice screens. initView creates the list and adapter, then adds the header,
 * and the header step starts the single load. Data loads only when the view is created, not on
 * resume. While the request runs, the list is hidden behind a progress bar. A success replaces the
 * list contents and loads the banner from a second result object. Code "1000" clears the stored
 * login and sends the user to the login screen.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.NoticeKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.activities.BonusrankActivity;
import com.peltatix.ttc.activities.BrandtrademarkActivity;
import com.peltatix.ttc.activities.CarkindsActivity;
import com.peltatix.ttc.activities.CurrentActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.adpters.NoticefragmentAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private ImageView headImg;
    private ProgressBar progressBar;
    private List<NoticeKinds> datalist;
    private NoticefragmentAdpter adpter;
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        datalist = new ArrayList<>();
        adpter = new NoticefragmentAdpter(mContext, datalist);
        listView.setAdapter(adpter);
        // The header is attached after the adapter is set, and loading starts only once the
        // header's banner view exists.
        addHearderview();
    }

    private void addHearderview() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.notice_fragment_headerview, null);
        headImg = (ImageView) view.findViewById(R.id.dangqijijie);
        view.findViewById(R.id.btn_now_notice).setOnClickListener(this);
        view.findViewById(R.id.money_rank).setOnClickListener(this);
        view.findViewById(R.id.pingpai_rank).setOnClickListener(this);
        view.findViewById(R.id.howmuch_rank).setOnClickListener(this);
        // The header takes the first row position of the list, ahead of the adapter's items.
        listView.addHeaderView(view);
        loadData();
    }

    private void loadData() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Unlike the other requests, this one sends no parameters, so no token goes with it.
        Post(Url.NOTICE, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    // The banner comes from res2.n_img appended to IMG_HOST and is center-cropped
                    // into the header image.
                    Glide.with(mContext).load(Url.IMG_HOST + object.getJSONObject("res2").getString("n_img")).centerCrop().into(headImg);
                    // Clearing first means each load replaces the notices instead of adding to
                    // them.
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getString("res"), NoticeKinds.class));
                    adpter.notifyDataSetChanged();
                } else if (object.getString("code").equals("1000")) {
                    Toast.makeText(mContext, "你的账号已在其他地方登录", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("token", "");
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("is_login", "");
                    editor.commit();
                    EMClient.getInstance().logout(true);
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new bundle is made on each click, but only the last button's screen receives it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_now_notice:
                moveToNextPage(CurrentActivity.class);
                break;
            case R.id.money_rank:
                moveToNextPage(BonusrankActivity.class);
                break;
            case R.id.pingpai_rank:
                moveToNextPage(BrandtrademarkActivity.class);
                break;
            case R.id.howmuch_rank:
                bundle.putString("title", "选择品牌");
                // Passes "who" as the string "100", read by the screen that is opened.
                bundle.putString("who", "100");
                moveToNextPage(CarkindsActivity.class, bundle);
                break;
        }
    }
}

/*
 * Shows a two-page pager of chance lists under a tab header, with sign-in and search buttons.
 * initView looks up the views, highlights the first tab, builds the pager and sets the sign-in
 * button from the stored date. Tab clicks and page swipes both clear the header with initColor,
 * then highlight the chosen tab and record its index in TEMP. TEMP decides whether sign-in is
 * allowed and which page the search screen receives. A sign-in request posts the saved token, and
 * on codes "0" and "3" stores today's date under the username, which isQiandao later compares to
 * today.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.SearchActivity;
import com.peltatix.ttc.adpters.ChanceViewpageradapter;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 机会
 */

public class ChangceFragment extends BaseFragment implements View.OnClickListener {

    private List<Fragment> fragments;
    private ViewPager mViewPager;
    private RelativeLayout top;
    private LinearLayout tuijian_ly;
    private RelativeLayout get_ly;
    private Fragment tuijian;
    private Fragment huode;
    private ChanceViewpageradapter adpter;
    private ImageView qiandao;
    private ImageView search;
    private TextView tuijianchance;
    private TextView getchance;
    private ProgressBar progressBar;
    /**
     * Login preferences; this class reads the "token" and "username" keys from them.
     */
    private SharedPreferences sp1;
    /**
     * Index of the highlighted page, 0 or 1. Only the tab clicks, the page listener and initView
     * write it.
     */
    private int TEMP=0;
    /**
     * Date preferences that map a username to the yyyy-MM-dd date of its last recorded sign-in.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chance, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs initView again on the view from onCreateView. This looks up the views again, builds
        // a new fragment list and adapter, and registers changeListener on the pager once more.
        initView(getView());
    }

    private void initView(View view) {

        sp1 = mContext.getSharedPreferences(Constant.LOGIN, Activity.MODE_PRIVATE);
        sp = mContext.getSharedPreferences(Constant.DATE, Activity.MODE_PRIVATE);
        progressBar = ((ProgressBar) view.findViewById(R.id.progressbar));
        top = ((RelativeLayout) view.findViewById(R.id.top));

        tuijian_ly = ((LinearLayout) view.findViewById(R.id.tuijian_ly));
        tuijian_ly.setOnClickListener(this);
        get_ly = ((RelativeLayout) view.findViewById(R.id.get_ly));
        get_ly.setOnClickListener(this);

        view.findViewById(R.id.mQiandao).setOnClickListener(this);
        view.findViewById(R.id.mSearch).setOnClickListener(this);
        qiandao = (ImageView) view.findViewById(R.id.qiandao);
        search = (ImageView) view.findViewById(R.id.search);
        tuijianchance = ((TextView) view.findViewById(R.id.tuijianchance));
        getchance = ((TextView) view.findViewById(R.id.getchance));
        fragments = new ArrayList<>();

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Resets both tabs to the unselected look before the first tab is painted as selected just
        // below.
        initColor();
        TEMP = 0;
        mViewPager.setCurrentItem(0);
        tuijianchance.setTextColor(Color.WHITE);
        tuijian_ly.setBackgroundResource(R.drawable.chance_title_left);
        addFragment();
        isQiandao();
    }

    private void addFragment() {
        // The list order sets the page index: the recommended fragment is page 0 and the obtained
        // fragment is page 1, matching the left and right tabs.
        tuijian = new TuijianfragmentFragment();
        fragments.add(tuijian);
        huode = new GetchanceFragment();
        fragments.add(huode);
        // The adapter receives the fragment list and uses getFragmentManager, the manager that
        // holds this fragment, not a child manager.
        adpter =new ChanceViewpageradapter(getFragmentManager(),fragments);
        mViewPager.setAdapter(adpter);
        mViewPager.addOnPageChangeListener(changeListener);
    }
    /**
     * Keeps the header, TEMP and the sign-in button in step when the user swipes between pages
     * instead of tapping a tab.
     */
    ViewPager.OnPageChangeListener changeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 is treated as page 1, since the adapter holds only two
            // fragments.
            if (position == 0) {
                initColor();
                TEMP = 0;
                qiandao.setVisibility(View.VISIBLE);
                qiandao.setClickable(true);
                tuijianchance.setTextColor(Color.WHITE);
                tuijian_ly.setBackgroundResource(R.drawable.chance_title_left);
            } else {
                initColor();
                TEMP = 1;
                // The sign-in button is both hidden and made unclickable on page 1, so it cannot
                // be triggered there.
                qiandao.setVisibility(View.GONE);
                qiandao.setClickable(false);
                get_ly.setBackgroundResource(R.drawable.chance_title_right_blue);
                getchance.setTextColor(Color.WHITE);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tuijian_ly:
                initColor();
                // setCurrentItem may also fire onPageSelected, which applies the same header state
                // again; the result is the same either way.
                mViewPager.setCurrentItem(0);
                TEMP = 0;
                qiandao.setVisibility(View.VISIBLE);
                qiandao.setClickable(true);
                tuijianchance.setTextColor(Color.WHITE);
                tuijian_ly.setBackgroundResource(R.drawable.chance_title_left);
                break;
            case R.id.get_ly:
                initColor();
                mViewPager.setCurrentItem(1);
                TEMP = 1;
                qiandao.setVisibility(View.GONE);
                qiandao.setClickable(false);
                get_ly.setBackgroundResource(R.drawable.chance_title_right_blue);
                getchance.setTextColor(Color.WHITE);
                break;
            case R.id.mQiandao:
                // Sign-in runs only when page 0 is current. A click while TEMP is 1 does nothing.
                if (TEMP == 0) {
                    checke();
                }
                break;
            case R.id.mSearch:
                Bundle bundle = new Bundle();
                // Passes the current page index to SearchActivity as "temp", for example 1 when
                // the obtained page is showing.
                if (TEMP == 0) {
                    bundle.putInt("temp", 0);
                } else {
                    bundle.putInt("temp", 1);
                }

                moveToNextPage(SearchActivity.class, bundle);
                break;
        }
    }

    /**
     * 签到
     */
    private void checke() {
        // The bar is hidden on failure and on every code; codes other than "0" and "3" show the
        // reason.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // An empty token is sent when no login token has been saved.
        params.put("token", sp1.getString("token", ""));
        Post(Url.CHECKE_INS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("签到失败！");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                String code = object.getString("code");
                // Code "0" is a new sign-in: the button switches to the signed-in image, stops
                // taking clicks, today's date is saved and the reason appears in the custom
                // dialog.
                if (code.equals("0")) {
                    progressBar.setVisibility(View.GONE);
                    qiandao.setImageResource(R.mipmap.btn_qiandao2);
                    qiandao.setClickable(false);
                    //保存签到日期
                    SharedPreferences.Editor editor = sp.edit();
                    // The date uses the device's default time zone, so the saved value changes at
                    // local midnight; isQiandao formats its date the same way, which is why the
                    // two strings can be compared.
                    SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    String nowdate = mformat.format(date);
                    // Keying by username gives each account on the device its own date. A missing
                    // username falls back to the shared "" key.
                    editor.putString(sp1.getString("username", ""), nowdate);
                    // commit writes the value synchronously, so the isQiandao call in the code "3"
                    // branch reads the date that was just saved.
                    editor.commit();
                    showSucs(object.getString("reason"));
                } else if (code.equals("3")) {
                    //保存签到日期
                    SharedPreferences.Editor editor = sp.edit();
                    SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    String nowdate = mformat.format(date);
                    editor.putString(sp1.getString("username", ""), nowdate);
                    editor.commit();
                    // For code "3", the button is not changed directly; isQiandao re-reads the
                    // date saved just above and switches to the signed-in image.
                    isQiandao();
                    progressBar.setVisibility(View.GONE);
                    showShortToast(object.getString("reason"));
                } else {
                    progressBar.setVisibility(View.GONE);
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * 签到弹窗
     */
    private void showSucs(String msg) {
        // Inflated with no parent; the dialog's setContentView below supplies wrap-content layout
        // params instead.
        View view =LayoutInflater.from(mContext).inflate(R.layout.qiandao_dialog, null);
        TextView tishi = (TextView) view.findViewById(R.id.qiaodao_msg);
        tishi.setText(msg);
        final Dialog dialog = new Dialog(mContext, R.style.selectPushKind);

        dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A tap outside the dialog or the back key closes it; it has no button of its own.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogwindow = dialog.getWindow();
        // Centers the dialog both horizontally and vertically on screen.
        dialogwindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        dialogwindow.setAttributes(dialogwindow.getAttributes());
        dialog.show();
    }

    /**
     * 设置顶部按钮的背景颜色
     */
    private void initColor() {
        // Gives both tabs the unselected background and the same text color. Callers then repaint
        // only the selected tab with white text and its selected background.
        tuijian_ly.setBackgroundResource(R.drawable.chance_title_left_wight);
        get_ly.setBackgroundResource(R.drawable.chance_title_right);
        tuijianchance.setTextColor(0xff438aca);
        getchance.setTextColor(0xff438aca);
    }

    /**
     * 判断现在时间是否签到
     */
    public void isQiandao() {
        // Formats today with the same yyyy-MM-dd pattern used when a sign-in date is saved.
        SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        String now_date = mformat.format(date);
        // A user with no saved entry gets "", which never matches a formatted date, so the button
        // stays enabled. A date saved on an earlier day also fails to match, which enables sign-in
        // again.
        if (now_date.equals(sp.getString(sp1.getString("username", ""), ""))) {
            qiandao.setImageResource(R.mipmap.btn_qiandao2);
            qiandao.setClickable(false);
        } else {
            qiandao.setImageResource(R.mipmap.btn_qiandao);
            qiandao.setClickable(true);
        }
    }

}

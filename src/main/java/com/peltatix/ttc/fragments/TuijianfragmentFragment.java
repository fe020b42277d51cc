/*
 * Shows the signed-in user's summary banner and a paged list of their own recommendations, both
 * fetched from the server with the login token kept in shared preferences. initView binds the
 * views, attaches the list adapter to datalist, and starts the banner request and the first page
 * request. loadData records the page it asks for in pagenum. A code "0" reply either shows the
 * empty placeholder or appends the parsed rows, after clearing them when the page is 1, and stores
 * the reported page count in pagecontent. Scrolling to the bottom asks for the next page,
 * swipe-to-refresh and onResume reload page 1, and a code "1000" banner reply clears the stored
 * login and returns to the login screen.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.MytuijianKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.activities.MyAchievementActivity;
import com.peltatix.ttc.activities.TuijianChanceActivity;
import com.peltatix.ttc.adpters.MyschanceAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 推荐
 */

public class TuijianfragmentFragment extends BaseFragment implements View.OnClickListener{
    private ImageView wytj;
    private TextView mrules,success_num, money_num, tujian;
    private Button goTuijian;
    private LinearLayout rules_detail,nothingTuijian;
    private RelativeLayout content;
    private ListView tuijianlist;
    /**
     * Handle of the most recent list request; onScroll pages only when it reports finished, and
     * the snackbar's cancel action cancels it. initView assigns it through loadData(1) before the
     * list can scroll.
     */
    RequestHandle requestHandle;
    private SharedPreferences sp;
    private List<MytuijianKinds> datalist;
    private MyschanceAdpter adpter;
    private  SwipeRefreshLayout refreshLayout;
    private Snackbar snackbar;
    /**
     * pagenum is the last page requested and pagecontent the page count from the server's
     * "maxPages"; both start at 1, so no further page loads until a reply reports more. Example:
     * maxPages 3 lets scrolling request pages 2 and 3, then pagecontent > pagenum is false and
     * paging stops.
     */
    private  int  pagenum=1,pagecontent=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_tuijian,container,false);
        initView(view);
        return view;
    }

    @Override
    public void  onResume(){
        super.onResume();
        // Reloads the first page each time the fragment resumes, so rows replace the old list
        // rather than add to it.
        loadData(1);
    }

    private void initView(View view) {
        // Login preferences; every request reads its "token" from here, sending an empty string
        // when none is stored.
        sp=mContext.getSharedPreferences(Constant.LOGIN,Context.MODE_PRIVATE);
        wytj=(ImageView)view. findViewById(R.id.btn_wytj);
        success_num = (TextView)view. findViewById(R.id.sucsess_num);
        money_num = (TextView)view. findViewById(R.id.money_num);
        mrules=(TextView)view. findViewById(R.id.mrules);
        goTuijian=(Button)view. findViewById(R.id.totuijian);
        rules_detail= (LinearLayout)view. findViewById(R.id.rule_detail);
        content=(RelativeLayout)view. findViewById(R.id.content);
        nothingTuijian= (LinearLayout)view.findViewById(R.id.mytuijian);
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swiprefresh);
        tujian=(TextView)view.findViewById(R.id.gotuijian);
        tujian.setOnClickListener(this);
        goTuijian.setOnClickListener(this);
        rules_detail.setOnClickListener(this);
        tuijianlist=(ListView)view.findViewById(R.id.tuijian_list);
        datalist=new ArrayList<>();
        adpter=new MyschanceAdpter(mContext,datalist);
        tuijianlist.setAdapter(adpter);
        tuijianlist.setOnScrollListener(listener);
        refreshLayout.setOnRefreshListener(refreshlistener);
        loadImg();
        loadData(1);
    }

    private void loadImg() {
        RequestParams params=new RequestParams();
        params.put("token",sp.getString("token",""));
        Post(Url.LOAD_HOMEIMG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                final JSONObject object=JSON.parseObject(s);
                // The banner fields are read from the "res" object only on code "0"; any other
                // code but "1000" is ignored here.
                if (object.getString("code").equals("0")){
                    success_num.setText("你当前的成交率为"+object.getJSONObject("res").getString("name")+",");
                    money_num.setText("推荐机会可获积分"+object.getJSONObject("res").getString("integral_tj")+"和奖金"+object.getJSONObject("res").getString("money_tj"));
                    mrules.setText("查看详细规则");
                    Glide
                            .with(mContext)
                            .load(Url.IMG_HOST+object.getJSONObject("res").getString("img"))
                            .centerCrop()
                            .into(wytj);
                }else if (object.getString("code").equals("1000") && !mContext.isFinishing()){
                    // The isFinishing check keeps this path from running on a closing activity; it
                    // blanks the stored token and credentials with a synchronous commit, then
                    // opens the login screen and finishes every tracked activity.
                    Toast.makeText(mContext, "你的账号已在其他地方登录", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor edit=sp.edit();
                    edit.putString("token", "");
                    edit.putString("username","");
                    edit.putString("password","");
                    edit.putString("is_login","");
                    edit.commit();
                    //退出环信的登陆状态
                    EMClient.getInstance().logout(true);
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                }
            }
        });
    }
    private void loadData(int page) {
        RequestParams params=new RequestParams();
        params.put("token",sp.getString("token",""));
        // The server's page parameter is named "pageNO" and is 1-based, matching the initial page
        // 1.
        params.put("pageNO",page);
        // Set before the reply arrives, so the clear-on-first-page test and onScroll both see the
        // page just requested.
        this.pagenum=page;
        requestHandle = Post(Url.MY_TUIJIAN, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("数据加载失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
            JSONObject object= JSON.parseObject(s);
                if (object.getString("code").equals("0")){
                    // Stops the pull-to-refresh spinner and removes the "loading more" snackbar
                    // that onScroll may have shown.
                    refreshLayout.setRefreshing(false);
                    SnackbarManager.dismiss();
                    // An empty result is detected by comparing the raw "res" text with "[]", which
                    // switches to the placeholder view instead of the list.
                    if (object.getString("res").equals("[]")){
                        Log.e("TuijianfragmentFragment", object.getString("res"));
                        nothingTuijian.setVisibility(View.VISIBLE);
                        tuijianlist.setVisibility(View.GONE);
                    }else {
                        // Page 1 replaces the rows; later pages append to them, so the adapter
                        // shows all pages loaded so far.
                        if (pagenum==1){
                            datalist.clear();
                        }
                        nothingTuijian.setVisibility(View.GONE);
                        tuijianlist.setVisibility(View.VISIBLE);
                        // Parsed with Integer.parseInt, so "maxPages" must be an integer string
                        // for the rows below to be added.
                        pagecontent=Integer.parseInt(object.getString("maxPages"));
                        datalist.addAll(
                                JSON.parseArray(object.getString("res"),MytuijianKinds.class)
                        );
                        adpter.notifyDataSetChanged();
                    }
                }else if (!object.getString("code").equals("1000")){
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }
    SwipeRefreshLayout.OnRefreshListener refreshlistener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from the first page, which clears the list once the reply
            // arrives.
            loadData(1);
        }
    };
    AbsListView.OnScrollListener listener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more only when all three hold: pages remain, the last row is visible, and the
            // previous request is done. Example: pagecontent 3, pagenum 1, rows 0–9 of 10 visible,
            // request finished, so pagenum becomes 2 and page 2 is requested.
            if ((pagecontent > pagenum))
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    if (requestHandle.isFinished()) {
                        // Advanced here and passed to loadData, which stores the same value again;
                        // the isFinished check stops repeated scroll callbacks from requesting it
                        // twice.
                        pagenum+=1;
                        snackbar = Snackbar.with(mContext)
                                .text("正在加载更多...")
                                .actionLabel("取消")
                                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                .color(0xff434142)
                                .actionListener(new ActionClickListener() {
                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        if (requestHandle != null) {
                                            requestHandle.cancel(true);
                                        }
                                    }
                                })
                                .actionColor(getResources().getColor(R.color.white));
                        loadData(pagenum);
                        // Shown inside the content layout until a successful reply dismisses it or
                        // the user taps the cancel action.
                        SnackbarManager.show(snackbar, content);
                    }
        }
    };

    @Override
    public void onClick(View v) {
        // Both recommendation buttons open the same screen with "temp" set to "0"; the rules area
        // opens the achievement screen without extras.
        Bundle bundle=new Bundle();
        switch (v.getId()){
            case R.id.totuijian:
            case R.id.gotuijian:
                bundle.putString("temp","0");
                moveToNextPage(TuijianChanceActivity.class,bundle);
                break;
            case R.id.rule_detail:
                moveToNextPage(MyAchievementActivity.class);
                break;
        }
    }
}

/*
 * Shows a two-tab screen. One tab embeds the chat conversation list, and the other lists nearby
 * people sorted by distance. The nearby list is fed by a one-shot location fix that posts latitude
 * and longitude to the find-people endpoint, or by a sex-filtered search chosen in a bottom
 * dialog. Both responses are parsed into `mListsts`, selection-sorted into `datalist` (the
 * adapter's backing list), and then the adapter is notified. `SEARCH_ID` remembers which source
 * was used last, so pull-to-refresh repeats the same request. A location-visibility toggle stores
 * its state in the `mlc` preferences.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClient;
import com.peltatix.ttc.Kinds.CircleKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.activities.ChatActivity;
import com.peltatix.ttc.activities.CirclesearchActivity;
import com.peltatix.ttc.activities.LoginActivity;
import com.peltatix.ttc.adpters.CircleAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.peltatix.ttc.widgets.pulltorefresh.RefreshTime;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Acts as the click handler for the tab headers, the filter and search buttons, and as the
 * pull-to-refresh listener of the nearby list.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private RelativeLayout tuijian_ly,mContent,sex_ly;
    private TextView tuijianchance;
    private LinearLayout get_ly,no_people;
    private ProgressBar progressBar;
    private FrameLayout chat_ly;
    private TextView getchance;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * `sp2` holds the login data and supplies the token sent with every request; `mlc` holds the
     * location-visibility flag.
     */
    private SharedPreferences sp2,mlc;

    /**
     * Scratch list that receives the parsed server array; the sort empties it completely while
     * filling `datalist`.
     */
    private List<CircleKinds> mListsts;
    /**
     * Same list instance handed to the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<CircleKinds> datalist;
    private CircleAdpter adpter;
    private LocationClient locationClient = null;
    private Fragment chatFragment, nearFragment;
    /**
     * Last search source: 0 is the location-based lookup, 1 and 2 are the two sex filters; only
     * `onRefresh` reads it.
     */
    private int SEARCH_ID = 0;
    /**
     * Set to 1 after the first tap on the recommend tab, so `loadPage` runs automatically only
     * once.
     */
    private int isLoad = 0;

    public static int temp = 0;

    private static final int UPDATE_TIME = 60 * 60 * 1000;
    private Handler handler,mHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_circle,container,false);
        initView(view);
        return view;
    }

    /**
     * Binds views and preferences, wires the adapter and listeners, then opens on the chat tab
     * through `selecked(1)`.
     */
    private void initView(View view) {
        // Must be read before `showDialog` runs, because the dialog label and toggle depend on
        // this preference.
        mlc = mContext.getSharedPreferences(Constant.IS_SHOWMLC,Context.MODE_PRIVATE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        no_people = (LinearLayout) view.findViewById(R.id.no_people);
        chat_ly = (FrameLayout) view.findViewById(R.id.circle_fragments);
        mContent = (RelativeLayout) view.findViewById(R.id.mcontent);
        sex_ly = (RelativeLayout) view.findViewById(R.id.sxtj);
        sex_ly.setOnClickListener(this);
        tuijian_ly = (RelativeLayout) view.findViewById(R.id.tuijian_ly1);
        tuijian_ly.setOnClickListener(this);
        get_ly = (LinearLayout) view.findViewById(R.id.get_ly1);
        get_ly.setOnClickListener(this);
        tuijianchance = (TextView) view.findViewById(R.id.tuijianchance1);
        getchance = (TextView) view.findViewById(R.id.getchance1);

        sp2 = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);

        view.findViewById(R.id.search).setOnClickListener(this);

        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);

        // Both lists are created before the adapter, which keeps a reference to `datalist` from
        // here on.
        datalist = new ArrayList<>();
        mListsts = new ArrayList<>();
        adpter = new CircleAdpter(mContext, datalist);
        listView.setAdapter(adpter);
        // Makes this fragment receive `onRefresh` and `onLoadMore` from the list.
        listView.setXListViewListener(this);//监听加载
        listView.setPullRefreshEnable(true);
        mHandler = new Handler();
        sex_ly.setVisibility(View.VISIBLE);
        initColor();
        // Starts on the chat tab; the nearby list gets no data until the recommend tab is tapped.
        selecked(1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the location client once and reuses it on later calls. It asks for continuous
     * high-accuracy fixes every 5000 ms with address data and without mock locations, but the
     * listener stops updates after the first good fix, so each call normally produces one
     * find-people request.
     */
    private void loadPage() {
        if (mLocationClient == null) mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置持续定位
        mLocationOption.setOnceLocation(false);
        if (mLocationOption.isOnceLocationLatest()) {
            mLocationOption.setOnceLocationLatest(true);
        }
        //设置不强制刷新WIFI
        mLocationOption.setWifiActiveScan(false);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    //声明定位客户端
    AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        // With error code 0, converts the coordinates to strings, stops updates and posts them.
        // With code 12 only, it also stops updates, shows a toast and ends the refresh animation;
        // any other error is just logged while updates keep running.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();//获取当前定位结果来源
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    String lat = String.valueOf(amapLocation.getLatitude());
                    String lng = String.valueOf(amapLocation.getLongitude());
                    // Stopping before the request keeps the 5000 ms interval from firing further
                    // requests while this one is pending.
                    mLocationClient.stopLocation();
                    addData(lat, lng);
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    if(amapLocation.getErrorCode() == 12) {
                        mLocationClient.stopLocation();
                        Toast.makeText(mContext, "定位权限被禁用，请在授权管理中打开定位权限", Toast.LENGTH_LONG).show();
                        // Without this, the pull-to-refresh header would keep spinning, since no
                        // request is sent.
                        onLoad();
                    }
                }
            }
        }
    };

    /**
     * Posts the token and coordinates, then fills the list on code 0, forces a logout on code
     * 1000, and otherwise toasts the server's reason.
     */
    private void addData(String lat, String lng) {
        RequestParams params = new RequestParams();
        params.put("token", sp2.getString("token", ""));
        params.put("lat", lat);
        params.put("lng", lng);
        Post(Url.FIND_PEOPLE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                onLoad();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSONObject.parseObject(responseString);
                // Ends the refresh animation before the body is inspected, so it stops even when
                // the code is not 0.
                onLoad();
                if (object.getString("code").equals("0")) {
                    mLocationClient.stopLocation();
                    // The raw "res" text is compared with "[]", so only an exactly empty array
                    // shows the no-people view; the old rows stay in `datalist` behind it.
                    if(object.getString("res").equals("[]")) {
                        no_people.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    else {
                        no_people.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        datalist.clear();
                        mListsts.clear();
                        // Every item's distance must be an integer string, because the sort below
                        // calls `Integer.parseInt` and would throw on any other value.
                        mListsts.addAll(JSON.parseArray(object.getString("res"), CircleKinds.class));

                        /**
                         * 排序，按跟目标的距离进行升序排序
                         */
                        int min_x;
                        // Selection sort into a new list. For example, distances 30, 5, 12 give:
                        // pass 1 picks 5 at pos 1, leaving 30, 12; pass 2 picks 12; pass 3 picks
                        // 30. The result in `datalist` is 5, 12, 30.
                        int pos;
                        int length = mListsts.size();
                        // `i` stays 0 and `length` drops by one per pass, matching the list size
                        // after each removal, so the loop ends once `mListsts` is empty.
                        for (int i = 0; i < length; length--) {
                            min_x = Integer.parseInt(mListsts.get(i).getDistance());
                            pos = 0;
                            for (int j = 1; j < length; j++) {//将第j个与当前最小值比较，保留较小者
                                int m_x = Integer.parseInt(mListsts.get(j).getDistance());
                                // The strict comparison keeps the earlier item on equal distances,
                                // so ties keep their server order.
                                if (min_x > m_x) {
                                    min_x = m_x;
                                    pos = j;//将pos置为存储m_x的j
                                }
                            }
                            datalist.add(mListsts.get(pos));//将剩余项中距离最小的追加到datalist
                            // Removing the chosen item is what shrinks the scan range, so it must
                            // happen in the same pass that `length` decrements.
                            mListsts.remove(pos);
                        }
                        adpter.notifyDataSetChanged();
                        mLocationClient.stopLocation();
                    }
                } else if (object.getString("code").equals("1000")) {
                    Toast.makeText(getContext(), "你的账号已在其他地方登录", Toast.LENGTH_SHORT).show();
                    // Clears the stored token and credentials with empty strings, then logs out of
                    // the chat client before moving to the login screen and finishing every
                    // activity tracked by the app manager.
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.putString("token", "");
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("is_login", "");
                    editor.commit();
                    EMClient.getInstance().logout(true);
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                } else {
                    showShortToast(object.getString("reason"));
                }
            }

        });
    }

    /**
     * The recommend-tab case resets both headers, then highlights this one, shows the list area
     * and the filter button, and hides the chat container.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                moveToNextPage(CirclesearchActivity.class);
                break;
            case R.id.sxtj:
                showDialog();
                break;
            case R.id.get_ly1:
                // `selecked(1)` already applies the chat-tab styling and visibility; the lines
                // after it repeat the same values.
                chat_ly.setVisibility(View.VISIBLE);
                initColor();
                selecked(1);
                sex_ly.setVisibility(View.GONE);
                get_ly.setBackgroundResource(R.drawable.chance_title_left);
                getchance.setTextColor(Color.WHITE);
                break;
            case R.id.tuijian_ly1:
                initColor();
                selecked(0);
                // The first visit starts a location lookup; later visits reuse whatever is already
                // in the list until the user refreshes.
                if(isLoad != 1){
                    loadPage();
                    isLoad = 1;
                }
                mContent.setVisibility(View.VISIBLE);
                chat_ly.setVisibility(View.GONE);
                sex_ly.setVisibility(View.VISIBLE);
                tuijianchance.setTextColor(Color.WHITE);
                tuijian_ly.setBackgroundResource(R.drawable.chance_title_right_blue);
                break;
        }
    }

    /**
     * Builds a bottom sheet with three filter choices and the visibility toggle. Each choice
     * dismisses the sheet, records `SEARCH_ID` and runs a search with the progress dialog.
     */
    private void showDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_dilog_view, null);
        final Dialog dialog = new Dialog(getContext(), R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close it, while the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dialog.show();

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SEARCH_ID = 1;
                loadData("男", 0);
            }
        });
        view.findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SEARCH_ID = 2;
                loadData("女", 0);
            }
        });
        view.findViewById(R.id.all_peopel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // "All" sets `SEARCH_ID` 0, so a later pull-to-refresh runs the location lookup
                // instead of repeating this sex search.
                SEARCH_ID = 0;
                loadData("全部", 0);
            }
        });
        TextView is_show_mlc = (TextView) view.findViewById(R.id.show_myLc);
        // An empty flag means the location is currently visible, so the toggle offers to hide it.
        if(mlc.getString("is_show_loction","").equals("")){
            is_show_mlc.setText("隐藏我的位置信息");
        }
        else{
            is_show_mlc.setText("显示我的位置信息");
        }
        is_show_mlc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlc.getString("is_show_loction","").equals("")){
                    // An empty flag sends code 2, and success then stores "show"; a non-empty flag
                    // sends code 1, and success clears it again.
                    is_showMloc("2");//is_showMloc调用隐藏我的地理位置接口，传参数code=2
                }
                else{
                    is_showMloc("1");
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Always hides the chat fragment first, then shows or adds it only for tab 1. Tab 0 just
     * restyles its header; the rest of its setup happens in `onClick`.
     */
    private void selecked(int i) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tc = fm.beginTransaction();
        hideFragment(tc);
        switch (i) {
            case 0:

                tuijianchance.setTextColor(Color.WHITE);
                tuijian_ly.setBackgroundResource(R.drawable.chance_title_left);
                break;
            case 1:
                chat_ly.setVisibility(View.VISIBLE);
                sex_ly.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
                get_ly.setBackgroundResource(R.drawable.chance_title_left);
                getchance.setTextColor(Color.WHITE);
                // Creates the conversation fragment lazily on the first selection; later
                // selections only show the existing instance.
                if (chatFragment == null) {
                    chatFragment = new EaseConversationListFragment();
                    ((EaseConversationListFragment) chatFragment).setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
                        @Override
                        public void onListItemClicked(EMConversation conversation) {
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", conversation.conversationId());
                            // The chat title is looked up by conversation id in the chat-title
                            // preferences, with an empty string when none is stored.
                            bundle.putString("title", mContext.getSharedPreferences(Constant.CHAT_TITLE, Context.MODE_PRIVATE).getString(conversation.conversationId(), ""));
                            moveToNextPage(ChatActivity.class, bundle);
                        }
                    });
                    tc.add(R.id.circle_fragments, chatFragment);
                } else {
                    tc.show(chatFragment);
                }
                break;
        }
        // One commit applies both the hide and the add or show, so the two changes happen
        // together.
        tc.commit();
    }

    /**
     * Does nothing before the chat fragment first exists.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (chatFragment != null)
            transaction.hide(chatFragment);
    }

    /**
     * Puts both tab headers into their unselected colors and backgrounds before one of them is
     * highlighted.
     */
    private void initColor() {
        tuijian_ly.setBackgroundResource(R.drawable.chance_title_right);
        get_ly.setBackgroundResource(R.drawable.chance_title_left_wight);
        tuijianchance.setTextColor(0xff438aca);
        getchance.setTextColor(0xff438aca);
    }

    /**
     * Posts a sex-filter search. A `w_id` of 0 means a dialog choice and shows a progress dialog;
     * 1 means pull-to-refresh, which relies on the list header instead.
     */
    private void loadData(final String sex, final int w_id) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("正在搜索...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        if (w_id == 0) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("token", sp2.getString("token", ""));
        params.put("sex", sex);
        Post(Url.SEARCH_SEX, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("搜索失败！");
                if (w_id == 0)
                    dialog.dismiss();
                onLoad();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (w_id == 0)
                    dialog.dismiss();
                // Stops the refresh animation on every response, before the code is checked.
                onLoad();
                JSONObject object = JSONObject.parseObject(responseString);
                // Unlike the location path, an empty "res" array does not switch to the no-people
                // view; it just leaves the list empty.
                if (object.getString("code").equals("0")) {
                    datalist.clear();
                    mListsts.clear();
                    mListsts.addAll(JSON.parseArray(object.getString("res"),CircleKinds.class));

                        /**
                         * 排序，按跟目标的距离进行升序排序
                         */
                    int min_x;
                    int pos;
                    int length = mListsts.size();
                    // Same distance-ascending selection sort as in `addData`, with the same
                    // integer-distance requirement.
                    for(int i = 0; i < length; length--) {
                        min_x = Integer.parseInt(mListsts.get(i).getDistance());
                        pos = 0;
                        for(int j = 1; j < length; j++) {//将第j个与当前最小值比较，保留较小者
                            int m_x = Integer.parseInt(mListsts.get(j).getDistance());
                            if(min_x > m_x) {
                                min_x = m_x;
                                pos = j;//将pos置为存储m_x的j
                            }
                        }
                        datalist.add(mListsts.get(pos));//将剩余项中距离最小的追加到datalist
                        mListsts.remove(pos);
                    }
                    adpter.notifyDataSetChanged();
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * Paging is not supported; the list is reloaded only by pull-to-refresh.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Stores the current time, formatted as month-day hour:minute, for the refresh header, then
     * repeats the request matching `SEARCH_ID`.
     */
    @Override
    public void onRefresh() {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        RefreshTime.setRefreshTime(getContext(), df.format(new Date()));
        // Values other than 0, 1 and 2 send no request, and the header would then keep spinning.
        if (SEARCH_ID == 0) {
            loadPage();
        } else if (SEARCH_ID == 1) {
            loadData("男", 1);
        } else if (SEARCH_ID == 2) {
            loadData("女", 1);
        }
    }

    /**
     * Stops any continuous location updates still running when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) mLocationClient.stopLocation();
    }

    /**
     * Shows the stored refresh time and ends both the refresh and load-more states; every response
     * path calls it.
     */
    private void onLoad() {
        listView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    /**
     * Posts the visibility code while the progress bar is shown. Only a code-0 response updates
     * the stored flag, so a failed or rejected request leaves the dialog label unchanged.
     */
    public void is_showMloc(final String code){
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("token",sp2.getString("token",""));
        params.put("code",code);
        Post(Url.IS_INVISIBLE,params ,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                JSONObject object = JSONObject.parseObject(responseString);
                if(object.getString("code").equals("0")){
                    showShortToast(object.getString("reason"));
                    // Code 2 hides the location, so a non-empty flag records the hidden state that
                    // `showDialog` reads.
                    if(code.equals("2")){
                        SharedPreferences.Editor editor = mlc.edit();
                        editor.putString("is_show_loction","show");
                        editor.commit();
                    }
                    else{
                        SharedPreferences.Editor editor = mlc.edit();
                        editor.putString("is_show_loction","");
                        editor.commit();
                    }
                }
            }
        });
    }
}

/*
 * Shows a paged list of records fetched from the server with the stored login token, with
 * pull-to-refresh, a retry button and loading on scroll. loadData posts a page number and records
 * it in pagenum. The success handler replaces the list when that page is 1 and appends otherwise,
 * and stores the server's maxPage in pagecoutent. The scroll listener compares those two fields
 * and checks that the last request handle has finished before asking for the next page. While that
 * page loads, an indefinite snackbar offers a cancel action. Page 1 is requested on view creation,
 * on every resume, on pull-to-refresh and on the retry button.
 */
package com.peltatix.ttc.fragments;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.MychanceKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.GetchanceAdapter;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GetchanceFragment extends BaseFragment {
    private RelativeLayout content;
    private ProgressBar progressBar;
    private RelativeLayout nothing_chance;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private SharedPreferences sp;
    private List<MychanceKinds> datalist;
    private GetchanceAdapter adapter;
    private Snackbar snackbar;
    private RequestHandle requestHandle;
    /**
     * Page number of the most recent request, written by loadData and read by both the success
     * handler and the scroll listener.
     */
    private int pagenum = 1;
    /**
     * Page count reported by the server; starting at 1 keeps the scroll listener from paging until
     * a response has set it.
     */
    private int pagecoutent = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getchance, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads page 1, which clears the list on success and drops
        // any pages loaded by scrolling.
        loadData(1);
    }

    private void initView(View view) {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        content = (RelativeLayout) view.findViewById(R.id.content);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        nothing_chance = (RelativeLayout) view.findViewById(R.id.mytuijian);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiprefresh);
        listView = (ListView) view.findViewById(R.id.getchance_list);
        datalist = new ArrayList<>();
        adapter = new GetchanceAdapter(mContext, datalist);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(listener);
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button swaps the refresh layout for the progress bar until the
                // response handlers swap them back.
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                loadData(1);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }
        });
        loadData(1);
    }

    private void loadData(int page) {
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        params.put("pageNO", page);
        // Stored before the request so the success handler can tell a first page, which clears the
        // list, from a later one, which appends.
        pagenum = page;
        // Kept so the scroll listener can wait for this request to finish and the snackbar's
        // cancel action can stop it.
        requestHandle = Post(Url.MY_CHANCE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                // Hides the loading-more snackbar, if one is showing, after a failed page load.
                SnackbarManager.dismiss();
                showShortToast("数据加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                // Code "0" marks success. Only this branch stops the pull-to-refresh spinner.
                if (object.getString("code").equals("0")) {
                    refreshLayout.setRefreshing(false);
                    SnackbarManager.dismiss();
                    // An empty result array, compared as the literal text "[]", shows the
                    // placeholder instead of the list, whatever page was asked for.
                    if (object.getString("res").equals("[]")) {
                        nothing_chance.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        if (pagenum == 1){
                            datalist.clear();
                        }
                        nothing_chance.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Example: maxPage "3" sets pagecoutent to 3, so scrolling loads pages 2
                        // and 3, then stops, because 3 > 3 is false.
                        pagecoutent = Integer.parseInt(object.getString("maxPage"));
                        datalist.addAll(JSON.parseArray(object.getString("res"), MychanceKinds.class));
                        adapter.notifyDataSetChanged();
                    }
                } else if (!object.getString("code").equals("1000")) {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scrolling pages only while the server has reported more pages than the last one
            // requested.
            if (pagecoutent > pagenum) {
                // Example: first visible 5 plus 10 visible reaches a total of 15, so the last row
                // is on screen. onScroll fires repeatedly, and the isFinished check keeps this to
                // one request per page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && requestHandle.isFinished()) {
                    // Advanced before loadData, which sets pagenum to the same value again, so the
                    // success handler sees a page above 1 and appends.
                    pagenum++;
                    snackbar = Snackbar.with(mContext).text("正在加载更多...").actionLabel("取消").duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xff434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // The cancel action stops whichever request the handle
                                    // currently holds.
                                    if (requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                }
                            }).actionColor(getResources().getColor(R.color.white));
                    loadData(pagenum);
                    // The snackbar is attached to the content layout and stays until a response
                    // handler dismisses it or the user cancels.
                    SnackbarManager.show(snackbar, content);
                }
            }
        }
    };
}

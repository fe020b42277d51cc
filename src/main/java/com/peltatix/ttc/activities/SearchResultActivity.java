/*
 * Shows server search results for a query and status passed in through the launching Intent.
 * onCreate wires the back button and calls initView. initView reads the extras and the stored
 * login token, binds an empty list to the adapter, maps the large category into the request type,
 * and then calls loadPage once. loadPage posts the query and, on success, refills that same list
 * in place before notifying the adapter. On an error code it shows the server's reason and closes
 * the screen.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.ChancesearchKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.SearchResultAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.FlexiListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchResultActivity extends BaseActivity {
    private FlexiListView listView;
    private SearchResultAdpter adpter;
    private List<ChancesearchKinds> datalist;
    private SharedPreferences sp;
    private String text = "";
    private String state = "";
    private int type = 0; //大的分类type
    /**
     * Value actually sent as the request's "type": 1 when the large category is 0, otherwise 2.
     */
    private int temp = 1;//小分类的type
    private ProgressBar progressBar;
    private TextView btm_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        // The large category comes from the extra named "temp"; if the extra is missing it is -1,
        // which falls into the else branch below and sends type 2.
        type = getIntent().getIntExtra("temp", -1);
        text = getIntent().getStringExtra("search");
        state = getIntent().getStringExtra("state");
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
        btm_text = (TextView) findViewById(R.id.btm_text);
        btm_text.setVisibility(View.GONE);
        listView = (FlexiListView) findViewById(R.id.search_result_list);
        // The list object is created once and never reassigned; loadPage clears and refills it and
        // then calls notifyDataSetChanged on the adapter that received it.
        datalist = new ArrayList<>();
        adpter = new SearchResultAdpter(mContext, datalist, type);
        listView.setAdapter(adpter);
        listView.setOnScrollListener(listener);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Example: type 0 gives temp 1, while type 3 or the missing-extra value -1 gives temp 2.
        if (type == 0) {
            temp = 1;
        } else {
            temp = 2;
        }
        loadPage();
    }

    AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The bottom label appears once the list overflows the screen and is never hidden
            // again here; 12 items with 8 visible shows it, 5 items all visible keeps it hidden.
            // The visibleItemCount > 0 check ignores calls made before any row is laid out.
            if (totalItemCount > visibleItemCount && visibleItemCount > 0) {
                // list is longer than the visible area
                btm_text.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadPage() {
        Log.e("search", temp + "" + type);
        // The list stays hidden while the request runs; both callbacks show it again and hide the
        // spinner.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        params.put("val", text);
        params.put("type", temp);
        params.put("status", state);
        Post(Url.SEARCH, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                Log.e("SearchResultActivity", responseString);
                // Only code "0" counts as success; any other code toasts the server's "reason" and
                // finishes the activity, returning the user to the previous screen.
                if (object.getString("code").equals("0")) {
                    // Clearing before addAll makes each response replace the shown results instead
                    // of appending to them.
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getString("res"), ChancesearchKinds.class));
                    adpter.notifyDataSetChanged();
                } else {
                    showShortToast(object.getString("reason"));
                    finish();
                }
            }
        });
    }
}

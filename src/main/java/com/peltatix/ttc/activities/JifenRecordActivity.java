/*
 * Shows RecordKinds entries fetched from the server for the logged-in user. onCreate sets the
 * layout and calls initView, which reads the stored token, binds the ListView to an adapter over
 * datalist and requests page 1. loaddata posts the token, page number and a fixed r_type of 2 to
 * Url.RECORDER. A response with code "0" refills datalist in place and notifies the adapter; any
 * other code shows the server's reason as a toast.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.RecordKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.JifenrecordAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 积分明细界面
 */
public class JifenRecordActivity extends BaseActivity {

    private SharedPreferences sp;
    private ProgressBar progressBar;
    private ListView listView;
    private JifenrecordAdpter adpter;
    private List<RecordKinds> datalist;
    private TextView nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jifen_record);

        initView();
    }

    private void initView() {
        // The token is read from the Constant.LOGIN preferences; if none is stored, an empty
        // string is sent.
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        nothing = (TextView) findViewById(R.id.nothing);
        listView = (ListView) findViewById(R.id.listview);

        datalist = new ArrayList<RecordKinds>();
        // The adapter is given datalist itself, and onSuccess refills that same list before
        // calling notifyDataSetChanged.
        adpter = new JifenrecordAdpter(mContext, datalist);
        listView.setAdapter(adpter);
        loaddata(1);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows the progress bar and hides the list until a response arrives; both callbacks hide the
     * progress bar again.
     */
    private void loaddata(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        params.put("pageNO", pageNo);
        params.put("r_type", 2);
        Post(Url.RECORDER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("加载数据失败");
                // The list stays hidden after a failure, so the screen shows neither records nor
                // the empty message.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // Any code other than "0" leaves the previous contents of datalist untouched.
                if (object.getString("code").equals("0")) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getString("res"), RecordKinds.class));
                    adpter.notifyDataSetChanged();
                    // An empty res array swaps the list for the nothing text, so a page with zero
                    // records shows only that message.
                    if (datalist.size() == 0) {
                        nothing.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showShortToast(object.getString("reason"));
                }
            }
        });

    }

}

/*
 * Runs a circle search for the term passed in the "text" extra and lists the results. initView
 * wires the views and an empty list shared with the adapter, then loadPage posts the term with the
 * saved login token. On reply the screen either fills that list or shows the server's reason and
 * closes. A progress bar replaces the list while the request is in flight.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.CircleKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.CirclesearchResultAdpter;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CirclesearchresultActivity extends BaseActivity {

    private String text="";
    private CirclesearchResultAdpter adpter;
    private List<CircleKinds> datalist;
    private SharedPreferences sp;
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlesearchresult);
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The term comes from the bundle built by the search screen under the "text" key.
        text=getIntent().getStringExtra("text");
        Log.e("CirclesearchresultActivity",text);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);
        // Login preferences supply the token sent with each request; an empty string is sent if
        // none is stored.
        sp=mContext.getSharedPreferences(Constant.LOGIN,MODE_PRIVATE);
        listView=(ListView)findViewById(R.id.listview);
        datalist=new ArrayList<>();
        adpter=new CirclesearchResultAdpter(mContext,datalist);
        listView.setAdapter(adpter);
        loadPage();
    }

    /**
     * Hides the list behind the progress bar until one of the two callbacks restores it.
     */
    private void loadPage()
    {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        RequestParams requestParams=new RequestParams();
        requestParams.put("token",sp.getString("token",""));
        requestParams.put("name", text);
        Post(Url.CIRCLE_SEARCH, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("搜索失败");
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Log.e("CirclesearchresultActivity",responseString);
                JSONObject object= JSON.parseObject(responseString);
                // A "code" of "0" marks success; the parsed "res" array replaces the current
                // results instead of being appended.
                if (object.getString("code").equals("0")){
                    datalist.clear();
                    datalist.addAll(JSON.parseArray(object.getString("res"),CircleKinds.class));
                    adpter.notifyDataSetChanged();
                }else
                {
                    // Any other code shows the server's "reason" text as a toast and closes this
                    // screen.
                    showShortToast(object.getString("reason"));
                    finish();
                }
            }
        });

    }
}

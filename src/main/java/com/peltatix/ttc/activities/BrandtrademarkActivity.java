/*
 * Shows a list of brands fetched from the server by page number. initView binds the adapter to
 * datalist and calls loadData(1), so only the first page is requested. A response with code "0"
 * appends the "res" array to datalist and notifies the adapter. The finish button closes the
 * screen.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.BrandKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.BrandtrademarkAdpter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BrandtrademarkActivity extends BaseActivity {

    private ProgressBar progressBar;
    private LinearLayout content;

    private ListView listView;
    /**
     * Rows are appended and never cleared, so each loaded page adds to what is already shown.
     */
    private List<BrandKinds> datalist;
    private BrandtrademarkAdpter adpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandtrademark);
        initView();
    }

    private void initView(){
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        datalist = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        adpter = new BrandtrademarkAdpter(mContext, datalist);
        listView.setAdapter(adpter);
        loadData(1);
    }

    /**
     * The page number is sent as the "pageNO" form parameter, and the progress bar covers the
     * content until a successful response arrives.
     */
    private void loadData(int pageNO){
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("pageNO", pageNO);
        Post(Url.BRAND_RANK, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                // Codes other than "0" still reveal the content but add no rows.
                if (object.getString("code").equals("0")){
                    datalist.addAll(JSON.parseArray(object.getString("res"), BrandKinds.class));
                    adpter.notifyDataSetChanged();
                }
            }
        });
    }

}

/*
 * Lists further records tied to an order for a customer phone. The o_id and phone extras are
 * posted to Url.OTHER_MSG, and each entry of the returned res array becomes an OtermsgKinds shown
 * through the adapter. datalist is the adapter's backing list, so it is cleared and refilled in
 * place and the adapter is notified, rather than the list being replaced.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.OtermsgKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.OthermsgAdpter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OtherMsgActivity extends BaseActivity {
    /**
     * Both fields start empty but are overwritten in initViwe by getStringExtra, which returns
     * null when an extra is absent.
     */
    private String o_id = "";
    private String phoneNum = "";
    private ListView listView;
    private TextView title;
    /**
     * Same list instance the adapter was built with, so loadPage changes its contents rather than
     * reassigning it.
     */
    private List<OtermsgKinds> datalist;
    private OthermsgAdpter adpter;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_msg);
        initViwe();

    }
    private void initViwe() {
        o_id = getIntent().getStringExtra("o_id");
        phoneNum = getIntent().getStringExtra("phone");
        listView = (ListView)findViewById(R.id.listview);
        title = (TextView)findViewById(R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        datalist = new ArrayList<OtermsgKinds>();
        adpter = new OthermsgAdpter(mContext,datalist);
        listView.setAdapter(adpter);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        loadPage();
    }
    private void loadPage(){
        // The list is hidden while loading and shown again on both failure and success.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("customer_phone",phoneNum);
        params.put("o_id",o_id);
        Post(Url.OTHER_MSG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(s);
                // A code other than "0" leaves the list empty and shows no message.
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    datalist.clear();
                    // An empty res array closes the screen after a toast instead of showing an
                    // empty list.
                    if(array.size() == 0){
                        showShortToast("暂没有其他线索哦");
                        finish();
                    }else {
                        for(int l =0;l<array.size();l++){
                            JSONObject object1 = array.getJSONObject(l);
                            OtermsgKinds kinds = new OtermsgKinds();
                            kinds.setBrand(object1.getString("brand"));
                            kinds.setCompany(object1.getString("company"));
                            kinds.setName(object1.getString("name"));
                            // s_date and o_status come from a nested state object in each entry,
                            // which must be present for the entry to be read.
                            kinds.setS_date(object1.getJSONObject("state").getString("s_date"));
                            kinds.setO_status(object1.getJSONObject("state").getString("o_status"));
                            datalist.add(kinds);
                        }
                        // The title carries the entry count, so three records show 3 in the
                        // parentheses.
                        title.setText("其他线索（"+datalist.size()+"）");
                        adpter.notifyDataSetChanged();
                    }
                }
            }
        });

    }



}

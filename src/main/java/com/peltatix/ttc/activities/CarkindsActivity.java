/*
 * Lists car brands sorted by initial letter, with a side letter bar for jumping, and opens a
 * brand's link in WebActivity when it is tapped. loadData posts to Url.FIND_PRICE and, on code
 * "0", turns each "res" item into a CarKinds. filledData converts those into SortModel entries
 * whose sort letter is the server's b_initial, and setting sorts them with PinyinComparator and
 * attaches a new SortAdapter. The side bar listener and the row clicks both read from that
 * adapter, so they rely on setting having run. The bar title comes from the "title" intent extra.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.CarKinds;
import com.peltatix.ttc.Kinds.SortModel;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.SortAdapter;
import com.peltatix.ttc.widgets.CharacterParser;
import com.peltatix.ttc.widgets.PinyinComparator;
import com.peltatix.ttc.widgets.SideBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * 汽车品牌列表页面
 * SortAdpter适配器需要按照A-Z排序，
 * 所以这里把返回结果数据放入到新建数据中并进行相关操作
 */
public class CarkindsActivity extends BaseActivity {

    /**
     * dialog is the TextView handed to the side bar through setTextView.
     */
    private TextView bar_title, dialog;
    private String title = "";
    private ListView sortListView;
    private FrameLayout content;
    private ProgressBar progressBar;
    private SortAdapter adapter;
    private List<CarKinds> datalist;
    private PinyinComparator pinyinComparator;
    private List<SortModel> SourceDateList;
    private SideBar sideBar;
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carkinds);
        initView();
    }

    private void initView(){

        bar_title = (TextView) findViewById(R.id.bar_title);
        // This is null when the intent carries no "title" extra.
        title = getIntent().getStringExtra("title");
        content = (FrameLayout) findViewById(R.id.content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        bar_title.setText(title);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        datalist = new ArrayList<>();
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                Bundle bundle = new Bundle();
                // adapter.getItem reads from the sorted list, so position follows the displayed
                // order rather than datalist's order.
                bundle.putString("url", ((SortModel) adapter.getItem(position)).getUrl());
                bundle.putString("title", ((SortModel) adapter.getItem(position)).getName());
                moveToNextPage(WebActivity.class, bundle);
                // The brand list closes once the web page opens, so going back skips past it.
                finish();
            }
        });

        // This empty list is replaced wholesale by the result of filledData after a successful
        // load.
        SourceDateList = new ArrayList<>();
        SourceDateList.clear();
        loadData();
    }


    private void setting(){
        //根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        // A new adapter is built and attached on every successful load instead of the old one
        // being updated.
        adapter = new SortAdapter(this, SourceDateList, -1);
        sortListView.setAdapter(adapter);
    }


    private void loadData(){
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        Post(Url.FIND_PRICE, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                Log.e("CarkindsActivity", responseString);
                JSONObject object = JSON.parseObject(responseString);
                // Any other code hides the progress bar and leaves the list empty.
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    datalist.clear();
                    // Each item's b_id, b_name, b_initial and href are copied into the CarKinds
                    // id, name, initial and link.
                    for (int i=0; i<array.size(); i++){
                        JSONObject object1 = array.getJSONObject(i);
                        CarKinds carKinds = new CarKinds();
                        carKinds.setB_id(object1.getString("b_id"));
                        carKinds.setB_name(object1.getString("b_name"));
                        carKinds.setInitial(object1.getString("b_initial"));
                        carKinds.setHref(object1.getString("href"));
                        datalist.add(carKinds);
                    }
                    SourceDateList = filledData(datalist);
                    setting();
                }
            }
        });
    }


    /**
     * Produces one SortModel per CarKinds in the same order, so sorting is left to setting.
     */
    private List<SortModel> filledData(List<CarKinds> date) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getB_name());
            sortModel.setId(date.get(i).getB_id());
            sortModel.setUrl(date.get(i).getHref());
            /**
             * 首字母根据b_initial来
             */
            sortModel.setSortLetters(date.get(i).getInitial());
            Log.e("zimu", date.get(i).getInitial());
            mSortList.add(sortModel);
        }
        return mSortList;
    }


    /**
     * 根据关键字过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // A null or empty filter shows the whole SourceDateList. Otherwise a brand is kept when
        // its name contains the text or its spelling from characterParser starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            // In this case the SourceDateList object itself is sorted and handed to the adapter,
            // not a copy.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter receives the list only after it has been filtered and re-sorted.
        adapter.updateListView(filterDateList);
    }


}

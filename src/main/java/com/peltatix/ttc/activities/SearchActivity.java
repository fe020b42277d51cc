/*
 * Offers a search box and four shortcut buttons. Each leads to SearchResultActivity with a bundle
 * holding a state label, a search text and the caller's temp value. A shortcut sends a fixed state
 * with an empty search, while typed text sends an empty state with that text.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.view.View;

import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.SearchView;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchViewListener {
    private SearchView searchView;
    /**
     * Passed in by the caller, defaulting to 0. A value of 1 picks the first hint, and the value
     * is forwarded unchanged to every result screen.
     */
    private int temp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();
    }

    private void initView() {
        temp = getIntent().getIntExtra("temp", 0);
        searchView = (SearchView) findViewById(R.id.searchview);
        findViewById(R.id.search_cancel).setOnClickListener(this);
        findViewById(R.id.submit_finish).setOnClickListener(this);
        findViewById(R.id.customer_agree).setOnClickListener(this);
        findViewById(R.id.customer_agree_car).setOnClickListener(this);
        findViewById(R.id.customer_knockdown).setOnClickListener(this);
        searchView.setSearchViewListener(this);
        if (temp == 1) {
            searchView.setHint("获得机会搜索");
        } else {
            searchView.setHint("历史推荐机会搜索");
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click; the cancel branch ignores it and just closes.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
            case R.id.submit_finish:
                // Each shortcut differs only in its state label; the empty search tells the result
                // screen to filter by state alone.
                bundle.putString("state", "提交完成");
                bundle.putString("search", "");
                bundle.putInt("temp", temp);
                moveToNextPage(SearchResultActivity.class, bundle);
                break;
            case R.id.customer_agree_car:
                bundle.putString("state", "好友订车");
                bundle.putString("search", "");
                bundle.putInt("temp", temp);
                moveToNextPage(SearchResultActivity.class, bundle);
                break;
            case R.id.customer_knockdown:
                bundle.putString("state", "好友成交");
                bundle.putString("search", "");
                bundle.putInt("temp", temp);
                moveToNextPage(SearchResultActivity.class, bundle);
                break;
            case R.id.customer_agree:
                bundle.putString("state", "好友同意");
                bundle.putString("search", "");
                bundle.putInt("temp", temp);
                moveToNextPage(SearchResultActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onSearch(String text) {
        // Empty text is rejected with a toast. Non-empty text is sent with an empty state, the
        // reverse of the shortcut buttons.
        if (text.isEmpty()) {
            showShortToast("搜索内容不能为空");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("state", "");
            bundle.putString("search", text);
            bundle.putInt("temp", temp);
            moveToNextPage(SearchResultActivity.class, bundle);
        }
    }
}

/*
 * Shows the current period's promotion: loadPage posts to the advertise endpoint, fills a title, a
 * start-end time range and a header image, then loads the returned href into an embedded WebView.
 * Two inner clients keep link clicks inside that WebView and drive a thin progress bar while pages
 * load. A separate button opens TuijianChanceActivity with temp "0".
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.bumptech.glide.Glide;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 当期聚合
 */
public class CurrentActivity extends BaseActivity {
    private WebView webView;
    private TextView title, time;
    private ProgressBar web_bar;
    private LinearLayout content;
    private RelativeLayout progressbar;
    private ImageView headpicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current);
        initView();
    }

    private void initView() {
        progressbar = (RelativeLayout) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        title = (TextView) findViewById(R.id.ac_title);
        headpicture = (ImageView) findViewById(R.id.dangqijijie);
        web_bar = (ProgressBar) findViewById(R.id.web_progressbar);

        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //启用JS
        webSettings.setJavaScriptEnabled(true);
        //不允许访问文件数据
        webSettings.setAllowFileAccess(false);
        //是否显示缩放按钮。当前设置为显示
        webSettings.setDisplayZoomControls(true);
        // Both clients are attached before loadPage runs, so they already handle the loadUrl its
        // reply triggers.
        webView.setWebViewClient(new webViewClient());
        webView.setWebChromeClient(new MyWebChromClint());
        loadPage();
        //去推荐页面
        findViewById(R.id.totuijian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("temp","0");
                moveToNextPage(TuijianChanceActivity.class, bundle);
            }
        });
    }

    /**
     * 获取网页
     */
    private void loadPage() {
        // Hide the content and show the spinner until the request returns; both callbacks swap
        // them back.
        content.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        Post(Url.ADVERTISE, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                content.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                showShortToast("请求失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                content.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                JSONObject jsonObject = JSON.parseObject(s);
                // A null parse result or a code other than "0" leaves the content visible but
                // unfilled. The time text joins start_time and end_time with a dash, so a start of
                // "A" and an end of "B" show as "A-B".
                if (jsonObject != null && "0".equals(jsonObject.getString("code"))) {
                    title.setText(jsonObject.getJSONObject("res").getString("title"));
                    time.setText(jsonObject.getJSONObject("res").getString("start_time") + "-" + jsonObject.getJSONObject("res").getString("end_time"));
                    // n_img is appended to IMG_HOST to form the image address; centerCrop fills
                    // the image view.
                    Glide.with(mContext).load(Url.IMG_HOST + jsonObject.getJSONObject("res").getString("n_img")).centerCrop().into(headpicture);
                    webView.loadUrl(jsonObject.getJSONObject("res").getString("href"));
                }
            }
        });
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps each clicked link inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // web_bar stays visible from page start until onPageFinished hides it.
            web_bar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            web_bar.setVisibility(View.GONE);
        }
    }

    private class MyWebChromClint extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is passed straight to the bar.
            web_bar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}

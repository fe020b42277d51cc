/*
 * Fetches the user agreement from the server and shows the raw response text in a text view, with
 * a back button that closes the screen.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltatix.ttc.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class RegulationActivity extends BaseActivity {
    private TextView user_agreement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulation);
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView(){
        user_agreement=(TextView)findViewById(R.id.user_agre);
        loadData();
    }
    private void loadData(){
        // Sends no parameters, and the response body is placed in the view as-is without JSON
        // parsing.
        Post(Url.USER_AGREEMENT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only a toast appears, and the agreement view keeps its layout text.
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                user_agreement.setText(responseString);
            }
        });
    }
}

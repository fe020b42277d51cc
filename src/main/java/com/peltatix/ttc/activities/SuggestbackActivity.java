/*
 * Feedback form: the user types a suggestion plus optional QQ and other contact details, and sends
 * them to the server. Tapping the `nextway` button requires a non-empty suggestion, then
 * `feedBack` posts the token, both contact fields and the text while a blocking progress dialog is
 * shown. With code 0 the server's `reason` is shown and the screen closes. Otherwise the reason is
 * shown and the form stays filled in, so it can be sent again.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 意见反馈
 */

public class SuggestbackActivity extends BaseActivity implements View.OnClickListener {



    private SharedPreferences sp;

    /**
     * Suggestion text, QQ contact and other contact; only the first must be non-empty.
     */
    private EditText coutent,qq_chat,other_chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestback);
        initView();
    }

    private void initView(){
        // The login preferences supply the token sent with the feedback.
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);

        findViewById(R.id.nextway).setOnClickListener(this);
        coutent = (EditText) findViewById(R.id.countent);
        qq_chat = (EditText) findViewById(R.id.qq);
        other_chat = (EditText) findViewById(R.id.other);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                // Only the suggestion is checked; the two contact fields are sent as typed, even
                // when empty.
                if (coutent.getText().toString().isEmpty()){
                    showShortToast("请填写你的建议！");
                }else{
                    feedBack();
                }

                break;
        }
    }

    private void feedBack(){
        final ProgressDialog dialog = new ProgressDialog(SuggestbackActivity.this);
        dialog.setMessage("正在提交...");
        // Neither Back nor an outside tap closes the dialog, so the form can't be sent again while
        // a request is running; each callback dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("token",sp.getString("token",""));
        params.put("qq",qq_chat.getText().toString());
        params.put("other_code",other_chat.getText().toString());
        params.put("content",coutent.getText().toString());
        Post(Url.FEEDBACKE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // Both branches dismiss the dialog and show the server's `reason`; only code 0
                // also closes the screen.
                if (object.getString("code").equals("0")){
                    dialog.dismiss();
                    showShortToast(object.getString("reason"));
                    finish();
                }else {
                    dialog.dismiss();
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }
}

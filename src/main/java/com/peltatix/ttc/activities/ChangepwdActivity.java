/*
 * Changes the logged-in user's password. The form is checked locally, then the old and new values
 * are posted with the stored login token, and the screen closes only on a successful reply.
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

public class ChangepwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText old_psw, new_psw;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);

        initView();
    }

    private void initView() {
        // Holds the login token, which is read when the form is submitted.
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.nextway).setOnClickListener(this);
        old_psw = (EditText) findViewById(R.id.old_psw);
        new_psw = (EditText) findViewById(R.id.new_psw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                // Both fields must be non-empty before any length check.
                if (old_psw.getText().toString().isEmpty()||new_psw.getText().toString().isEmpty()){
                    showShortToast("请填写密码！");
                }else {
                    // Only the new password's length is tested: 5 or 21 characters are rejected,
                    // and 6 to 20 go on to updataPw.
                    if (new_psw.getText().toString().length()<6||new_psw.getText().toString().length()>20){
                        showShortToast("密码必须为6-20位字母或数字");
                    }else {
                        updataPw();
                    }
                }

                break;
        }
    }

    private void updataPw() {
        // This blocking dialog stays up until a response branch dismisses it; every branch does.
        final ProgressDialog dialog = new ProgressDialog(ChangepwdActivity.this);
        dialog.setMessage("正在修改...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        // An empty token is sent when none is stored.
        params.put("token", sp.getString("token", ""));
        params.put("old_pwd", old_psw.getText().toString());
        params.put("new_pwd", new_psw.getText().toString());
        Post(Url.UPDATA_PSW, params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("请求失败！");
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                JSONObject object = JSON.parseObject(responseString);
                // Code "0" shows the server's reason and closes the screen; other codes show that
                // reason and keep the form open for another try.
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

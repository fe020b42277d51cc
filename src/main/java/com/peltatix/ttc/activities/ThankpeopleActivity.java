/*
 * Lets the user thank someone for order `o_id` by giving cash and/or points from their own
 * balances. `loadPage` fetches the current balance and points, shows them, and keeps them as
 * strings in `nowMoney` and `nowJifen`; these values gate both submit buttons. The `btmtwo` button
 * parses the typed amounts, treats an empty field as zero and rejects amounts above the balances.
 * The `allthis` button sends both full balances. `addData` posts the order id, token, amounts and
 * message, and closes the screen when the server returns code 0.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 感谢先生（送客成交）
 */

public class ThankpeopleActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences sp;
    /**
     * Replaced in `initView` by the intent's `o_id` extra, which is null if the starting intent
     * did not supply it.
     */
    private String o_id = "";
    private EditText tk_money,tk_jifen,tk_liuyan;
    private ProgressBar progressBar;
    private LinearLayout content;
    private Button tijiao;
    private TextView howmoney,jifen;
    private String mMoney = "",mJife = "";
    private TextView all_these;
    /**
     * The "0" defaults keep `Double.parseDouble` working before the balances load or after a
     * failed load; in that state both submit buttons show the "no points or cash yet" toast.
     */
    private String nowMoney = "0",nowJifen = "0";
    /**
     * 0 while the first load is pending, so the spinner hides the form; `addData` sets it to 1 on
     * success, just before `finish()`.
     */
    private int temp = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankpeople);
        initView();
    }

    private void initView(){
        o_id = getIntent().getStringExtra("o_id");
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        content = (LinearLayout) findViewById(R.id.content);
        tijiao = (Button) findViewById(R.id.btmtwo);
        tijiao.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tk_money = (EditText) findViewById(R.id.thankmoney);
        tk_jifen = (EditText) findViewById(R.id.thankjifen);
        tk_liuyan = (EditText) findViewById(R.id.thankliuyan);
        howmoney = (TextView) findViewById(R.id.howmoney);
        jifen = (TextView) findViewById(R.id.jifen);
        all_these = (TextView) findViewById(R.id.allthis);
        all_these.setOnClickListener(this);
        loadPage();
    }

    private void loadPage(){
        // On a first load, the content and submit button are hidden behind the progress bar until
        // a callback restores them.
        if (temp == 0){
            progressBar.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            tijiao.setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.put("token",sp.getString("token",""));
        Post(Url.LOAD_THANKE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure path restores the views whatever `temp` holds, so the form stays
                // usable and the balances stay at their previous values.
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                tijiao.setVisibility(View.VISIBLE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (temp == 0){
                    progressBar.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    tijiao.setVisibility(View.VISIBLE);
                }
                Log.e("ThankpeopleActivity",responseString);
                JSONObject object = JSON.parseObject(responseString);
                // The labels and stored balances change only when the code is 0 and both values
                // are present; otherwise they keep their earlier strings.
                if (object.getString("code").equals("0") && object.getString("balance") != null && object.getString("integral") != null){
                    howmoney.setText(object.getString("balance"));
                    jifen.setText(object.getString("integral"));
                    nowMoney = object.getString("balance");
                    nowJifen = object.getString("integral");

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help:
                shouHelp();
                break;
            case R.id.actionbar_finish:
                finish();
                break;
                case R.id.btmtwo:
                    // At least one balance must be positive. For example, points "0" with balance
                    // "12.5" passes, while "0" and "0" shows the "earn some first" toast.
                    if (Double.parseDouble(nowJifen) > 0 || Double.parseDouble(nowMoney) >0){
                        if (tk_money.getText().toString().isEmpty() && tk_jifen.getText().toString().isEmpty()){
                            showShortToast("请填写感谢的金额或积分！");
                        }else try {
                            // an empty field counts as zero
                            if (tk_jifen.getText().toString().isEmpty()){
                                jf = 0;
                            }else {
                                jf = Double.parseDouble(tk_jifen.getText().toString());
                            }
                            if (tk_money.getText().toString().isEmpty()){
                                money = 0;
                            }else {
                                money = Double.parseDouble(tk_money.getText().toString());
                            }
                            // Each amount is checked against its own balance. Example: with points
                            // "100" and balance "20", typing 50 points and 30 cash fails because
                            // 30 > 20, while 50 points and 20 cash passes.
                            if (jf > Double.parseDouble(nowJifen) || money > Double.parseDouble(nowMoney)){
                                showShortToast("感谢积分或金额不能大于现有额度");
                            }else {
                                // The raw field text is sent, not the parsed doubles, so an empty
                                // field goes to the server as an empty string.
                                addData(tk_jifen.getText().toString(),tk_money.getText().toString());
                            }
                        } catch (NumberFormatException e) {
                            // Text that `Double.parseDouble` rejects, such as "abc" in either
                            // field, ends here and nothing is sent.
                            showShortToast("请填写正确的金额或积分！");
                        }

                    }else {
                        showShortToast("您还没有积分跟现金哦，快去挣去吧");
                    }

                break;
            case R.id.allthis:
                // Sends the balances exactly as the server returned them, points first to match
                // the parameter order of `addData`.
                if (Double.parseDouble(nowJifen) > 0 || Double.parseDouble(nowMoney) >0){
                    addData(nowJifen,nowMoney);
                }else {
                    showShortToast("您还没有积分跟现金哦，快去挣去吧");
                }
                break;
        }
    }

    /**
     * `jifen` goes out as `gratitude_integral` and `money` as `gratitude_balance`, together with
     * the order id, token and message text.
     */
    private void addData(String jifen,String money){
            final ProgressDialog dialog = new ProgressDialog(ThankpeopleActivity.this);
            dialog.setMessage("正在提交数据...");
            // The dialog can't be cancelled, so no second submit can start until a callback
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("o_id",o_id);
            params.put("token",sp.getString("token",""));
            params.put("gratitude_integral",jifen);
            params.put("gratitude_balance",money);
            params.put("thanking",tk_liuyan.getText().toString());
            Post(Url.THANK, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dialog.dismiss();
                    showShortToast("提交失败！");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    dialog.dismiss();
                    JSONObject object = JSON.parseObject(responseString);
                    // Only code 0 closes the screen; any other code shows the reason and keeps the
                    // typed values so they can be corrected.
                    if (object.getString("code").equals("0")){
                        showShortToast(object.getString("reason"));
                        temp = 1;
                        finish();
                    }else {
                        showShortToast(object.getString("reason"));
                    }
                }
            });
    }

    /**
     * Shows the help layout in a centred dialog with the `selectPushKind` style. Back can close it
     * but an outside tap can't, and its cancel button dismisses it.
     */
    private void shouHelp(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.help_dialog, null);
        WindowManager m = getContext().getWindowManager();
        m.getDefaultDisplay().getHeight();
        final Dialog dialog = new Dialog(ThankpeopleActivity.this, R.style.selectPushKind);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * These hold the parsed amounts; `onClick` writes them and then immediately compares them with
     * the balances.
     */
    private double jf= 0,money = 0;
}

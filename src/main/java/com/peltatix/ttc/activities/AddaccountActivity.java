/*
 * Collects a payout account of one of two kinds and submits it. accountType selects which form is
 * visible and validated; the two toggle controls swap the forms. Both holder names are prefilled
 * from "name" in the LOGIN preferences, and the same preferences supply "token" when the form is
 * submitted. On save, the current form's fields are checked and then posted to ADD_ACCOUNT as type
 * 1 or type 2. The reply code decides whether the screen closes, the user is sent back to login,
 * or the server's reason is shown.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddaccountActivity extends BaseActivity implements View.OnClickListener{

    private TextView bank_holder_name,zfpay_holder_naem;//银行卡持有人姓名(银行+账号)(支付持有人姓名)
    private EditText bank_name,bank_num,bank_where,zfpay_num;//银行卡名称，银行卡账号,银行卡开户行
    /**
     * 0 means the bank-card form, sent as type 1; 1 means the other form, sent as type 2. Save
     * does nothing for any other value.
     */
    private  int accountType = 0;
    private LinearLayout show_zhifupay,show_bank;
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addaccount);
        initView();
    }
    private void initView(){
        accountType = 0;
        // The same preference file feeds the prefilled holder names and the submit token.
        sp = mContext.getSharedPreferences(Constant.LOGIN,MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.show_zhifubao).setOnClickListener(this);
        findViewById(R.id.show_bank).setOnClickListener(this);
        findViewById(R.id.save_data).setOnClickListener(this);
        bank_holder_name = (TextView) findViewById(R.id.bank_holder_name);
        bank_name = (EditText) findViewById(R.id.bank_name);
        bank_num = (EditText) findViewById(R.id.bank_num);
        bank_where = (EditText) findViewById(R.id.bank_where);
        zfpay_holder_naem = (TextView) findViewById(R.id.zfpay_holder_name);
        zfpay_num = (EditText) findViewById(R.id.zfpay_num);

        show_zhifupay = (LinearLayout) findViewById(R.id.zhifupay);
        show_bank = (LinearLayout) findViewById(R.id.yinhangka);

        // This initial visibility matches accountType 0.
        show_bank.setVisibility(View.VISIBLE);
        show_zhifupay.setVisibility(View.GONE);

        // A missing "name" yields "", which then fails save validation for either type, because
        // both forms require the holder name.
        bank_holder_name.setText(sp.getString("name",""));
        zfpay_holder_naem.setText(sp.getString("name",""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_finish :
                finish();
                break;
            case R.id.show_bank:
                // Despite its id, show_bank switches to type 1: it hides the bank-card layout and
                // shows the other form. show_zhifubao switches back to type 0.
                accountType = 1;
                show_bank.setVisibility(View.GONE);
                show_zhifupay.setVisibility(View.VISIBLE);
                break;
            case R.id.show_zhifubao:
                accountType=0;
                show_bank.setVisibility(View.VISIBLE);
                show_zhifupay.setVisibility(View.GONE);
                break;
            case R.id.save_data:
                if(accountType == 0){
                    if(bank_holder_name.getText().toString().isEmpty() || bank_name.getText().toString().isEmpty()
                            || bank_num.getText().toString().isEmpty() || bank_where.getText().toString().isEmpty()){
                        showShortToast("请把上述信息填写完整！");
                    }else if(bank_num.getText().toString().length()>26){
                        showShortToast("请输入有效的银行卡号！");
                    }else {
                        addBankcard();
                    }
                }else if(accountType ==1){
                    if(zfpay_num.getText().toString().isEmpty() || zfpay_holder_naem.getText().toString().isEmpty()){
                        showShortToast("请把上述信息填写完整！");
                    }else {
                        addBankcard();
                    }
                }

                break;
        }
    }

    //添加银行卡，支付宝账号
    private void addBankcard(){
        // A non-cancelable dialog blocks a second submit until the reply arrives.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在提交数据...");
        dialog.show();
        RequestParams params = new RequestParams();
        // Type 0 sends bank name and opening branch as well; type 1 sends only the number and
        // holder. A missing token is sent as "".
        if(accountType==0){
            params.put("token",sp.getString("token",""));
            params.put("card_number",bank_num.getText().toString());
            params.put("type",1);
            params.put("bank_name",bank_name.getText().toString());
            params.put("open_account",bank_where.getText().toString());
            params.put("cardholder",bank_holder_name.getText().toString());
        }else if(accountType == 1){
            params.put("token",sp.getString("token",""));
            params.put("card_number",zfpay_num.getText().toString());
            params.put("type",2);
            params.put("cardholder",zfpay_holder_naem.getText().toString());
        }
        Post(Url.ADD_ACCOUNT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提交失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JSON.parseObject(s);
                // On success the server's "reason" is toasted and the screen closes.
                if(object.getString("code").equals("0")){
                    showShortToast(object.getString("reason"));
                    finish();
                }else if(object.getString("code").equals("1000")){
                    showShortToast("你的账号已在其他地方登录！");
                    moveToNextPage(LoginActivity.class);
                    ActivityUtil.getAppManager().finishAllActivity();
                }else {
                    // Other codes keep the form open, so the user can correct it and submit again.
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                }
            }
        });

    }
}

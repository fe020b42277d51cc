/*
 * Edits one of the user's payment accounts. The "temp" extra selects the bank panel ("0") or the
 * zfpay panel ("1"), and the panel is pre-filled from intent extras. On save, the fields of the
 * active panel are checked and posted to the update endpoint along with the login token and
 * account id, and the screen closes when the server returns code "0".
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
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ReviseMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode chosen by the caller: "0" is bank and "1" is zfpay. Any other value shows neither panel
     * and makes save do nothing. The caller must supply this extra, because it is compared with
     * equals.
     */
    private String temp = "";
    private SharedPreferences sp;
    private LinearLayout show_zhifupay;
    private LinearLayout show_bank;
    private TextView bank_holder_name, zfpay_holder_name;
    private EditText bank_name, zfpay_num, bank_num, bank_where;
    /**
     * Account id taken from the "id" extra and sent as a_id so the server knows which account to
     * update.
     */
    private String a_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_message);
        initView();
    }

    private void initView() {
        temp = getIntent().getStringExtra("temp");
        a_id = getIntent().getStringExtra("id");
        // Login preferences, used only to read the token when submitting; the token is an empty
        // string if none is stored.
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.save_data).setOnClickListener(this);
        show_zhifupay = (LinearLayout) findViewById(R.id.zhifupay);
        show_bank = (LinearLayout) findViewById(R.id.yinhangka);
        bank_holder_name = (TextView) findViewById(R.id.bank_holder_name);
        bank_name = (EditText) findViewById(R.id.bank_name);
        bank_num = (EditText) findViewById(R.id.bank_num);
        bank_where = (EditText) findViewById(R.id.bank_where);
        zfpay_holder_name = (TextView) findViewById(R.id.zfpay_holder_name);
        zfpay_num = (EditText) findViewById(R.id.zfpay_num);

        // Both panels are hidden first, so an unrecognised mode leaves the form empty.
        show_bank.setVisibility(View.GONE);
        show_zhifupay.setVisibility(View.GONE);
        if (temp.equals("0")) {
            show_bank.setVisibility(View.VISIBLE);
            show_zhifupay.setVisibility(View.GONE);
            bank_holder_name.setText(getIntent().getStringExtra("cardholder"));
            // The same "bank_card" and "cardholder" extras fill the bank fields in mode "0" and
            // the zfpay fields in mode "1".
            bank_num.setText(getIntent().getStringExtra("bank_card"));
            bank_name.setText(getIntent().getStringExtra("bank_name"));
            bank_where.setText(getIntent().getStringExtra("bank_where"));
        } else if (temp.equals("1")) {
            show_bank.setVisibility(View.GONE);
            show_zhifupay.setVisibility(View.VISIBLE);
            zfpay_num.setText(getIntent().getStringExtra("bank_card"));
            zfpay_holder_name.setText(getIntent().getStringExtra("cardholder"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.save_data:
                if (temp.equals("0")) {
                    // All four bank values must be non-empty, including the holder name, which is
                    // a read-only text view filled from the intent.
                    if (bank_holder_name.getText().toString().isEmpty() || bank_name.getText().toString().isEmpty()
                            || bank_where.getText().toString().isEmpty() || bank_num.getText().toString().isEmpty()) {
                        showShortToast("请把上述信息填写完整！");
                    } else {
                        addData();
                    }

                } else if (temp.equals("1")) {
                    if (zfpay_holder_name.getText().toString().isEmpty() || zfpay_num.getText().toString().isEmpty()) {
                        showShortToast("请把上述信息填写完整！");
                    } else {
                        addData();
                    }
                }
                break;
        }
    }

    private void addData() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在提交数据...");
        dialog.show();
        RequestParams params = new RequestParams();
        // Both modes send the number under card_number together with token, a_id and cardholder;
        // only bank mode adds bank_name and open_account.
        if (temp.equals("0")) {
            params.put("token", sp.getString("token", ""));
            params.put("card_number", bank_num.getText().toString());
            params.put("bank_name", bank_name.getText().toString());
            params.put("open_account", bank_where.getText().toString());
            params.put("cardholder", bank_holder_name.getText().toString());
            params.put("a_id", a_id);

        } else if (temp.equals("1")) {
            params.put("token", sp.getString("token", ""));
            params.put("card_number", zfpay_num.getText().toString());
            params.put("a_id", a_id);
            params.put("cardholder", zfpay_holder_name.getText().toString());
        }
        Post(Url.UPDATE_ACCOUNT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提交失败！");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // A code of "0" closes the screen after showing the reason; otherwise the form
                // stays open with its entries intact.
                if (object.getString("code").equals("0")) {
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                    finish();

                } else {
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                }
            }
        });
    }
}

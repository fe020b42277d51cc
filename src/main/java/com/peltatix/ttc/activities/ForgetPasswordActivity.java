/*
 * Runs the password reset screen for the phone number passed in the intent. The screen opens with
 * a 60-second countdown, and only when it ends does the resend-code link appear. Tapping Next
 * checks the SMS code and new password on the device, then posts the phone number, password and
 * code to the reset endpoint. A "0" response code closes the screen. Resending the code posts only
 * the phone number and shows the server's reason text.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Resend-code link; it shares one slot with the countdown layout, so exactly one of the two is
     * visible at a time.
     */
    private TextView getcode;
    private EditText mcode,mpassword;
    private TextView time;
    private RelativeLayout countdown;
    /**
     * Phone number from the "user_name" extra, sent as user_phone by both requests; it is null if
     * the caller left the extra out.
     */
    private String username;

    /**
     * Runs 60 seconds with one tick per second; onTick shows whole seconds left by integer
     * division (e.g. 42500 ms shows "42s"), and onFinish swaps the countdown for the resend link.
     */
    CountDownTimer timer = new CountDownTimer(1000*60,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time.setText((millisUntilFinished/1000)+"s");
        }

        @Override
        public void onFinish() {
            countdown.setVisibility(View.GONE);
            getcode.setVisibility(View.VISIBLE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    /**
     * Looks up the views and starts the timer straight away, so the resend link stays hidden for
     * the first 60 seconds after the screen opens.
     */
    private void initView() {
        username = getIntent().getStringExtra("user_name");
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.nextway).setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
        mcode = (EditText) findViewById(R.id.mcode);
        mpassword = (EditText) findViewById(R.id.mpassword);
        getcode = (TextView) findViewById(R.id.getcode_agin);
        countdown = (RelativeLayout) findViewById(R.id.countdown);

        getcode.setOnClickListener(this);

        getcode.setVisibility(View.GONE);
        countdown.setVisibility(View.VISIBLE);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                // Empty fields are checked before the length, and the length must be 6 to 20
                // inclusive (e.g. 5 or 21 characters is rejected). Only the length is tested here,
                // not which characters are used.
                if(mcode.getText().toString().isEmpty() || mpassword.getText().toString().isEmpty()){
                    showShortToast("请把上述信息填写完整！");

                }else if(!(mpassword.getText().toString().length()>=6 && mpassword.getText().toString().length()<=20)){
                    showShortToast("密码必须为6-20位字母或数字");
                }else {
                    loadData();
                }
                break;
            case R.id.getcode_agin:
                loadCode();
                break;
            default:
                break;
            }
    }

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, then posts the reset request;
     * every callback path dismisses the dialog.
     */
    private void loadData() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = new RequestParams();
        params.put("user_phone",username );
        params.put("user_pwd", mpassword.getText().toString());
        params.put("sms_no",  mcode.getText().toString());
        Post(Url.FORGET_PW, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("提交失败！");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // A "code" of "0" means the reset worked, so the server's reason is shown and the
                // screen closes; any other code keeps the screen open so the user can correct the
                // input.
                if(object.getString("code").equals("0")){
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                    finish();

                }else {
                    showShortToast(object.getString("reason"));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests a new SMS code for the same phone number, with no progress dialog; the countdown is
     * not restarted here.
     */
    private void loadCode() {
        RequestParams params = new RequestParams();
        params.put("user_phone",username);
        Post(Url.UPDATA_PW, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("获取失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // Both branches show the server's reason text, so the user sees the same kind of
                // message whatever the code.
                if(object.getString("code").equals("0")){

                    showShortToast(object.getString("reason"));
                }else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }
}

/*
 * Finishes sign-up with an SMS code, using the phone number and password passed in the intent. The
 * 60-second countdown starts first, as on the reset screen. On Next, a chat account is created
 * with the EMClient SDK on a background thread, and the app registration request is sent only if
 * that succeeds or the account already exists. A successful registration saves the token and
 * credentials to the login preferences, opens RegisterActivity with the token, and finishes both
 * the earlier sign-up screen and this one. pd is created in registerHx and dismissed in register's
 * callbacks, so register expects registerHx to have run first.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.widgets.Constant;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 获取手机验证码
 */
public class GetphonecodeActivity extends BaseActivity implements View.OnClickListener{

    private Button netway;
    private EditText mCode,yq_code;
    private ProgressBar progressBar;
    /**
     * Read from the "username" and "password" extras. They are posted as user_phone and user_pwd,
     * and username is also the chat account name.
     */
    private String username="",password="";
    private SharedPreferences sp;
    /**
     * Set from the top-level "token" of a successful register response, then saved and passed to
     * the next screen.
     */
    private String token = "";
    private TextView getagain,time;
    private RelativeLayout countdown;
    /**
     * Progress dialog shared across threads' callbacks: registerHx creates and shows it, and the
     * UI-thread callbacks dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Counts down 60 seconds, showing whole seconds left (e.g. 42500 ms shows "42s"); at the end
     * it swaps the countdown for the get-again link.
     */
    CountDownTimer timer = new CountDownTimer(1000*60,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time.setText((millisUntilFinished/1000)+"s");

        }

        @Override
        public void onFinish() {
            countdown.setVisibility(View.GONE);
            getagain.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getphonecode);
        initView();
    }

    /**
     * Reads the extras and starts the countdown at once, so a new code can be requested only after
     * 60 seconds.
     */
    private void initView() {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        netway = (Button) findViewById(R.id.nextway);
        netway.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mCode = (EditText) findViewById(R.id.m_code);
        yq_code = (EditText) findViewById(R.id.yq_code);
        getagain = (TextView) findViewById(R.id.getagin);
        getagain.setOnClickListener(this);
        time = (TextView) findViewById(R.id.timer);
        countdown = (RelativeLayout) findViewById(R.id.countdown);

        countdown.setVisibility(View.VISIBLE);
        getagain.setVisibility(View.GONE);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.nextway:
                // Only the SMS code is required; the invite code may be left empty and is then
                // sent as "".
                if(mCode.getText().toString().isEmpty()){
                    showShortToast("请填写手机验证码！");
                }else {

                    registerHx();
                }
                break;
            case R.id.getagin:

                getCode();

                break;
        }
    }

    /**
     * Posts phone, password, SMS code and invite code to the register endpoint, and dismisses pd
     * on every path.
     */
    private void register() {
        RequestParams params = new RequestParams();
        params.put("user_phone",username);
        params.put("user_pwd",password);
        params.put("sms_no",mCode.getText().toString());
        params.put("invite_code",yq_code.getText().toString());
        Post(Url.REGISTER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                if(object.getString("code").equals("0")){
                    pd.dismiss();
                    token = object.getString("token");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("token",token);
                    editor.putString("username",username);
                    editor.putString("password",password);
                    // commit() writes synchronously, so the token and credentials are stored
                    // before the next screen starts.
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("token",token);
                    moveToNextPage(RegisterActivity.class,bundle);
                    // Finishes the earlier sign-up screen through the app's activity manager, then
                    // this one, so neither stays behind RegisterActivity.
                    ActivityUtil.getAppManager().finishActivity(RegsterbeforeActivity.class);
                    finish();
                }else {

                    showShortToast(object.getString("reason"));
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * createAccount is a blocking SDK call, so it runs on a new thread, and each result goes back
     * to the UI thread through runOnUiThread before touching views or calling register.
     */
    private void registerHx() {
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // call method in SDK
                    EMClient.getInstance().createAccount(username, "CHAT_ACCOUNT_PASSWORD");
                    runOnUiThread(new Runnable() {
                        public void run() {

                            register();
                        }
                    });
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // pd is dismissed before the error is matched. An existing chat
                            // account still leads to register, which lets an earlier attempt that
                            // got past this step be retried. Every other error only shows a toast,
                            // and the generic case adds the exception message.
                            int errorCode=e.getErrorCode();
                            if(errorCode== EMError.NETWORK_ERROR){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                            }else if(errorCode == EMError.USER_ALREADY_EXIST){
                                register();
                            }else if(errorCode == EMError.USER_AUTHENTICATION_FAILED){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
                            }else if(errorCode == EMError.USER_ILLEGAL_ARGUMENT){
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Restarts the countdown and swaps the link for it before posting the phone number, so the
     * link stays hidden even if the request fails.
     */
    private void getCode() {
        timer.start();
        getagain.setVisibility(View.GONE);
        countdown.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_phone",username );
        Post(Url.GETCODE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // Both branches show the server's reason text, so the outcome is shown the same
                // way for any code.
                if(object.getString("code").equals("0")){

                    showShortToast(object.getString("reason"));
                }else {

                    showShortToast(object.getString("reason"));
                }
            }
        });
    }
}

/*
 * Runs the sign-in screen: a self-advancing image banner sits above a form whose login and
 * register tabs share one phone field and one password field. Which submit control shows depends
 * on three things: the static tab flag, whether the password box has been touched, and how many
 * logins the server has refused. A login posts the phone and password, then branches on the
 * server's code. Code "0" goes on to a chat-server login that saves the profile and opens the main
 * screen, and the other known codes save credentials and open a check screen. The register and
 * forgot-password buttons check the phone number locally before moving on.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.BannerAdapter;
import com.peltatix.ttc.widgets.Constant;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.Header;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Handle to the Constant.LOGIN preferences, where the phone, password, token and profile
     * fields are written after a login response.
     */
    private SharedPreferences sp;
    /**
     * Handle to the Constant.CHAT_IMG preferences, which map a phone number to that user's image
     * value.
     */
    private SharedPreferences sp1;
    /**
     * Handle to the Constant.CITYID preferences, which hold the city_id returned at login.
     */
    private SharedPreferences sp2;
    /**
     * Progress dialog of the current login; toLogin creates it and whichever callback ends that
     * attempt dismisses it, including the chat-server callbacks.
     */
    private ProgressDialog pd;
    /**
     * Set true just before the chat-server login and false when the user cancels the dialog; while
     * false, a chat login error is dropped silently.
     */
    private boolean progressShow;
    /**
     * Trimmed phone and password read from the fields when a submit button is pressed; the network
     * callbacks use these copies rather than the fields.
     */
    private String currentUsername;
    private String currentPassword;
    /**
     * Container shown in place of the single login button once isshowforget reaches 3.
     */
    private RelativeLayout ishowtwoview;
    /**
     * 用户手机号
     */
    private EditText phoneNM;
    /**
     * 密码输入框
     */
    private EditText putPassword;
    /**
     * 登录顺序布局-前
     */
    private TextView loginbefore;
    /**
     * 注册顺序布局前
     */
    private TextView registerbefore;
    /**
     * 登录按钮
     */
    private ImageView loginagin;
    /**
     * 登录提交按钮
     */
    private ImageView login;
    /**
     * 注册按钮
     */
    private ImageView register;
    /**
     * 忘记密码
     */
    private ImageView forgetpassword;

    private CircleIndicator indicator;
    private ViewPager viewPager;
    private List<Integer> imgs;
    private BannerAdapter adapter;
    /**
     * Drives the banner; onDestroy cancels it, since without that it would keep firing after the
     * screen is gone.
     */
    private Timer timer;
    /**
     * 页面底部
     */
    private RelativeLayout btm;
    /**
     * 定义父容器确定banner的高度
     */
    private RelativeLayout container;
    /**
     * 当前选中的标签：1 注册，2 登录
     */
    private static int isshowwho = 2;

    /**
     * Counts logins the server refused, meaning any code other than 0, 1, 2, 3, 6 or 7. It only
     * grows, so after the third refusal the login controls stay switched to ishowtwoview for the
     * life of this screen.
     */
    private int isshowforget = 0;
    /**
     * 滑动
     */
    private ScrollView scrollView;
    /**
     * 背景
     */
    private LinearLayout img_bg;
    /**
     * 密码框是否已被触摸过
     */
    private boolean isshowwhere = false;
    /**
     * 输入法哪种状态
     */
    private int isShowinputmode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        timer = new Timer();
        // First tick after 1 s, then one every 3 s. Ticks run on the timer's own thread, so the
        // page change is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips ticks until an adapter with pages is attached; initView attaches one right
                // after this call, well before the first tick at 1 s.
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps to the first page after the last. With 3 images and current
                            // item 2, 2 + 1 equals the count 3, so item 0 is selected; otherwise
                            // the pager moves one page forward.
                            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1 == viewPager.getAdapter().getCount() ? 0 : viewPager.getCurrentItem() + 1));
                        }
                    });
                }
            }
        }, 1000, 3000);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops further banner ticks before the activity is torn down.
        timer.cancel();
        super.onDestroy();
    }

    private boolean autoLogin = false;


    /**
     * 初始化视图
     */
    private void initView() {
        // TODO 判断输入法什么 弹出状态
        isShowinputmode = 0;
        // isshowwho is static, so it keeps its value from any earlier instance; resetting it to 2
        // makes every new screen open on the login tab.
        isshowwho = 2;
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE);
        sp2 = mContext.getSharedPreferences(Constant.CITYID, MODE_PRIVATE);
        btm = (RelativeLayout) findViewById(R.id.showButtm);
        container = (RelativeLayout) findViewById(R.id.bbbb);
        loginbefore = (TextView) findViewById(R.id.loginbefore);
        loginbefore.setOnClickListener(this);
        registerbefore = (TextView) findViewById(R.id.regseterbefore);
        registerbefore.setOnClickListener(this);
        register = (ImageView) findViewById(R.id.regseter);
        register.setOnClickListener(this);
        login = (ImageView) findViewById(R.id.gologin);
        login.setOnClickListener(this);
        loginagin = (ImageView) findViewById(R.id.loginagin);
        loginagin.setOnClickListener(this);
        forgetpassword = (ImageView) findViewById(R.id.forgetwangji);
        forgetpassword.setOnClickListener(this);
        ishowtwoview = (RelativeLayout) findViewById(R.id.isshowtwo);
        img_bg = (LinearLayout) findViewById(R.id.login_bg);
        // Hides every submit control; none shows until the password box is touched, or a tab is
        // chosen after that touch.
        isShow();
        phoneNM = (EditText) findViewById(R.id.phoneNum);
        // Touching the phone field scrolls the form to the bottom, as touching the password field
        // does.
        phoneNM.setOnTouchListener(listener);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        WindowManager wm = mContext.getWindowManager();
        /**
         * 获取控件的尺寸
         */
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the container with unspecified width and height, so its measured height is what
        // its content asks for, taken before any layout pass has run.
        container.measure(w, h);
        // The banner gets whatever display height the container leaves. For a 1920-pixel display
        // and a container measuring 700, the pager is set to 1220 pixels tall.
        int height = wm.getDefaultDisplay().getHeight() - container.getMeasuredHeight();
        params.height = height;
        viewPager.setLayoutParams(params);
        putPassword = (EditText) findViewById(R.id.putPassword);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        imgs = new ArrayList<>();
        imgs.add(R.mipmap.gundongye1);
        imgs.add(R.mipmap.gundongye2);
        imgs.add(R.mipmap.gundongye3);
        adapter = new BannerAdapter(imgs);
        viewPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it can see the three pages.
        indicator.setViewPager(viewPager);
        changeSrcroll();
        // Each touch shows the one submit control for the current tab: register on tab 1, and on
        // tab 2 either the login button or, after three refusals, ishowtwoview. Returning false
        // lets the EditText still handle the touch and take focus.
        putPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isshowwho == 1) {
                    isShow();
                    register.setVisibility(View.VISIBLE);
                } else if (isshowwho == 2) {
                    isShow();
                    if (isshowforget >= 3) {
                        isShow();
                        ishowtwoview.setVisibility(View.VISIBLE);
                    } else {
                        login.setVisibility(View.VISIBLE);
                    }
                }
                // Remembers the touch so that later tab switches in onClick reveal the submit
                // control at once.
                isshowwhere = true;
                changeSrcroll();
                return false;
            }
        });
        phoneNM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number empties the password box, so a typed password never
                // carries over to a different number.
                putPassword.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            changeSrcroll();
            return false;
        }
    };

    private void changeSrcroll() {
        /**
         * 延迟后滚动到底部
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay lets layout changes, such as the keyboard opening, settle
                // first. Scrolling to the view's own height asks for an offset past the end, which
                // ScrollView clamps to the bottom of its content.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 100);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbefore:
                // Switching to the login tab greys both labels, sets the tab flag and highlights
                // this label. A submit control is revealed only if the password box was already
                // touched.
                putPassword.setHint("请输入登录密码");
                initTextview();
                isshowwho = 2;
                if (isshowwhere) {
                    isShow();
                    if (isshowforget >= 3) {
                        isShow();
                        ishowtwoview.setVisibility(View.VISIBLE);
                    } else {
                        login.setVisibility(View.VISIBLE);
                    }
                }
                img_bg.setBackgroundResource(R.mipmap.img_bg);
                loginbefore.setTextColor(0xff438aca);
                InputMethodManager loginInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard up only when the window's soft input mode equals
                // SOFT_INPUT_STATE_HIDDEN, passing btm as the target view.
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    loginInputManager.showSoftInput(btm, InputMethodManager.SHOW_FORCED);
                    loginInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
            case R.id.regseterbefore:
                // The register tab mirrors the login tab but shows the register button and a
                // different background image.
                putPassword.setHint("请设置登录密码");
                initTextview();
                isshowwho = 1;
                if (isshowwhere) {
                    isShow();
                    register.setVisibility(View.VISIBLE);
                }
                img_bg.setBackgroundResource(R.mipmap.img_bg_r);
                registerbefore.setTextColor(0xff438aca);
                InputMethodManager registerInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    registerInputManager.showSoftInput(btm, InputMethodManager.SHOW_FORCED);
                    registerInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
            case R.id.gologin:
            // Both buttons submit a login with the same checks in order: a non-empty phone, a
            // non-empty password, then the phone pattern. Only a match reaches the network call.
            case R.id.loginagin:
                // Re-applies the three-refusal layout before validating, so the controls stay
                // switched even when validation fails.
                if (isshowforget >= 3) {
                    isShow();
                    ishowtwoview.setVisibility(View.VISIBLE);
                }
                currentUsername = phoneNM.getText().toString().trim();
                currentPassword = putPassword.getText().toString().trim();
                if (TextUtils.isEmpty(currentUsername)) {
                    Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(currentPassword)) {
                    Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (isMobilePhone(currentUsername)) {
                    toLogin();
                } else {
                    showShortToast("请输入正确的手机号码！");
                }
                break;
            case R.id.regseter:
                currentUsername = phoneNM.getText().toString().trim();
                currentPassword = putPassword.getText().toString().trim();
                if (TextUtils.isEmpty(currentUsername)) {
                    Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(currentPassword)) {
                    Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isMobilePhone(currentUsername)) {
                    // Only the length is checked, from 6 to 20 inclusive: a 5-character password
                    // is rejected and a 20-character one is accepted.
                    if (currentPassword.length() >= 6 && currentPassword.length() <= 20) {
                        Bundle bundle = new Bundle();
                        bundle.putString("password", currentPassword);
                        bundle.putString("username", currentUsername);
                        // RegsterbeforeActivity receives the trimmed values under "password" and
                        // "username". This screen is not finished, so going back returns here.
                        moveToNextPage(RegsterbeforeActivity.class, bundle);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                    } else {
                        showShortToast("密码必须为6-20位字母或数字");
                    }
                } else {
                    showShortToast("请输入正确的手机号码!");
                }

                break;
            case R.id.forgetwangji:
                // This path reads the phone text without trimming, unlike login and register, so
                // surrounding spaces make isMobilePhone return false.
                if (phoneNM.getText().toString().isEmpty()) {
                    showShortToast("请输入手机号码！");
                } else {
                    if (isMobilePhone(phoneNM.getText().toString())) {
                        getCode();
                    } else {
                        showShortToast("请输入正确的手机号码");
                    }
                }
                break;
            default:
                break;
        }

    }


    private void toLogin() {
        RequestParams params = new RequestParams();
        params.put("user_phone", currentUsername);
        params.put("user_pwd", currentPassword);
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // Cancelling the dialog only clears progressShow; the request itself goes on, and its
        // later callbacks still run.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
        // Sends user_phone and user_pwd to Url.LOGIN through the base class's Post; the handler
        // decides the next screen from the response.
        Post(Url.LOGIN, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body is parsed as JSON and routed on its code string.
                JSONObject object = JSON.parseObject(responseString);
                Log.e(TAG, "code: " + object.getString("code"));
                // Code "0" is the only branch that leaves the dialog open and continues to the
                // chat-server login.
                if (object.getString("code").equals("0")) {
                    huanxinlogin(object);
                } else if (object.getString("code").equals("2")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", currentUsername);
                    editor.putString("password", currentPassword);
                    editor.putString("token", object.getString("token"));
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "2");
                    moveToNextPage(CheckActivity.class, bundle);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                    finish();
                } else if (object.getString("code").equals("3")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", currentUsername);
                    editor.putString("password", currentPassword);
                    editor.putString("token", object.getString("token"));
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "3");
                    moveToNextPage(CheckActivity.class, bundle);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                    finish();
                } else if (object.getString("code").equals("1")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", currentUsername);
                    editor.putString("password", currentPassword);
                    editor.putString("token", object.getString("token"));
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "3");
                    moveToNextPage(CheckActivity.class, bundle);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                    finish();
                } else if (object.getString("code").equals("6")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", currentUsername);
                    editor.putString("password", currentPassword);
                    editor.putString("token", object.getString("token"));
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "2");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                } else if (object.getString("code").equals("7")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", currentUsername);
                    editor.putString("password", currentPassword);
                    editor.putString("token", object.getString("token"));
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "4");
                    moveToNextPage(CheckActivity.class, bundle);
                    finish();
                } else {
                    // Any other code counts as a refusal. The third one, for example, raises
                    // isshowforget to 3 and swaps the login button for ishowtwoview; the server's
                    // reason text is shown either way.
                    pd.dismiss();
                    isshowforget++;
                    if (isshowforget >= 3) {
                        isShow();
                        ishowtwoview.setVisibility(View.VISIBLE);
                    }
                    showLongToast(object.getString("reason"));
                }
            }
        });
    }


    /**
     * 请求验证码
     */
    private void getCode() {
        // Asks Url.UPDATA_PW for a code for the typed number. Code "0" opens
        // ForgetPasswordActivity with the number under user_name; any other code only shows the
        // server's reason.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("user_phone", phoneNM.getText().toString());
        Post(Url.UPDATA_PW, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求验证码失败！");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject j = JSON.parseObject(responseString);
                if (j.getString("code").equals("0")) {
                    showShortToast(j.getString("reason"));
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", phoneNM.getText().toString());
                    moveToNextPage(ForgetPasswordActivity.class, bundle);
                    dialog.dismiss();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                } else {
                    showShortToast(j.getString("reason"));
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Second stage of login, reached only on server code "0" with pd still showing. It logs in to
     * the chat service under the phone number and, on success, stores the profile from the first
     * response before opening the main screen.
     */
    private void huanxinlogin(final JSONObject object) {
        // Without a network connection the dialog is dismissed here, since no callback will do it.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }
        // 调用sdk登陆方法登陆聊天服务器
        progressShow = true;
        long timeStart = System.currentTimeMillis();
        Log.d(TAG, "EMClient.getInstance().login");
        // The callbacks below close out the attempt; the profile in object is written only on
        // success.
        EMClient.getInstance().login(currentUsername, "CHAT_ACCOUNT_PASSWORD", new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");
                // Dismisses only while the screen is alive and the dialog is still up; a cancelled
                // dialog is no longer showing.
                if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }

                // Loads the chat groups and conversations into the chat client before the main
                // screen opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                //获取讨论组
                EMClient.getInstance().groupManager().loadAllGroups();
                // CITYID and CHAT_IMG are wiped before sp2 and sp1 write into them below;
                // reversing that order would erase the fresh values.
                mContext.getSharedPreferences(Constant.CITYID, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.CHAT_IMG, MODE_PRIVATE).edit().clear().commit();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", currentUsername);
                editor.putString("password", currentPassword);
                editor.putString("token", object.getString("token"));
                // Marks the session as logged in, next to the brand and name returned by the
                // server.
                editor.putString("is_login", "login");
                editor.putString("brand", object.getString("brand"));
                editor.putString("name", object.getString("name"));
                editor.commit();

                SharedPreferences.Editor editor1 = sp1.edit();
                // The image value is stored with the phone number itself as the key, one entry per
                // user.
                editor1.putString(currentUsername, object.getString("user_img"));
                editor1.commit();

                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.putString("city_id", object.getString("city"));
                editor2.commit();

                //清除其余各项缓存
                mContext.getSharedPreferences(Constant.IS_CALL, MODE_PRIVATE).edit().clear().commit();
                // The remaining preference files are emptied so nothing saved during an earlier
                // session stays behind for the new login.
                mContext.getSharedPreferences(Constant.XIANGCE, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.HISTORY, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.KINDS, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.DATE, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.CHAT_TITLE, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.MYLOCATION, MODE_PRIVATE).edit().clear().commit();
                mContext.getSharedPreferences(Constant.IS_SHOWMLC, MODE_PRIVATE).edit().clear().commit();
                // Opens the main screen, hides the keyboard and finishes, so back does not return
                // to this form.
                moveToNextPage(MainActivity.class);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(btm.getWindowToken(), 0);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "login: onError: " + code);
                // If the dialog was cancelled, progressShow is false and the error is ignored
                // without a toast.
                if (!progressShow) {
                    return;
                }
                // The dialog and toast are touched through runOnUiThread, so they are updated on
                // the UI thread whatever thread reports the error.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void initTextview() {
        // Resets both tab labels to grey; the chosen tab is then set to blue by the caller.
        loginbefore.setTextColor(0xff969696);
        registerbefore.setTextColor(0xff969696);
    }

    public void isShow() {
        // Hides all three submit controls. Each caller then shows at most the one it needs, so
        // they never appear together.
        login.setVisibility(View.GONE);
        register.setVisibility(View.GONE);
        ishowtwoview.setVisibility(View.GONE);
    }

    /**
     * 验证手机号是否正确
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobilePhone(String mobiles) {
        // Accepts exactly 11 digits: a two-digit prefix, one more digit limited by that prefix,
        // then eight free digits. Allowed starts are 13 with any digit, 14 with 5 or 7, 15 with
        // any digit but 4, 18 with any digit, and 17 with 0, 6, 7 or 8. So 13812345678 matches,
        // while 15412345678 and the 10-digit 1381234567 do not.
        String MOBILE = "^((13[0-9])|(14[5,7])|(15[^4,\\D])|(18[0-9])|(17[0,6,7,8]))\\d{8}$";
        Pattern p = Pattern.compile(MOBILE);
        Matcher m = p.matcher(mobiles);
        // matches() requires the whole string to fit the pattern, so leading or trailing spaces
        // make it false.
        return m.matches();
    }
}

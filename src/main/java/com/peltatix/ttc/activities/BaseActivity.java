/*
 * Base class for the app's screens. It registers each activity with ActivityUtil's manager on
 * creation and unregisters it on destruction. It shares one static HTTP client and one lazily
 * created persistent cookie store across all screens, so cookies carry over between them. Post and
 * Get attach that store and remember the latest request handle, which onDestroy cancels. The class
 * also offers dialog, toast and navigation helpers. Subclasses must call super.onCreate before
 * using mContext or the request helpers, because both depend on state set there.
 */
package com.peltatix.ttc.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.Utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity shares this one client.
     */
    public static  AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Created by the first activity's onCreate and reused by every later one.
     */
    public static  PersistentCookieStore cookieStore;
    /**
     * Set in onCreate and cleared in onDestroy; helpers that use it after destruction get null.
     */
    public Activity mContext;
    ProgressDialog progressDialog, waitDialog;
    public View rootView;
    /**
     * Holds only the most recent request; each call overwrites it, so onDestroy cancels just the
     * last one.
     */
    RequestHandle requestHandle;
    /**
     * Fallback maximum used when a caller passes max 0 with progress at most 100.
     */
    long maxProgress = 100;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityUtil.getAppManager().addActivity(this);
        if(cookieStore==null)
            cookieStore = new PersistentCookieStore(this);

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Creates the wait dialog and enables home-as-up when an action bar exists; the Bundle
     * overload does the same and ignores its argument.
     */
    public void initViews() {
        waitDialog = new ProgressDialog(mContext);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }


    }

    public void initViews(Bundle savedInstanceState) {
        waitDialog = new ProgressDialog(mContext);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

    }
    public void initToolbar() {

    }
    public void showWaitDialog(String str) {
        if (waitDialog == null)
            waitDialog = new ProgressDialog(mContext);

        waitDialog.setMessage(str);

        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    public void showWaitDialog() {
        showWaitDialog("正在加载...");
    }

    public void dismissWaitDialog() {
        // Needs waitDialog to have been created first, by initViews or showWaitDialog.
        waitDialog.dismiss();
    }

    public void showProgressDialog(String title, String msg, long max, long progress) {
        // A new horizontal dialog is built only when none is showing; a dialog that is showing is
        // updated in place.
        if (progressDialog == null
                || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 水平
        }

        if (title != null && title.length() > 0)
            progressDialog.setTitle(title);

        if (msg != null && msg.length() > 0)
            progressDialog.setMessage(msg);

        // With max 0 and progress 40 the maximum is 100; with max 0 and progress 250 it is 250;
        // with max 500 it is 500. The value is then cast to int.
        progressDialog.setMax((int) (max == 0
                ? (progress > 100 ? progress : maxProgress)
                : max));
        progressDialog.setProgress((int) progress);
        progressDialog.show();
    }

    public void showProgressDialog(String title, long max, long progress) {
        showProgressDialog(title, null, max, progress);
    }

    public void showProgressDialog(long max, long progress) {
        showProgressDialog(null, max, progress);
    }

    public void showProgressDialog(long progress) {
        // Passes max 0, so the maximum is derived from progress as above.
        showProgressDialog(0, progress);
    }
    public void dismissProgressDialog() {
        if (progressDialog != null
                && progressDialog.isShowing()) //显示时才dismiss()
            progressDialog.dismiss();
    }

    /**
     * A null listener means the button only closes the dialog.
     */
    public void showAlertDialog(String title, String msg, String btn_msg) {
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
                .setPositiveButton(btn_msg, null).show();
    }

    public void showAlertDialog(String msg, String btn_msg) {
        showAlertDialog("温馨提示", msg, btn_msg);
    }

    public void showAlertDialog(String msg) {
        showAlertDialog(msg, "确认");
    }

    /**
     * The NoCancel variants cannot be dismissed with the back key, only with their button.
     */
    public void showNoCancelAlertDialog(String title, String msg, String btn_msg) {
        new AlertDialog.Builder(mContext).setTitle(title).setCancelable(false).setMessage(msg)
                .setPositiveButton(btn_msg, null).show();
    }

    public void showNoCancelAlertDialog(String msg, String btn_msg) {
        showNoCancelAlertDialog("温馨提示", msg, btn_msg);
    }

    public void showNoCancelAlertDialog(String msg) {
        showNoCancelAlertDialog(msg, "确认");
    }

    public void showAlertDialog(String title, String msg, String btn_msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
                .setPositiveButton(btn_msg, listener).show();
    }

    public void showNoCancelAlertDialog(String title, String msg, String btn_msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext).setTitle(title).setCancelable(false).setMessage(msg)
                .setPositiveButton(btn_msg, listener).show();
    }

    public void showShortToast(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    public void showShortToast(@StringRes int resId) {
        showShortToast(getString(resId));
    }

    public void showLongToast(String msg) {
        // Makes the same ToastUtil call as showShortToast, so both methods show the same toast.
        ToastUtil.showToast(mContext, msg);
    }

    public void showLongToast(@StringRes int resId) {
        showLongToast(getString(resId));
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity in a subclass goes through here; a failure such as a missing target
        // is printed instead of crashing.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the context and cancels the latest request, interrupting it if it is running.
            mContext = null;
            if (requestHandle != null)
                requestHandle.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counterpart of the addActivity call in onCreate.
        ActivityUtil.getAppManager().finishActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




    public void moveToNextPage(@NonNull Class<?> tClass, Bundle bundle) {
        moveToNextPage(tClass, bundle, false);
    }

    /**
     * With isUseOldIntent true, this activity's own intent is reused: its extras stay and are
     * merged with the bundle, and only the target class changes.
     */
    public void moveToNextPage(@NonNull Class<?> tClass, Bundle bundle, boolean isUseOldIntent) {
        Intent intent = null;
        if (!isUseOldIntent) {
            intent = new Intent();
        } else {
            intent = mContext.getIntent();
        }
        intent.setClass(mContext, tClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    public Activity getContext() {
        return mContext;
    }

    public void moveToNextPage(Class<?> tClass) {
        moveToNextPage(tClass, null);
    }

    public RequestHandle Post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // The shared cookie store is attached to the client before every request.
        httpClient.setCookieStore(cookieStore);
        return requestHandle = httpClient.post(url, params, responseHandler);
    }
    public RequestHandle Post(String url, ResponseHandlerInterface responseHandler) {
        return Post(url, null, responseHandler);
    }

    public RequestHandle Get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        httpClient.setCookieStore(cookieStore);
        return requestHandle = httpClient.get(url, params, responseHandler);
    }

    public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
        return Get(url, null, responseHandler);
    }
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }
    public void refresh(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back on every screen except the one whose local class name is
        // "activity.OrderAllActivity"; that screen falls through to super.
        if (item.getItemId() == android.R.id.home&& !getLocalClassName().equals("activity.OrderAllActivity")){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    void refresh() {
        if (mContext != null && Build.VERSION.SDK_INT == 17 && isDestroyed()) {
        }
    }
}

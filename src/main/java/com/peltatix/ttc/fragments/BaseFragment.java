/*
 * Gives fragments a shared base that forwards dialogs, toasts, navigation and HTTP requests to the
 * hosting BaseActivity. onCreate stores the host activity in mContext, and onActivityCreated fills
 * rootView. The navigation, request and view-lookup helpers therefore need both callbacks to have
 * run first. Overloads fill in default title, message or button text and then call a fuller form,
 * which ends in a call on the activity. The refresh, initViews, initToolbar and onBackPressed
 * methods have empty bodies, so subclasses override only the ones they need.
 */
package com.peltatix.ttc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.peltatix.ttc.activities.BaseActivity;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class BaseFragment extends Fragment {
    /**
     * View that the $ helper searches; a subclass may set it before onActivityCreated, and that
     * value is then kept.
     */
    protected View rootView;
    /**
     * Host activity cast once in onCreate; the navigation, request, getContext and toolbar helpers
     * go through it instead of calling getActivity each time.
     */
    protected BaseActivity mContext;
    Toolbar toolbar;

    ProgressDialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a BaseActivity, so
        // every host of these fragments must extend it.
        mContext = (BaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps a rootView assigned earlier, for example by a subclass, and otherwise falls back
        // to the view returned from onCreateView.
        rootView = rootView == null ? getView() : rootView;
    }

    public void refresh() {
    }

    public void refresh(int targetId) {
    }

    public void refresh(String action, int targetId) {
    }

    /**
     * 初始化views
     */
    public void initViews() {
    }

    /**
     * 初始化Toolbar
     */
    public void initToolbar() {
    }

    /**
     * Replaces whatever the toolbar held with one view inflated from layoutId, and zeroes the
     * content insets so that view can reach both edges. The toolbar field must already be assigned
     * before this call.
     */
    public Toolbar initToolbar(@LayoutRes int layoutId) {
        toolbar.removeAllViews();
        toolbar.addView(View.inflate(mContext, layoutId, null));
        toolbar.setContentInsetsAbsolute(0, 0);
        return toolbar;
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog(String msg) {
        ((BaseActivity) getActivity()).showWaitDialog(msg);
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog() {
        // Shows the wait dialog with a fixed default message.
        showWaitDialog("正在加载...");
    }

    /**
     * 销毁等待框
     */
    public void dismissWaitDialog() {
        ((BaseActivity) getActivity()).dismissWaitDialog();
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDialog(String title, String msg, long max, long progress) {
        ((BaseActivity) getActivity()).showProgressDialog(title, msg, max, progress);
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDialog(String msg, long max, long progress) {
        ((BaseActivity) getActivity()).showProgressDialog(msg, max, progress);
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDialog(long max, long progress) {
        ((BaseActivity) getActivity()).showProgressDialog(max, progress);
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressDialog(long progress) {
        ((BaseActivity) getActivity()).showProgressDialog(progress);
    }

    /**
     * 销毁进度条对话框
     */
    public void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * 显示AlertDialog
     */
    public void showAlertDialog(String title, String msg, String posBtn) {
        ((BaseActivity) getActivity()).showAlertDialog(title, msg, posBtn);
    }

    /**
     * 显示AlertDialog
     */
    public void showAlertDialog(String msg, String posBtn) {
        showAlertDialog("温馨提示", msg, posBtn);
    }

    /**
     * 显示AlertDialog
     */
    public void showAlertDialog(String msg) {
        // Passes the default button text to the two-argument form, which adds the default title. A
        // one-argument call therefore ends in the three-argument form with both defaults.
        showAlertDialog(msg, "确认");
    }

    /**
     * 显示AlertDialog(不可取消)
     */
    public void showNoCancelAlertDialog(String title, String msg, String posBtn) {
        ((BaseActivity) getActivity()).showNoCancelAlertDialog(title, msg, posBtn);
    }

    /**
     * 显示AlertDialog(不可取消)
     */
    public void showNoCancelAlertDialog(String msg, String posBtn) {
        showNoCancelAlertDialog("温馨提示", msg, posBtn);
    }

    /**
     * 显示AlertDialog(不可取消)
     */
    public void showNoCancelAlertDialog(String msg) {
        // Builds the same chain of defaults as showAlertDialog, ending in the non-cancelable
        // three-argument form.
        showNoCancelAlertDialog(msg, "确认");
    }

    /**
     * 显示AlertDialog
     */
    public void showAlertDialog(String title, String msg, String posBtn, DialogInterface.OnClickListener posBtnListener) {
        ((BaseActivity) getActivity()).showAlertDialog(title, msg, posBtn, posBtnListener);
    }

    /**
     * 显示AlertDialog
     */
    public void showNoCancelAlertDialog(String title, String msg, String posBtn, DialogInterface.OnClickListener posBtnListener) {
        ((BaseActivity) getActivity()).showNoCancelAlertDialog(title, msg, posBtn, posBtnListener);
    }

    /**
     * 显示短时间吐司
     */
    public void showShortToast(String msg) {
        ((BaseActivity) getActivity()).showShortToast(msg);
    }

    /**
     * 显示短时间吐司
     */
    public void showShortToast(@StringRes int resId) {
        // getString resolves the resource through the fragment's attached context, so the fragment
        // must be attached when this is called.
        showShortToast(getString(resId));
    }

    /**
     * 显示长时间吐司
     */
    public void showLongToast(String msg) {
        ((BaseActivity) getActivity()).showLongToast(msg);
    }

    /**
     * 显示长时间吐司
     */
    public void showLongToast(@StringRes int resId) {
        showLongToast(getString(resId));
    }

    public void onBackPressed() {
    }

    @Override
    public Activity getContext() {
        // Returns the activity's own getContext result rather than the Fragment default, and is
        // typed as Activity. Calling it before onCreate sets mContext throws NullPointerException.
        return mContext.getContext();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void moveToNextPage(@NonNull Class<?> nextPageClazz, Bundle bundle) {
        // Starts the next page with a fresh intent, so the current activity's extras are not
        // carried over.
        moveToNextPage(nextPageClazz, bundle, false);
    }

    public void moveToNextPage(@NonNull Class<?> nextPageClazz, Bundle bundle, boolean takeExtra) {
        // With takeExtra true, the host's current intent is reused and changed in place by
        // setClass and putExtras, so its extras travel to the next page. Otherwise a new empty
        // Intent is used.
        Intent intent = this.mContext.getIntent();
        if (!takeExtra) {
            intent = new Intent();
        }
        intent.setClass(this.mContext, nextPageClazz);
        if (bundle != null) {
            // The bundle's entries are merged over any extras already present; a key with the same
            // name replaces the earlier value.
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
    }

    public void moveToNextPage(Class<?> nextPageClazz) {
        // A null bundle skips the putExtras step, so the next page gets no extras.
        moveToNextPage(nextPageClazz, null);
    }

    public RequestHandle Post(String url, RequestParams params,
                              ResponseHandlerInterface responseHandler) {
        // Sends the request through the activity's Post; the two-argument overload passes null
        // params.
        return mContext.Post(url, params, responseHandler);
    }

    public RequestHandle Post(String url, ResponseHandlerInterface responseHandler) {
        return Post(url, null, responseHandler);
    }

    public RequestHandle Get(String url, RequestParams params,
                             ResponseHandlerInterface responseHandler) {
        // Sends the request through the activity's Get; the two-argument overload passes null
        // params.
        return mContext.Get(url, params, responseHandler);
    }

    public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
        return Get(url, null, responseHandler);
    }

    /**
     * 获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int viewId) {
        // The unchecked cast lets callers assign the result to any View subtype. A wrong type
        // fails with ClassCastException at the caller, and a null rootView throws
        // NullPointerException.
        return (T) rootView.findViewById(viewId);
    }
}

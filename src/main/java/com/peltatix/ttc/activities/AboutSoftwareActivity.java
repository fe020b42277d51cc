/*
 * Shows an about screen for the app, with customer-service contact details, links to feedback and
 * the user agreement, and a manual update check. On creation the contact endpoint is posted. Only
 * a reply with code "0" reveals the content block and fills the two contact text views from its
 * "res" object. The update check sends the operating-system flag and the installed version name,
 * and blocks input with a progress dialog while it runs. Code "0" reports that the app is current.
 * Code "1" opens a confirm dialog, whose accept button passes the reply's "down_herf" link to an
 * ACTION_VIEW intent.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AboutSoftwareActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shown only after the contact lookup succeeds; until then it keeps whatever visibility the
     * layout gives it.
     */
    private RelativeLayout content;
    private TextView my_qq,my_phone;
    /**
     * Besides opening the update check, this row acts as a guard: it is made unclickable while a
     * check is pending.
     */
    private  RelativeLayout updata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_software);
        initView();
    }
    private void initView(){
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.suggest_back).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        content = (RelativeLayout) findViewById(R.id.content);
        my_qq = (TextView) findViewById(R.id.khqq);
        my_phone = (TextView) findViewById(R.id.kh_phone);
        updata = (RelativeLayout) findViewById(R.id.software_updata);
        updata.setOnClickListener(this);
        // Runs after the view lookups because its callback writes into content, my_qq and
        // my_phone.
        loadpage();
    }

    private void loadpage(){
        Post(Url.CONTACT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JSON.parseObject(s);
                // Any code other than "0" leaves the screen unchanged.
                if(object.getString("code").equals("0")){
                    content.setVisibility(View.VISIBLE);
                    my_qq.setText("客服QQ："+object.getJSONObject("res").getString("qq"));
                    my_phone.setText("客服电话："+object.getJSONObject("res").getString("phone"));
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.actionbar_finish :
                finish();
                break;
            case R.id.suggest_back :
                moveToNextPage(SuggestbackActivity.class);
                break;
            case R.id.user_agreement:
                Bundle bundle = new Bundle();
                // The "url" and "title" keys reach the next screen as intent extras through
                // moveToNextPage.
                bundle.putString("url", Url.USER_AGREEMENT);
                bundle.putString("title", "用户协议");
                moveToNextPage(WebActivity.class,bundle);
                break;
            case R.id.software_updata:
                updata();
                break;
        }
    }

    private void updata(){
        // Disabling the row first stops repeated taps from starting parallel checks; both
        // callbacks turn it back on.
        updata.setClickable(false);
        RequestParams params = new RequestParams();
        params.put("operatingSystem","1");
        // If the package lookup fails, getAppVersionName returns null and that null is what gets
        // sent here.
        params.put("YourVersion",getAppVersionName(mContext));
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在检测...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Log.e("updata",getAppVersionName(mContext));
        Post(Url.SOFTWORE_UPDATA, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求版本更新失败");
                updata.setClickable(true);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject object = JSON.parseObject(s);
                Log.e("updata",s);
                // The dialog is dismissed and the row re-enabled before the code is checked, so
                // any parsed reply restores the screen. Codes other than "0" and "1" show nothing
                // further.
                dialog.dismiss();
                updata.setClickable(true);
                if(object.getString("code").equals("0")){
                    showShortToast("已是最新版本");
                }else if(object.getString("code").equals("1")){
                    showUpdatadialog(object.getJSONObject("info").getString("down_herf"));
                }
            }
        });
    }

    private void showUpdatadialog(final String url){
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_mine_msg_dialog, null);
        // Sets the activity window to 80% opacity behind the dialog; this method does not restore
        // it when the dialog closes.
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = 0.8f;
        mContext.getWindow().setAttributes(params);

        final Dialog dialog=new Dialog(mContext, R.style.selectPushKind);
        // Reuses a dialog layout whose ids carry other names: phoneNum holds the prompt and
        // loginout_finish becomes the update button.
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back closes the dialog, but a tap outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        TextView tost_msg = (TextView)view.findViewById(R.id.phoneNum);
        TextView callPhone = (TextView)view.findViewById(R.id.callphone);
        TextView loginout = (TextView)view.findViewById(R.id.loginout_finish);
        callPhone.getPaint().setFakeBoldText(true);
        loginout.getPaint().setFakeBoldText(true);
        tost_msg.setText("检测到新版本\n是否更新？");
        loginout.setText("更新");
        view.findViewById(R.id.loginout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the link opens. startActivity is the BaseActivity
                // override, so a link no app can handle only prints a stack trace.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the installed version name. A null versionName becomes "", and a
     * NameNotFoundException leaves the result null.
     */
    private String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            String versioncode = String.valueOf(pi.versionCode);
            if (versionName == null || versionName.length() < 0) {
                versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}

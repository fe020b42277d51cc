/*
 * Lets a logged-in user view and change the brand, city, county and business circle tied to their
 * account. On first show, loadData fetches the current values with the stored token and caches
 * both names and ids in public static fields. Each time the screen resumes, initView copies those
 * names into read-only text fields. Each "add" button fetches one option list and hands it to
 * ChoiceKindsActivity; the county list needs a city first, and the business-circle list needs a
 * county. Submitting sends the cached ids to the server; on success it saves the city id, blanks
 * the stored login fields and moves to CheckActivity.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.Citykinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.SQliteHelper;
import com.peltatix.ttc.widgets.SQliteHelpertwo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 修改品牌，公司，城市
 */
public class CompanyMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared across instances and writable by other classes. The name fields feed the text boxes
     * in initView, and the id fields are what the list requests and addData send. Back and the
     * finish button reset only the four names; the ids keep their values until loadData overwrites
     * them.
     */
    public static String mPingpai = "", mCity = "", mCompany = "", m_sq = "",p_id = "", c_id = "",cmp_id= "",m_sq_id= "";
    public static int pickedKind = 0;
    /**
     * Gate for loadData: 0 means the current values still need fetching, and 1 means a reply
     * arrived. Being static, it outlives this activity, so it is set back to 0 on back, on the
     * finish button and after a successful submit.
     */
    private static int load = 0;
    private EditText change_city, change_company, change_pinpai,change_sq;
    private Button next_way;
    private String img = "";
    private LinearLayout content;
    private ProgressBar mProgressbar;
    private SharedPreferences sp1, sp2;
    private SQliteHelper helper;
    private SQliteHelpertwo helpertwo;
    /**
     * Option lists built from server replies and passed on as kinds_list. dianlist is cleared and
     * reused by both the county and the business-circle requests.
     */
    private List<Citykinds> citylist, pinlist,dianlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerunning initView here refreshes the text fields from the static names when the user
        // returns from another screen. It also rebuilds the lists and click listeners.
        initView();
    }

    private void initView() {
        // CITYID receives the chosen city id after a successful submit; LOGIN holds the token plus
        // the username, password and is_login entries that the submit blanks.
        sp2 = mContext.getSharedPreferences(Constant.CITYID, Context.MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        helper = new SQliteHelper(mContext);
        helpertwo = new SQliteHelpertwo(mContext);
        citylist = new ArrayList<Citykinds>();
        pinlist = new ArrayList<Citykinds>();
        dianlist = new ArrayList<Citykinds>();
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.add_pinpai).setOnClickListener(this);
        findViewById(R.id.addcity).setOnClickListener(this);
        findViewById(R.id.addcompany).setOnClickListener(this);
        findViewById(R.id.add_shopcircle).setOnClickListener(this);
        next_way = (Button) findViewById(R.id.nextway);
        next_way.setOnClickListener(this);
        content = (LinearLayout) findViewById(R.id.content);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        change_city = (EditText) findViewById(R.id.change_city);
        change_pinpai = (EditText) findViewById(R.id.change_pinpai);
        change_company = (EditText) findViewById(R.id.change_company);
        change_sq = (EditText) findViewById(R.id.change_shopcircle);

        // Non-focusable, so there is no keyboard editing; the text comes only from the static
        // names or from the server reply.
        change_city.setFocusable(false);
        change_pinpai.setFocusable(false);
        change_company.setFocusable(false);
        change_sq.setFocusable(false);
        change_company.setText(mCompany);
        change_city.setText(mCity);
        change_pinpai.setText(mPingpai);
        change_sq.setText(m_sq);
        // Fetch only while load is 0. Returning to this screen after a fetch keeps whatever the
        // static fields now hold instead of replacing it with server values.
        if (load == 0) {
            loadData();
        }
    }
    /**
     * 获取城市品牌公司等信息
     */
    private void loadData() {
        // Hide the form and the next button until the request finishes; both the failure and
        // success callbacks show them again.
        mProgressbar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        next_way.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        // Sends the token saved under LOGIN, or an empty string when none is stored.
        params.put("token", sp1.getString("token", ""));
        Post(Url.PERSONAL_MSG, params ,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求失败！");
                mProgressbar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                next_way.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Marked loaded as soon as any reply arrives, even when code is not "0".
                load = 1;
                Log.e("CompanyMessageActivity", s);
                mProgressbar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                next_way.setVisibility(View.VISIBLE);
                JSONObject jsonObject = JSON.parseObject(s);
                // Code "0" means success. res holds display names and their ids, and each value
                // goes to its text field, its static name and its static id, which the list
                // requests and addData use later. Any other code shows the server's reason text.
                if (jsonObject.getString("code").equals("0")) {
                    change_company.setText(jsonObject.getJSONObject("res").getString("county_name"));
                    change_city.setText(jsonObject.getJSONObject("res").getString("city_name"));
                    change_pinpai.setText(jsonObject.getJSONObject("res").getString("b_name"));
                    change_sq.setText(jsonObject.getJSONObject("res").getString("bc_name"));
                    mCompany = jsonObject.getJSONObject("res").getString("county_name");
                    mCity = jsonObject.getJSONObject("res").getString("city_name");
                    mPingpai = jsonObject.getJSONObject("res").getString("b_name");
                    m_sq = jsonObject.getJSONObject("res").getString("bc_name");
                    p_id = jsonObject.getJSONObject("res").getString("b_id");
                    c_id = jsonObject.getJSONObject("res").getString("city_id");
                    cmp_id = jsonObject.getJSONObject("res").getString("county_id");
                    m_sq_id = jsonObject.getJSONObject("res").getString("bc_id");
                } else {
                    showShortToast(jsonObject.getString("reason"));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        final Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Same reset as the back key: clear the static names and load so the next visit
            // fetches from the server again.
            case R.id.actionbar_finish:
                mPingpai = "";
                mCity = "";
                mCompany = "";
                m_sq= "";
                load = 0;
                finish();
                break;
            case R.id.nextway:
                // All four fields must be non-empty before the confirmation dialog opens; the
                // actual submit happens only from that dialog's confirm button.
                if (change_company.getText().toString().isEmpty() || change_pinpai.getText().toString().isEmpty() || change_city.getText().toString().isEmpty() || change_sq.getText().toString().isEmpty()) {
                    showShortToast("请把以上数据填写完整");
                } else {
                    showToastDialog();
                }
                break;
            case R.id.add_pinpai:
                loadPin();
                break;
            case R.id.addcity:
                loadCity();
                break;
            case R.id.addcompany:
                // The county list is requested with c_id, so a city must be present first; the
                // check reads the field text, not the id.
                if(change_city.getText().toString().isEmpty()){
                    showShortToast("请先选择城市!");
                }else{
                    loadCompany();
                }
                break;
            case R.id.add_shopcircle:
                // The business-circle list is requested by county id and brand id, so a county
                // must be shown first.
                if(change_company.getText().toString().isEmpty()){
                    showShortToast("请先选择区县!");
                }else{
                    loadSq();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出修改提示
     */
    private void showToastDialog() {
        //找到dialog的布局文件
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_mine_msg_dialog, null);
        //控制透明度为0.8
        final WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // Dim this activity's window to 0.8 opacity while the dialog is up; the dismiss listener
        // sets alpha back to 1.
        params.alpha = 0.8f;
        mContext.getWindow().setAttributes(params);
        //对话框
        final Dialog dialog = new Dialog(mContext, R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back can close the dialog but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // Restoring alpha in onDismiss covers every way the dialog closes: cancel, confirm or
        // back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        dialog.show();
        TextView callPhone = (TextView) view.findViewById(R.id.callphone);
        TextView loginout = (TextView) view.findViewById(R.id.loginout_finish);
        callPhone.getPaint().setFakeBoldText(true);
        loginout.getPaint().setFakeBoldText(true);
        //dialog的取消
        view.findViewById(R.id.loginout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //dialog的确定
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss first so the window alpha is restored before addData shows its progress
                // dialog.
                dialog.dismiss();
                addData();
            }
        });
    }

    /**
     * 获取服务器城市数据
     */
    private void loadCity() {

        // Non-cancelable so the user waits for the reply; every branch of both callbacks dismisses
        // it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Post(Url.FIND_CITY, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                Log.e("CompanyMessageActivity", s);
                // On code "0", each entry of res becomes a Citykinds holding its id, name and
                // initial letter, so a res of three cities yields a three-item citylist. That list
                // goes to ChoiceKindsActivity with a title and who code "7". Any other code just
                // closes the progress dialog without a message.
                if (jsonObject.getString("code").equals("0")) {
                    pd.dismiss();
                    JSONArray jsonArray = jsonObject.getJSONArray("res");
                    citylist.clear();
                    for (int b = 0; b < jsonArray.size(); b++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(b);
                        Citykinds citykind = new Citykinds();
                        citykind.setCity_id(jsonObject1.getString("city_id"));
                        citykind.setCity_name(jsonObject1.getString("city_name"));
                        citykind.setSortLetters(jsonObject1.getString("initial"));
                        citylist.add(citykind);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择城市");
                    bundle.putString("who", "7");
                    // The cast succeeds because citylist was created as an ArrayList, which
                    // implements Serializable.
                    bundle.putSerializable("kinds_list", (Serializable) citylist);
                    moveToNextPage(ChoiceKindsActivity.class, bundle);
                } else {
                    pd.dismiss();
                }
            }
        });

    }

    /**
     * 获取服务器品牌数据
     */
    private void loadPin() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Post(Url.FIND_PINPAI, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                // Same flow as loadCity, except that brand ids and names go into the city_id and
                // city_name slots of Citykinds and the who code is "8".
                if (jsonObject.getString("code").equals("0")) {
                    pd.dismiss();
                    JSONArray jsonArray = jsonObject.getJSONArray("res");
                    pinlist.clear();
                    for (int b = 0; b < jsonArray.size(); b++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(b);
                        Citykinds citykind = new Citykinds();
                        citykind.setCity_id(jsonObject1.getString("b_id"));
                        citykind.setCity_name(jsonObject1.getString("b_name"));
                        citykind.setSortLetters(jsonObject1.getString("initial"));
                        pinlist.add(citykind);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择品牌");
                    bundle.putString("who", "8");
                    bundle.putSerializable("kinds_list", (Serializable) pinlist);
                    moveToNextPage(ChoiceKindsActivity.class, bundle);
                } else {
                    pd.dismiss();
                }

            }
        });
    }

    /**
     * 修改用户数据
     */
    private void addData() {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交修改数据...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        // The server receives the cached ids, not the shown text, so c_id, p_id, m_sq_id and
        // cmp_id must match the names on screen.
        params.put("token", sp1.getString("token", ""));
        params.put("city", c_id);
        params.put("brand", p_id);
        params.put("bc_id", m_sq_id);
        params.put("county", cmp_id);
        Post(Url.UPDATA_COMPANY, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提交失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                // On success, load is reset so a later visit fetches fresh values. The chosen city
                // id is saved under CITYID, and the stored username, password and is_login are
                // blanked. CheckActivity is then opened with code "2" before ActivityUtil's
                // finishAllActivity is called.
                if (jsonObject.getString("code").equals("0")) {
                    dialog.dismiss();
                    showShortToast(jsonObject.getString("reason"));
                    load = 0;
                    SharedPreferences.Editor editor = sp2.edit();
                    editor.putString("city_id", c_id);
                    // commit writes synchronously, so the values are stored before the activities
                    // are closed.
                    editor.commit();
                    SharedPreferences.Editor editor1 = sp1.edit();
                    editor1.putString("username", "");
                    editor1.putString("password", "");
                    editor1.putString("is_login", "");
                    editor1.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "2");
                    moveToNextPage(CheckActivity.class, bundle);
                    ActivityUtil.getAppManager().finishAllActivity();
                } else {
                    dialog.dismiss();
                    showShortToast(jsonObject.getString("reason"));
                }
            }
        });
    }

    /**
     * 获取区县
     */
    private void loadCompany() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        // Counties are requested for the cached city id.
        params.put("city_id", c_id);
        Post(Url.FIND_COMPANY, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("CompanyMessageActivity", s);
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.getString("code").equals("0")) {
                    pd.dismiss();
                    JSONArray jsonArray = jsonObject.getJSONArray("res");
                    dianlist.clear();
                    for (int b = 0; b < jsonArray.size(); b++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(b);
                        Citykinds citykind = new Citykinds();
                        // County ids and names also go in the city_id and city_name slots; the who
                        // code here is "6".
                        citykind.setCity_id(jsonObject1.getString("county_id"));
                        citykind.setCity_name(jsonObject1.getString("county_name"));
                        citykind.setSortLetters(jsonObject1.getString("initial"));
                        dianlist.add(citykind);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择区县");
                    bundle.putString("who", "6");
                    bundle.putSerializable("kinds_list", (Serializable) dianlist);
                    moveToNextPage(ChoiceKindsActivity.class, bundle);
                } else {
                    pd.dismiss();
                }

            }
        });
    }

    /**
     * 获取商圈
     */
    private void loadSq() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        // Business circles depend on both the cached county id and the cached brand id.
        params.put("county_id", cmp_id);
        params.put("b_id", p_id);
        Log.e("CompanyMessageActivity",cmp_id);
        Post(Url.FIND_SQ, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("CompanyMessageActivity", s);
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.getString("code").equals("0")) {
                    pd.dismiss();
                    JSONArray jsonArray = jsonObject.getJSONArray("res");
                    // dianlist is the same list loadCompany fills, so clearing it here drops any
                    // county entries it held; the who code here is "102".
                    dianlist.clear();
                    for (int b = 0; b < jsonArray.size(); b++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(b);
                        Citykinds citykind = new Citykinds();
                        citykind.setCity_id(jsonObject1.getString("bc_id"));
                        citykind.setCity_name(jsonObject1.getString("bc_name"));
                        citykind.setSortLetters(jsonObject1.getString("initial"));
                        dianlist.add(citykind);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择商圈");
                    bundle.putString("who", "102");
                    bundle.putSerializable("kinds_list", (Serializable) dianlist);
                    moveToNextPage(ChoiceKindsActivity.class, bundle);
                } else {
                    pd.dismiss();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the finish button: it clears the four static names and load so the next
        // visit fetches from the server, and it consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPingpai = "";
            mCity = "";
            mCompany = "";
            m_sq= "";
            load = 0;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

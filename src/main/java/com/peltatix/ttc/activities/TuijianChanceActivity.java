/*
 * Collects a customer lead (customer name and phone, companion, intended brand, grade, dealership,
 * car model, town and remarks), validates it and posts it to the server. It posts either a new
 * lead or, when the "temp" extra is "1", a resubmission tied to the "o_id" extra. Brand,
 * dealership and model lists are fetched by POST, parsed from the "res" array into Citykinds items
 * and handed to ChoiceKindsActivity. The chosen values live in public static fields that initView
 * copies into the form on every onCreate and onResume. Because those statics outlive the screen,
 * each of the three exit paths shown (action-bar close, back key, cancelling the result dialog)
 * resets all six before finishing.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.Citykinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户推荐线索的界面
 */
public class TuijianChanceActivity extends BaseActivity implements View.OnClickListener{
    private EditText p_name;//客户姓名
    private EditText p_phone;//客户电话
    private EditText y_name;//同行人姓名
    private EditText w_car;//意向车型
    private EditText w_where;//城镇
    private EditText w_msg;//备注
    /**
     * Id of the record being resubmitted; filled from the intent only when temp is "1", and sent
     * as "o_id" only in that mode.
     */
    private String o_id = "";
    /**
     * Mode flag from the "temp" intent extra: "1" prefills name and phone and posts to
     * ADD_CHANCE_AGIN; any other value posts a new lead to ADD_CHANCE.
     */
    private String temp = "";
    private EditText myPpai;
    private EditText mFoursdian;
    private EditText mygrad;
    /**
     * Selections are kept in public statics so they persist while other screens are in front;
     * initView copies them into the form, and the exit paths clear them so the next lead starts
     * empty.
     */
    public static String pingpai = "";
    public static String foursdian = "";
    /**
     * Stored without the "级" suffix: initView appends it for display, while addData sends the raw
     * value.
     */
    public static String grade = "";
    public static String mCar_kind = "";
    /**
     * Brand id: the model list cannot be loaded while it is empty, and it is sent as "b_id" for
     * the dealership, model and submission requests.
     */
    public static String mp_id = "";//意向品牌
    /**
     * Dealership id; addData sends "0" in its place when it is empty.
     */
    public static String mcmp_id = "";//意向四店
    /**
     * City prefs: supplies "city_id" for the dealership query.
     */
    private SharedPreferences sp ;
    /**
     * Login prefs: supplies "username" and "brand" for validation and "token" for submission.
     */
    private SharedPreferences sp1 ;
    /**
     * Backing lists for the three picker queries; each is cleared and refilled on a successful
     * response before being put into the Bundle.
     */
    private List<Citykinds> datalist;
    private List<Citykinds> dianlist;
    private List<Citykinds> pinlist;
    private String name = "";
    private String phone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian_chance);
        // Must follow setContentView, since initView looks up views in this layout.
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Running initView again makes values stored in the statics while a picker screen was open
        // appear when this screen returns; it also rebinds the listeners and recreates the three
        // lists.
        initView();
    }
    private void initView() {

            // Reads the intent extras and prefs, binds click listeners and views, then fills the
            // form from the static selections.
            temp = getIntent().getStringExtra("temp");
            sp = mContext.getSharedPreferences(Constant.CITYID, MODE_PRIVATE);
            sp1 = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);
            findViewById(R.id.actionbar_finish).setOnClickListener(this);
            findViewById(R.id.tijiao).setOnClickListener(this);
            findViewById(R.id.choicepp).setOnClickListener(this);
            findViewById(R.id.choicedian).setOnClickListener(this);
            findViewById(R.id.choicegrad).setOnClickListener(this);
            findViewById(R.id.choicecar).setOnClickListener(this);
            p_name = (EditText) findViewById(R.id.kehuname);
            p_phone = (EditText) findViewById(R.id.phonenum);
            y_name = (EditText) findViewById(R.id.thname);
            w_car = (EditText) findViewById(R.id.yxchexing);
            w_where = (EditText) findViewById(R.id.czxiangqu);
            w_msg = (EditText) findViewById(R.id.tuijian_msg);
            myPpai = (EditText) findViewById(R.id.yixiangpingpai);
            mFoursdian = (EditText) findViewById(R.id.yixiangfsdian);
            mygrad = (EditText) findViewById(R.id.yixiangjibie);
            pinlist = new ArrayList<>();
            dianlist = new ArrayList<>();
            datalist = new ArrayList<>();
            // The model field takes no keyboard focus, so its text comes from mCar_kind rather
            // than from typing.
            w_car.setFocusable(false);
            w_car.setText(mCar_kind);
            // An empty grade leaves the field blank; otherwise the suffix is appended, e.g. grade
            // "A" displays as "A级".
            if (grade.equals("")) {
                mygrad.setText("");
            } else {
                mygrad.setText(grade + "级");
            }
            myPpai.setText(pingpai);
            mFoursdian.setText(foursdian);
            // Resubmission mode restores the original record id and prefills the customer's name
            // and phone.
            if (temp.equals("1")){
                o_id =  getIntent().getStringExtra("o_id");
                p_name.setText(getIntent().getStringExtra("name"));
                p_phone.setText(getIntent().getStringExtra("phone"));
            }
    }
    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        switch (v.getId()){
            case R.id.actionbar_finish:
                // Closing clears every static selection so a later visit does not show this lead's
                // choices.
                pingpai = "";
                foursdian = "";
                grade = "";
                mCar_kind = "";
                mp_id = "";
                mcmp_id = "";
                finish();
                break;
            case R.id.tijiao:
                // Checks run in a fixed order, and the first failure shows its toast: name, phone,
                // brand and grade are non-empty; the phone passes LoginActivity.isMobilePhone; it
                // differs from the logged-in "username"; the brand differs from the stored
                // "brand"; and both names are at most 10 chars. Only when all of them pass does
                // addData run. Example: an 11-character customer name with everything else valid
                // stops at the customer-name length toast.
                if (!p_name.getText().toString().isEmpty() && !p_phone.getText().toString().isEmpty() && !myPpai.getText().toString().isEmpty() && !mygrad.getText().toString().isEmpty()){
                    if (LoginActivity.isMobilePhone(p_phone.getText().toString())){
                        if (!p_phone.getText().toString().equals(sp1.getString("username",""))){
                            // Compares the chosen brand name in pingpai, not the brand id, with
                            // the user's stored "brand" string.
                            if(!pingpai.equals(sp1.getString("brand", ""))) {
                                // String.length counts UTF-16 units, so each Chinese character
                                // counts as one toward the limit of 10.
                                if (p_name.getText().toString().length() <= 10) {
                                    if (y_name.getText().toString().length() <= 10) {
                                        addData();
                                    } else {
                                        showShortToast("同行人姓名不能大于10个有效字符");
                                    }
                                } else {
                                    showShortToast("推荐人姓名不能大于10个有效字符");
                                }
                            }else {
                                showShortToast("不能推荐跟自己一样的品牌");
                            }
                        }else {
                            showShortToast("客户电话不可以与自己电话一样！");
                        }
                    }else {
                        showShortToast("请填写正确的电话号码");
                    }
                }else {
                    showShortToast("请把必填信息填写完整！");
                }
                break;
            case R.id.choicepp:
                loadPin();
                break;
            case R.id.choicegrad:
                moveToNextPage(ChoiceGradeActivity.class);
                break;
            case R.id.choicedian:
                // The dealership list needs the brand text to be non-empty, while the model list
                // below checks the brand id mp_id instead.
                if (!myPpai.getText().toString().isEmpty()){
                    loadCompany();
                }else {
                    showShortToast("请先选择品牌！");
                }
                break;
            case R.id.choicecar:
                if (!mp_id.isEmpty()){
                    loadModle();
                }else {
                    showShortToast("请先选择意向品牌！");
                }
                break;
            default:
                break;
        }
    }

    /**
     *加载车型
     */
    private void loadModle(){
        // The progress dialog cannot be cancelled and is dismissed on both success and failure, so
        // the user cannot act until the request ends.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        // Models are filtered by the chosen brand id.
        params.put("b_id", mp_id);
        Post(Url.FIND_MODLES, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                // Only code "0" opens the picker; any other code just closes the progress dialog
                // with no message.
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    datalist.clear();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        Citykinds citykinds = new Citykinds();
                        // Citykinds is reused as a generic id/name/initial item: the model's m_id
                        // becomes the id, m_name the name and initial the sort letter.
                        citykinds.setCity_id(object1.getString("m_id"));
                        citykinds.setCity_name(object1.getString("m_name"));
                        citykinds.setSortLetters(object1.getString("initial"));
                        datalist.add(citykinds);
                    }
                    Bundle args = new Bundle();
                    args.putString("title", "选择车型");
                    // "who" is passed as "10" here, "5" for dealerships and "4" for brands,
                    // alongside the title and the list.
                    args.putString("who","10");
                    // The cast holds because datalist is the ArrayList created in initView, which
                    // implements Serializable.
                    args.putSerializable("kinds_list", (Serializable) datalist);
                    moveToNextPage(ChoiceKindsActivity.class, args);
                }
            }
        });
    }

    /**
     * 添加新的线索
     */
    private void addData() {
        // Optional fields fall back to "暂无" and the dealership id to "0", so each parameter
        // carries a value; e.g. a blank companion and blank remarks are both sent as "暂无".
        String th_name = y_name.getText().toString();
        String cmp_id = mcmp_id;
        String car = w_car.getText().toString();
        String where = w_where.getText().toString();
        String remarks = w_msg.getText().toString();
        if (th_name.isEmpty()) {
            th_name = "暂无";
        }
        if (cmp_id.isEmpty()) {
            cmp_id = "0";
        }
        if (car.isEmpty()) {
            car = "暂无";
        }
        if (where.isEmpty()) {
            where = "暂无";
        }
        if (remarks.isEmpty()) {
            remarks = "暂无";
        }
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage("正在提交...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                RequestParams params = new RequestParams();
                // The token comes from login prefs and is an empty string if none is stored.
                params.put("token", sp1.getString("token",""));
                params.put("customer_name", p_name.getText().toString());
                params.put("customer_phone", p_phone.getText().toString());
                params.put("b_id", mp_id);
                // Grade is sent raw without the display suffix, and b_id is the chosen brand id.
                params.put("grade", grade);
                params.put("peer_name", th_name);
                params.put("c_id", cmp_id);
                params.put("models", car);
                params.put("county", where);
                params.put("remarks", remarks);
                String url = "";
                // A new lead posts to ADD_CHANCE; resubmission adds o_id and posts to
                // ADD_CHANCE_AGIN.
                if (!temp.equals("1")){
                    url = Url.ADD_CHANCE;
                }else {
                    params.put("o_id",o_id);
                    url = Url.ADD_CHANCE_AGIN;
                }
                Post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        pd.dismiss();
                        showShortToast("推荐失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        pd.dismiss();
                        JSONObject object = JSON.parseObject(responseString);
                        // The server's "reason" text is shown either way: code "0" maps to state
                        // "0" (default image) and any other code to state "1" (warning icon).
                        if (object.getString("code").equals("0")) {
                                showState(object.getString("reason"),"0");
                        } else {
                                showState(object.getString("reason"),"1");
                        }
                    }
                });

    }
    /**
     *查询四店
     */
    private void loadCompany(){
        // Lists dealerships for the stored city and the chosen brand; the progress dialog behaves
        // as in loadModle.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("city_id", sp.getString("city_id",""));
        params.put("b_id", mp_id);
        Post(Url.FIND_COMPANY1,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                // Logs the raw response at error level before parsing.
                Log.e("TuijianChanceActivity", responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    dianlist.clear();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        Citykinds citykinds = new Citykinds();
                        // Each dealership maps c_id to id, c_name to name and initial to sort
                        // letter.
                        citykinds.setCity_id(object1.getString("c_id"));
                        citykinds.setCity_name(object1.getString("c_name"));
                        citykinds.setSortLetters(object1.getString("initial"));
                        dianlist.add(citykinds);
                    }
                    Bundle args = new Bundle();
                    args.putString("title", "选择公司");
                    args.putString("who","5");
                    args.putSerializable("kinds_list", (Serializable) dianlist);
                    moveToNextPage(ChoiceKindsActivity.class, args);
                }
            }
        });
    }
    /**
     *查询品牌
     */
    private void loadPin(){
        // Fetches all brands with no request parameters; success builds pinlist and opens the
        // picker with who "4".
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在加载...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Post(Url.FIND_PINPAI,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pd.dismiss();
                showShortToast("加载失败！");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pd.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("code").equals("0")) {
                    JSONArray array = object.getJSONArray("res");
                    pinlist.clear();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        Citykinds citykinds = new Citykinds();
                        // Each brand maps b_id to id, b_name to name and initial to sort letter.
                        citykinds.setCity_id(object1.getString("b_id"));
                        citykinds.setCity_name(object1.getString("b_name"));
                        citykinds.setSortLetters(object1.getString("initial"));
                        pinlist.add(citykinds);
                    }
                    Bundle args = new Bundle();
                    args.putString("title", "意向品牌");
                    args.putString("who","4");
                    args.putSerializable("kinds_list", (Serializable) pinlist);
                    moveToNextPage(ChoiceKindsActivity.class, args);
                }
            }
        });
    }

    /**
     * 推荐状态
     * @param msg
     */
    private void showState(String msg,String state) {
        // Builds a centered, wrap-content dialog showing the server message; state "1" swaps in
        // the warning icon, and any other state keeps the layout's default image.
        View view = LayoutInflater.from(mContext).inflate(R.layout.wytuijian_dialog, null);
        TextView tj_msg = (TextView) view.findViewById(R.id.tuijianstate);
        ImageView tj_img = (ImageView) view.findViewById(R.id.tj_img);
        if (state.equals("1")){
            tj_img.setImageResource(R.mipmap.icon_tixing);
            tj_msg.setText(msg);
        }else {
            tj_msg.setText(msg);
        }
        final Dialog dialog = new Dialog(mContext, R.style.selectPushKind);
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping outside or pressing back cancels the dialog, which fires the cancel listener set
        // below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();
        // Cancelling clears the six static selections and finishes, so after a result the screen
        // closes and the next lead starts blank.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pingpai = "";
                foursdian = "";
                grade = "";
                mCar_kind = "";
                mp_id = "";
                mcmp_id = "";
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the six static selections and finishes, returning false; any other key goes
        // to the superclass.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            pingpai = "";
            foursdian = "";
            grade = "";
            mCar_kind = "";
            mp_id = "";
            mcmp_id = "";
            finish();
            flag = false;
        }else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}

/*
 * Shows one sales lead, picked by the "o_id" intent extra. It posts that id to the detail endpoint
 * and fills the screen from the JSON reply. loadpage shows a progress bar and hides the content;
 * on a code of "0", loadData copies the opportunity, recommender and consultant objects into the
 * views. loadData also keeps the state history in datalist and sets mchance when the platform
 * finished the lead. The click handlers then use those fields: the status row opens
 * ChanceStateActivity with the history, the submit button opens a chat with the first consultant,
 * and the call row opens a dialog that dials the unmasked number.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.ChancestataKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChanceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status row that opens the state timeline; it stays hidden until a reply arrives.
     */
    private RelativeLayout zt_detail;
    /**
     * Lead id from the "o_id" extra, posted as the only request parameter; it is null if the
     * launcher sent no such extra.
     */
    private String o_id;
    private TextView mChance_State;
    /**
     * Sections that loadData shows or hides: the reward, the thanks block and its two rows, the
     * consultant, and the banner for a lead with no consultant.
     */
    private LinearLayout ishow_jiangjie, chance_state, ishow_msg, isshow_salepeople, ishow_tkjifen, ishow_tkmoney;
    private TextView now_state, now_time, thpeople, tjpeople, now_where, w_car, w_pp, w_cc, some_msg, sh_pp, jifem, xianjin, liuyan, mName, mPhone, xs_people_name, xs_sh_pp, thank_jifen, thank_money;
    private ImageView grade;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private Button tijao;
    /**
     * State history parsed from the reply's "state" array, cleared and refilled on each load, and
     * passed whole to ChanceStateActivity.
     */
    private List<ChancestataKinds> datalist;
    /**
     * Full customer number kept unmasked for the call dialog, while the screen shows a masked
     * copy.
     */
    private String phone;
    /**
     * sp stores chat avatars and sp1 stores chat titles, both keyed by the consultant's phone
     * number.
     */
    private SharedPreferences sp, sp1;
    /**
     * Details of the first consultant, set by loadData; they stay empty when the reply lists no
     * consultant.
     */
    private String user_phone = "", user_name = "", user_img = "";
    /**
     * Set to 1 only when no consultant is listed and is_valid is "3", otherwise 0; it is sent to
     * ChanceStateActivity as the string "chance_state".
     */
    private int mchance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chance_detail);

        initView();
    }

    private void initView() {
        // Both preference files are opened here so the submit click can write to them later.
        sp = mContext.getSharedPreferences(Constant.CHAT_IMG, Context.MODE_PRIVATE);
        sp1 = mContext.getSharedPreferences(Constant.CHAT_TITLE, Context.MODE_PRIVATE);
        o_id = getIntent().getStringExtra("o_id");

        chance_state = (LinearLayout) findViewById(R.id.isshow_chance_state);
        zt_detail = (RelativeLayout) findViewById(R.id.detaizt);
        zt_detail.setOnClickListener(this);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.callphone).setOnClickListener(this);
        mChance_State = (TextView) findViewById(R.id.mchance_state);
        isshow_salepeople = (LinearLayout) findViewById(R.id.isshowxsgw);

        ishow_jiangjie = (LinearLayout) findViewById(R.id.jiangli);
        ishow_msg = (LinearLayout) findViewById(R.id.hdmsg);
        now_state = (TextView) findViewById(R.id.now_stata);
        now_time = (TextView) findViewById(R.id.now_time);
        grade = (ImageView) findViewById(R.id.my_grade_rank);
        mName = (TextView) findViewById(R.id.kehuname);
        mPhone = (TextView) findViewById(R.id.phoneNum);
        thpeople = (TextView) findViewById(R.id.tonghangname);
        now_where = (TextView) findViewById(R.id.changzhulocation);
        w_pp = (TextView) findViewById(R.id.yxpp);
        w_cc = (TextView) findViewById(R.id.yxcc);
        w_car = (TextView) findViewById(R.id.yxcx);
        some_msg = (TextView) findViewById(R.id.beizhu);
        tjpeople = (TextView) findViewById(R.id.tuijianren);
        sh_pp = (TextView) findViewById(R.id.suoshupinpai);
        xs_people_name = (TextView) findViewById(R.id.xsgw);
        xs_sh_pp = (TextView) findViewById(R.id.sspp);
        jifem = (TextView) findViewById(R.id.jifen);
        xianjin = (TextView) findViewById(R.id.xianjin);
        thank_money = (TextView) findViewById(R.id.gxf);
        thank_jifen = (TextView) findViewById(R.id.gxjifen);
        liuyan = (TextView) findViewById(R.id.liuyan);

        ishow_tkjifen = (LinearLayout) findViewById(R.id.ishow_tkjifen);
        ishow_tkmoney = (LinearLayout) findViewById(R.id.isshow_tkmoney);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tijao = (Button) findViewById(R.id.tijiao);
        tijao.setOnClickListener(this);
        datalist = new ArrayList<>();
        // The request starts only after every view and datalist exist, because the response
        // callbacks write to them.
        loadpage();
    }

    private void loadpage() {
        // While loading only the progress bar shows; the content, the submit button and the status
        // row appear in onSuccess.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        tijao.setVisibility(View.GONE);
        zt_detail.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("o_id", o_id);
        Post(Url.TUIJIAN_DETAIL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the content stays hidden, so the screen shows only the "Request
                // failed!" toast.
                progressBar.setVisibility(View.GONE);
                showShortToast("请求失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                // The content is shown for any reply, even one with a non-zero code, in which case
                // the views keep their layout defaults.
                scrollView.setVisibility(View.VISIBLE);
                tijao.setVisibility(View.VISIBLE);
                zt_detail.setVisibility(View.VISIBLE);
                JSONObject object = JSON.parseObject(responseString);
                Log.e("ChanceDetailActivity", responseString);
                // A code of "0" means success; any other code shows the server's "reason" text
                // instead.
                if (object.getString("code").equals("0")) {
                    loadData(object);
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    private void loadData(JSONObject object) {
        // Clearing first stops a repeat load from doubling the history.
        datalist.clear();
        datalist.addAll(JSON.parseArray(object.getString("state"), ChancestataKinds.class));
        now_state.setText(object.getJSONObject("opportunity").getString("status"));
        now_time.setText(object.getJSONObject("opportunity").getString("recommended_time"));
        // Grades H, A and B each pick an icon; any other grade leaves the image from the layout.
        if (object.getJSONObject("opportunity").getString("grade").equals("H")) {
            grade.setImageResource(R.mipmap.icon_zt);
        } else if (object.getJSONObject("opportunity").getString("grade").equals("A")) {
            grade.setImageResource(R.mipmap.icon_a);
        } else if (object.getJSONObject("opportunity").getString("grade").equals("B")) {
            grade.setImageResource(R.mipmap.icon_b);
        }
        w_cc.setText(object.getJSONObject("opportunity").getString("company"));
        mName.setText(object.getJSONObject("opportunity").getString("customer_name"));
        mPhone.setText(object.getJSONObject("opportunity").getString("customer_phone"));

        phone = object.getJSONObject("opportunity").getString("customer_phone");

        // Mask the middle digits of the customer's phone number
        StringBuffer stringBuffer = new StringBuffer(phone);
        // Replaces indices 3 to 6 with asterisks, so 13812345678 becomes 138****5678. The number
        // is expected to have at least seven characters.
        stringBuffer.replace(3, 4, "*");
        stringBuffer.replace(4, 5, "*");
        stringBuffer.replace(5, 6, "*");
        stringBuffer.replace(6, 7, "*");
        mPhone.setText(stringBuffer.toString());


        thpeople.setText(object.getJSONObject("opportunity").getString("peer_name"));
        now_where.setText(object.getJSONObject("opportunity").getString("county"));
        w_pp.setText(object.getJSONObject("opportunity").getString("b_name"));
        w_car.setText(object.getJSONObject("opportunity").getString("models"));
        some_msg.setText(object.getJSONObject("opportunity").getString("remarks"));


        // A recommender state of "0" shows their real name; any other value shows a generic user
        // label. The brand is shown in both cases.
        if (object.getJSONObject("recommended").getString("state").equals("0")){
            tjpeople.setText(object.getJSONObject("recommended").getString("name"));
            sh_pp.setText(object.getJSONObject("recommended").getString("brand"));
        }else {
            tjpeople.setText("团团车用户");
            sh_pp.setText(object.getJSONObject("recommended").getString("brand"));
        }

        JSONArray jsonArray = object.getJSONArray("consultant");
        // With no consultant, the consultant section and the chat button are hidden. A banner then
        // shows the result of is_valid: "2" means invalid, "3" means completed by the platform
        // with the reward paid, and any other value means awaiting assignment.
        if (jsonArray.size() < 1) {
            isshow_salepeople.setVisibility(View.GONE);
            tijao.setVisibility(View.GONE);
            if (object.getJSONObject("opportunity").getString("is_valid").equals("2")) {
                mChance_State.setText("此线索已无效 ");
            } else if (object.getJSONObject("opportunity").getString("is_valid").equals("3")) {
                mChance_State.setText(" 此线索为平台方完成，奖励已发放 ");
                // This is the only place mchance changes; it selects the platform-completed layout
                // in ChanceStateActivity.
                mchance = 1;
            } else {
                mChance_State.setText("此线索待分配");
            }

            chance_state.setVisibility(View.VISIBLE);
        } else {
            chance_state.setVisibility(View.GONE);
            // Only the first consultant is used; its phone, avatar and name feed the chat button.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // As with the recommender, state "0" shows the real name and other values show the
            // generic label, but the chat fields get the real name either way.
            if (jsonObject.getString("state").equals("0")){
                user_phone = jsonObject.getString("user_phone");
                user_img = jsonObject.getString("user_img");
                user_name = jsonObject.getString("name");
                xs_people_name.setText(jsonObject.getString("name"));
                xs_sh_pp.setText(jsonObject.getString("brand"));
            }else {
                user_phone = jsonObject.getString("user_phone");
                user_img = jsonObject.getString("user_img");
                user_name = jsonObject.getString("name");
                xs_people_name.setText("团团车用户");
                xs_sh_pp.setText(jsonObject.getString("brand"));
            }

        }
        // The reward block is hidden only when both points and cash are the string "0". For
        // example, "0" and "50" show +0 and +50.
        if (object.getJSONObject("opportunity").getString("recommended_integral").equals("0") && object.getJSONObject("opportunity").getString("recommended_balance").equals("0")) {
            ishow_jiangjie.setVisibility(View.GONE);
        } else {
            jifem.setText("+" + object.getJSONObject("opportunity").getString("recommended_integral"));
            xianjin.setText("+" + object.getJSONObject("opportunity").getString("recommended_balance"));

        }
        // The thanks block is hidden when both amounts are "0". When only one is "0", just that
        // row is hidden: integral "0" with balance "20" shows ¥20 and the thanks message.
        if (object.getJSONObject("opportunity").getString("gratitude_integral").equals("0") && object.getJSONObject("opportunity").getString("gratitude_balance").equals("0")) {
            ishow_msg.setVisibility(View.GONE);
        } else {
            if (object.getJSONObject("opportunity").getString("gratitude_integral").equals("0")) {
                ishow_tkjifen.setVisibility(View.GONE);
                thank_money.setText("¥" + object.getJSONObject("opportunity").getString("gratitude_balance"));
                liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));
            } else if (object.getJSONObject("opportunity").getString("gratitude_balance").equals("0")) {
                ishow_tkmoney.setVisibility(View.GONE);
                thank_jifen.setText(object.getJSONObject("opportunity").getString("gratitude_integral") + "分");
                liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));
            } else {
                thank_money.setText("¥" + object.getJSONObject("opportunity").getString("gratitude_balance"));
                thank_jifen.setText(object.getJSONObject("opportunity").getString("gratitude_integral") + "分");
                liuyan.setText(object.getJSONObject("opportunity").getString("thanking"));

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bundle is built on every click but only the status row uses it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.detaizt:
                // Hands over the history list and the platform flag, as the string "0" or "1".
                bundle.putSerializable("datalist", (Serializable) datalist);
                bundle.putString("chance_state", String.valueOf(mchance));
                moveToNextPage(ChanceStateActivity.class, bundle);
                break;
            case R.id.tijiao:
                Intent intent = new Intent(ChanceDetailActivity.this, ChatActivity.class);
                // Caches the consultant's avatar and name under their phone number. Each commit
                // writes synchronously before the chat activity starts.
                SharedPreferences.Editor editor = sp.edit();
                SharedPreferences.Editor editor1 = sp1.edit();
                // The chat gets the consultant's phone as its user id and their name as its title.
                intent.putExtra("userId", user_phone);
                intent.putExtra("title", user_name);
                editor.putString(user_phone, user_img);
                editor.commit();
                editor1.putString(user_phone,user_name);
                editor1.commit();
                startActivity(intent);
                break;
            case R.id.callphone:
                callphonDialog();
                break;

        }
    }

    private void callphonDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.call_phone_dialog, null);
        // Dims this screen to 0.8 alpha while the dialog is open; the dismiss listener restores 1
        // on the same params object.
        final WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = 0.8f;
        mContext.getWindow().setAttributes(params);
        final Dialog dialog = new Dialog(mContext, R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        // The back key closes the dialog, but taps outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                params.alpha = 1f;
                mContext.getWindow().setAttributes(params);
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();

        final TextView showphoneN = (TextView)view.findViewById(R.id.phoneNum);
        // The dialog shows the full, unmasked number, not the masked copy on the screen.
        showphoneN.setText(phone);


        TextView callPhone = (TextView) view.findViewById(R.id.callphone);
        TextView loginout = (TextView) view.findViewById(R.id.loginout_finish);
        callPhone.getPaint().setFakeBoldText(true);
        loginout.getPaint().setFakeBoldText(true);
        view.findViewById(R.id.loginout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final String phoneNum =phone;
        // The confirm button closes the dialog first, then dials only if CALL_PHONE is already
        // granted; without that permission the tap just closes the dialog.
        loginout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                if (ActivityCompat.checkSelfPermission(ChanceDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    //用户已经同意该权限
                    startActivity(intent1);
                }
            }
        });

    }
}

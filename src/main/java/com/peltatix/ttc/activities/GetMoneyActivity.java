/*
 * Runs the withdrawal screen. The account list comes from the intent and is shown through an
 * adapter, which reports the tapped row back through a Handler. The balance and rules text are
 * then loaded with the saved login token. The user either types an amount (temp 0) or takes the
 * whole balance rounded down to a multiple of 100 (temp 1). addData reads temp to decide which
 * amount to post for the chosen account, and a successful withdrawal opens a result dialog whose
 * dismissal closes the screen.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.MycountKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.AddmoneyAdapter;
import com.peltatix.ttc.widgets.Constant;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 提现
 */
public class GetMoneyActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private Button get_money;
    private EditText input_money;
    private SharedPreferences sp;
    private TextView m_money,all_money;
    private AddmoneyAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout content;

    /**
     * Accounts passed in by the caller; the adapter shows them and position indexes into them when
     * the withdrawal is posted.
     */
    private List<MycountKinds> datalist;
    /**
     * Index of the chosen account, or -1 until the adapter sends a selection; both withdraw
     * buttons refuse to proceed while it is -1.
     */
    private int position = -1;
    /**
     * Filled by loadPage when its response code is "0", otherwise left "". money may later be
     * replaced by its value rounded down to a multiple of 100.
     */
    private String rules="",money="";
    /**
     * Tells addData which amount to send: 0 for the typed amount, 1 for the balance field, -1
     * before either button is pressed.
     */
    private int temp = -1;


    //接收列表中选中账户的位置
    private Handler handler = new Handler(){
        // The Handler is created on the main thread as a field, so this runs on the UI thread. It
        // reads the "position" int from the message data, which is 0 if the key is absent.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("GetMoneyActivity",String.valueOf(msg.getData().getInt("position")));
            position = msg.getData().getInt("position");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        initView();
    }

    private void initView() {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        input_money = (EditText) findViewById(R.id.put_money);
        m_money = (TextView) findViewById(R.id.mMoney);
        all_money = (TextView) findViewById(R.id.all_money);
        all_money.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        get_money = (Button) findViewById(R.id.get_money);
        get_money.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);

        // The extra is cast without a check to a list of MycountKinds. The handler is handed to
        // the adapter so that a row tap can update position.
        datalist = (List<MycountKinds>) getIntent().getSerializableExtra("datalist");
        adapter = new AddmoneyAdapter(mContext,datalist,handler);

        listView.setAdapter(adapter);
        loadPage();
    }

    /**
     * Hides the content and the withdraw button while the balance loads, and shows them again in
     * both callbacks. A non-"0" response shows nothing and leaves money and rules as "".
     */
    private void loadPage() {
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        get_money.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        // Token saved at login under "token"; "" is sent if none is stored.
        params.put("token",sp.getString("token",""));
        Post(Url.LOAD_MONEY, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("请求失败！");
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                get_money.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                get_money.setVisibility(View.VISIBLE);
                Log.e("GetMoneyActivity",responseString);
                JSONObject object = JSON.parseObject(responseString);
                if(object.getString("code").equals("0")){
                    // The balance is shown as the server sent it and also kept in money as text
                    // for the all-money button.
                    m_money.setText(object.getJSONObject("res").getString("balance"));
                    money = object.getJSONObject("res").getString("balance");
                    rules = object.getJSONObject("res").getString("rules");
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.help:
                showHelpdialog();
                break;
            // Withdraws the whole balance. Example: "350.5" gives 50.5 for %100, which is above
            // 100, so money becomes "" + (350.5 - 50.5) = "300.0". "300" passes unchanged, "50" is
            // refused, and "0" also passes the first test since 0 % 100 == 0. The displayed
            // balance keeps the original text.
            case R.id.all_money:
                temp = 1;
                if(position==-1){

                    showShortToast("请选择提现账户！");
                }else if (money.isEmpty()){
                    showShortToast("您还没有可提现的金额");
                }else if(Double.parseDouble(money)%100==0){
                    addData();
                }else if(Double.parseDouble(money)>100){
                    money = ""+(Double.parseDouble(money)-(Double.parseDouble(money)%100));
                    addData();
                }else {
                    showShortToast("提现金额必须是100的整数倍");
                }
                break;
            // Checks run in this order: amount entered, account chosen, and then the amount parsed
            // as an int and a multiple of 100. For example, "250" is refused and "300" is sent as
            // typed.
            case R.id.get_money:
                temp = 0;
                if(input_money.getText().toString().isEmpty()){

                    showShortToast("请输入提现金额！");
                }else if(position==-1){

                    showShortToast("请选择提现账户！");
                } else if(Integer.parseInt(input_money.getText().toString())%100==0){
                    addData();
                }else {
                    showShortToast("提现金额必须是100的整数倍");
                }
                break;
        }
    }

    /**
     * Posts the chosen account's a_id, the token and the amount chosen by temp. The progress
     * dialog cannot be dismissed by back or an outside touch until a callback dismisses it.
     */
    private void addData() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("提现处理中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = new RequestParams();
        params.put("a_id",datalist.get(position).getA_id());
        params.put("token",sp.getString("token",""));
        if(temp==0){
            params.put("money",input_money.getText().toString());
        }else if(temp==1){
            params.put("money",money);
        }

        Post(Url.GET_MONEY, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showShortToast("提现失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                // Only a "0" code counts as success; any other code shows the server's reason and
                // leaves the form as it was.
                if(object.getString("code").equals("0")){

                    showResultDialog();
                }else {

                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * Shows the centred result dialog. Back or a touch outside can dismiss it, and any dismissal
     * finishes the activity.
     */
    private void showResultDialog() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.tixian_result_dialog, null);
        // 创建自定义样式dialog
        Dialog dialog = new Dialog(mContext, R.style.selectPushKind);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();

        // The listener is added after show(), but it still fires on the later dismissal, which is
        // what closes the screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

    }




    /**
     * Shows the rules text that loadPage saved, which is "" if that load has not succeeded. An
     * outside touch cannot close the dialog, but back or the cancel button can.
     */
    private void showHelpdialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tixian_dialog, null);
        WindowManager manager = getContext().getWindowManager();
        manager.getDefaultDisplay().getHeight();//获取屏幕的高


        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(this, R.style.selectPushKind);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        dialog.getWindow().setAttributes(params);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(true);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();

        // The rules view is looked up in the inflated layout and filled after show(); it is the
        // same view object the dialog displays.
        TextView rule = (TextView) view.findViewById(R.id.rules);
        rule.setText(rules);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dialog.dismiss();
            }
        });
    }


}

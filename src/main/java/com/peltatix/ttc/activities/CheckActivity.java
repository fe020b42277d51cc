/*
 * Shows the review status of a submitted registration, picked by the "code" string extra, and
 * sends the user onward. initView reads the extra and wires the click listener. It then sets the
 * message text and decides which of the back button, the next-step button and the bottom bar are
 * visible. onClick then goes to login, goes back, or reopens a form to edit the details. The login
 * preferences are opened in initView because onClick reads the saved token from them.
 */
package com.peltatix.ttc.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.ActivityUtil;
import com.peltatix.ttc.widgets.Constant;

public class CheckActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status code from the launching intent. initView compares it against "0", "2", "3" and "4",
     * and onClick compares it against "4" again.
     */
    private String code = "";
    private RelativeLayout is_back;

    private TextView mstate;

    private SharedPreferences sp;
    private LinearLayout btm;
    private Button nexway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        initView();
    }

    private void initView() {
        sp = mContext.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
        findViewById(R.id.change_msg).setOnClickListener(this);
        findViewById(R.id.other_login).setOnClickListener(this);
        btm = (LinearLayout) findViewById(R.id.btm);
        code = getIntent().getStringExtra("code");
        nexway = (Button) findViewById(R.id.nextway);
        nexway.setOnClickListener(this);
        is_back = (RelativeLayout) findViewById(R.id.actionbar_finish);
        is_back.setOnClickListener(this);
        mstate = (TextView) findViewById(R.id.mesg);
        // Any code other than these four leaves the message unset and each view at the visibility
        // the layout gives it. Codes "3" and "4" show the same text and the same views; they
        // differ only in where change_msg leads.
        if (code.equals("0")) {//待审核
            mstate.setText("您的信息已提交审核\n请耐心等待");
            is_back.setVisibility(View.VISIBLE);
            nexway.setVisibility(View.VISIBLE);
            btm.setVisibility(View.GONE);
        } else if (code.equals("2")) {
            mstate.setText("您的信息正在审核中\n请耐心等待");
            is_back.setVisibility(View.GONE);
            nexway.setVisibility(View.VISIBLE);
            btm.setVisibility(View.GONE);
        } else if (code.equals("3")) {
            mstate.setText("您的信息未能通过审核\n请重新填写");
            is_back.setVisibility(View.GONE);
            nexway.setVisibility(View.GONE);
            btm.setVisibility(View.VISIBLE);
        } else if (code.equals("4")) {//认证失败
            mstate.setText("您的信息未能通过审核\n请重新填写");
            is_back.setVisibility(View.GONE);
            nexway.setVisibility(View.GONE);
            btm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextway:
                // Login is started first, and then the activities tracked by ActivityUtil's
                // manager are finished.
                moveToNextPage(LoginActivity.class);
                ActivityUtil.getAppManager().finishAllActivity();
                break;
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.change_msg:
                // A "4" status is edited again in CompanyMessageActivity. Every other status goes
                // back to RegisterActivity with the token stored under "token" in the login
                // preferences, or an empty string when none is stored.
                if (code.equals("4")) {
                    moveToNextPage(CompanyMessageActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("token", sp.getString("token", ""));
                    moveToNextPage(RegisterActivity.class, bundle);
                }
                break;
            case R.id.other_login:
                moveToNextPage(LoginActivity.class);
                ActivityUtil.getAppManager().finishAllActivity();
                break;
            default:
                break;
        }
    }

}

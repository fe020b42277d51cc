/*
 * Shows the signed-in user's balance, points and a swipeable list of saved accounts, all fetched
 * from the server with the stored login token. initView wires the buttons, the list adapter and
 * the swipe menu, then calls loadData. onResume calls loadData again with temp set to 1, so later
 * reloads keep the current views on screen instead of showing the progress bar; on first start the
 * lifecycle runs both onCreate and onResume, so two requests go out. datalist is shared by the
 * adapter, the row click handler, the delete callback and the withdraw button, and each change to
 * it is followed by notifyDataSetChanged.
 */
package com.peltatix.ttc.activities;

import com.peltatix.ttc.Utils.Url;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.MycountKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.adpters.AccountAdapter;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.swipeview.SwipeMenu;
import com.peltatix.ttc.widgets.swipeview.SwipeMenuCreator;
import com.peltatix.ttc.widgets.swipeview.SwipeMenuItem;
import com.peltatix.ttc.widgets.swipeview.Swipelistview;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout content;
    private LinearLayout btm;
    private ProgressBar progressBar;
    private Swipelistview account_list;
    /**
     * The same list instance is handed to AccountAdapter, so it is only changed in place (clear,
     * addAll, remove) and never reassigned.
     */
    private List<MycountKinds> datalist;
    private AccountAdapter adapter;
    // 0 on first load (shows the progress bar), 1 when reloading on resume
    private int temp = 0;

    private TextView myMoney;
    private TextView myJifen;

    private LinearLayout container;
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        temp = 1;
        loadData();
    }

    private void initView() {
        temp = 0;
        // Must be set before loadData runs, because every request reads the "token" key from it,
        // falling back to an empty string when absent.
        sp = mContext.getSharedPreferences(Constant.LOGIN, MODE_PRIVATE);

        findViewById(R.id.actionbar_finish).setOnClickListener(this);

        findViewById(R.id.qiaobaoyue).setOnClickListener(this);
        findViewById(R.id.myjifen).setOnClickListener(this);
        findViewById(R.id.add_account).setOnClickListener(this);
        findViewById(R.id.duihuan).setOnClickListener(this);
        findViewById(R.id.tixian).setOnClickListener(this);

        content = (RelativeLayout) findViewById(R.id.no_people);
        btm = (LinearLayout) findViewById(R.id.btm);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);


        myMoney = (TextView) findViewById(R.id.my_money);
        myJifen = (TextView) findViewById(R.id.my_jifen);

        container = (LinearLayout) findViewById(R.id.container);

        account_list = (Swipelistview) findViewById(R.id.account_list);
        datalist = new ArrayList<>();
        adapter = new AccountAdapter(mContext, datalist);
        account_list.setAdapter(adapter);
        account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's type picks what the edit screen gets: type "1" sends temp "0" with
                // holder, id, bank name, card number and branch; type "2" sends temp "1" with only
                // id, holder and card number; any other type does nothing.
                if (datalist.get(position).getType().equals("1")) {
                    Intent intent = new Intent(MyAccountActivity.this, ReviseMessageActivity.class);
                    intent.putExtra("temp", "0");
                    intent.putExtra("cardholder", datalist.get(position).getCardholder());
                    intent.putExtra("id", datalist.get(position).getA_id());
                    intent.putExtra("bank_name", datalist.get(position).getBank_name());
                    intent.putExtra("bank_card", datalist.get(position).getCard_number());
                    intent.putExtra("bank_where", datalist.get(position).getOpen_account());
                    startActivity(intent);
                } else if (datalist.get(position).getType().equals("2")) {
                    Intent intent = new Intent(MyAccountActivity.this, ReviseMessageActivity.class);
                    intent.putExtra("temp", "1");
                    intent.putExtra("id", datalist.get(position).getA_id());
                    intent.putExtra("cardholder", datalist.get(position).getCardholder());
                    intent.putExtra("bank_card", datalist.get(position).getCard_number());
                    startActivity(intent);
                }
            }
        });

        // Each row gets exactly one menu item, so menu index 0 is the only value the listener
        // below handles; its width is 90dp converted by dp2px, e.g. 270 px on a density 3.0
        // screen.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(15);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
// set creator
        account_list.setMenuCreator(creator);
        account_list.setOnMenuItemClickListener(new Swipelistview.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The position goes along so the success callback can drop the same index
                        // from datalist locally instead of reloading the whole list.
                        deleteAc(datalist.get(position).getA_id(), position);
                        break;
                }
            }
        });
        loadData();
    }

    /**
     * Shows a progress dialog, posts the token and a_id to DELETE_ACCOUNT, and dismisses the
     * dialog in both callbacks. Only a response whose code is the string "0" removes the row; any
     * other code shows the server's reason text, and a network failure shows a fixed toast.
     */
    private void deleteAc(final String a_id, final int position) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("正在删除...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        params.put("a_id", a_id);
        Post(Url.DELETE_ACCOUNT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                dialog.dismiss();
                showShortToast("删除失败！");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                dialog.dismiss();
                JSONObject object = JSON.parseObject(s);
                if (object.getString("code").equals("0")) {
                    datalist.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    /**
     * Posts the token to MY_ACCOUNT and fills the balance, the points and the account list from
     * the "res" object of the response. In every outcome the progress bar ends hidden and the
     * content and bottom bar end visible.
     */
    private void loadData() {
        // With temp 0 (first load) the content is hidden behind the progress bar; with temp 1 the
        // old values stay visible while the request runs.
        if (temp == 0) {
            progressBar.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            btm.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams();
        params.put("token", sp.getString("token", ""));
        Post(Url.MY_ACCOUNT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showShortToast("请求失败！");
                // Restoring the views here keeps a failed first load from leaving the screen stuck
                // on the spinner.
                progressBar.setVisibility(View.GONE);
                btm.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.e("MyAccountActivity", s);
                JSONObject object = JSON.parseObject(s);
                if (object.getString("code").equals("0")) {
                    progressBar.setVisibility(View.GONE);
                    btm.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    myMoney.setText(object.getJSONObject("res").getString("balance"));
                    myJifen.setText(object.getJSONObject("res").getString("integral"));
                    // An empty list is detected by comparing the raw JSON text of "account" with
                    // "[]"; in that branch only the visibility changes and datalist is left as it
                    // was.
                    if (object.getJSONObject("res").getString("account").equals("[]")) {
                        content.setVisibility(View.VISIBLE);
                        account_list.setVisibility(View.GONE);
                    } else {
                        content.setVisibility(View.GONE);
                        account_list.setVisibility(View.VISIBLE);
                        datalist.clear();
                        // Replaces the list contents with the "account" array parsed into
                        // MycountKinds objects.
                        datalist.addAll(JSON.parseArray(object.getJSONObject("res").getString("account"), MycountKinds.class));
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    btm.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    showShortToast(object.getString("reason"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.qiaobaoyue:
                moveToNextPage(MoneyRecordActivity.class);
                break;
            case R.id.myjifen:
                moveToNextPage(JifenRecordActivity.class);
                break;
            case R.id.add_account:
                moveToNextPage(AddaccountActivity.class);
                break;
            case R.id.tixian:
                // Withdrawing needs at least one entry in datalist; with none, only a toast is
                // shown.
                if (datalist.size() == 0) {//请您添加银行卡
                    showShortToast("请您添加银行卡");
                } else {
                    Bundle bundle = new Bundle();
                    // The cast holds because datalist is an ArrayList, which implements
                    // Serializable.
                    bundle.putSerializable("datalist", (Serializable) datalist);
                    moveToNextPage(GetMoneyActivity.class, bundle);
                }
                break;
            case R.id.duihuan:
                moveToNextPage(ShoppingmallActivity.class);
                break;
        }
    }

    /**
     * Converts density-independent pixels to whole screen pixels using the current display
     * metrics, truncating any fraction, e.g. 90 dp at density 2.0 gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}

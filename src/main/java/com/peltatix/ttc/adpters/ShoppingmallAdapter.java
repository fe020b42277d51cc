/*
 * Lists redeemable goods from ExchangegoodsKinds, each row showing an image, a name, a point price
 * and a redeem button. Pressing the button opens a confirmation dialog with an editable delivery
 * address. Confirming with a non-empty address shows a blocking progress dialog and posts the
 * goods id, the saved login token and the address to Url.GET_GOODS. The post goes through a static
 * AsyncHttpClient shared by all instances. A response code of "0" opens a completion dialog, and
 * cancelling that dialog sends message 0x11 to the Handler given to the constructor; any other
 * code, or a failed request, shows a toast.
 */
package com.peltatix.ttc.adpters;

import com.peltatix.ttc.Utils.Url;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.Kinds.ExchangegoodsKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.ShoppingmallActivity;
import com.peltatix.ttc.widgets.Constant;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class ShoppingmallAdapter extends BaseAdapter {
    private List<ExchangegoodsKinds> datalist;
    private Context context;
    private Handler handler;
    private SharedPreferences sp;
    /**
     * One client is shared across every adapter instance, so a cookie store or other setting
     * applied to it affects all of them.
     */
    public static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Nothing in this class assigns cookieStore. Whatever it holds when a redeem request is sent
     * is set on the shared client, replacing that client's previous store.
     */
    public static PersistentCookieStore cookieStore;
    /**
     * Holds the handle of the latest redeem request; each submission overwrites it.
     */
    RequestHandle requestHandle;
    private String mAddress = "";

    public ShoppingmallAdapter(Context context, List<ExchangegoodsKinds> datalist, Handler handler, String mAddress) {
        this.context = context;
        this.datalist = datalist;
        this.handler = handler;
        this.mAddress = mAddress;
        // These preferences come from the file named by Constant.LOGIN. The token is read from
        // them at submit time, not cached here.
        sp = context.getSharedPreferences(Constant.LOGIN, Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingmall_list, null);
            holder = new ViewHolder();
            holder.duihuan = (Button) convertView.findViewById(R.id.duihuan);
            holder.shop_jifen = (TextView) convertView.findViewById(R.id.shop_jifen);
            holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.shop_picture = (ImageView) convertView.findViewById(R.id.shop_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The price label is the integral value followed by the points suffix, so "100" becomes
        // "100积分".
        holder.shop_jifen.setText(datalist.get(position).getEg_integral() + "积分");
        holder.shop_name.setText(datalist.get(position).getEg_name());
        Glide.with(context).load(Url.IMG_HOST + datalist.get(position).getEg_img()).into(holder.shop_picture);
        // Replaced on each bind, so a reused row redeems the goods now at this position. The id
        // and price are read when the button is clicked.
        holder.duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTishi(datalist.get(position).getEg_id(), datalist.get(position).getEg_integral());
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView shop_name, shop_jifen;
        Button duihuan;
        ImageView shop_picture;
    }

    /**
     * Builds and shows the confirmation dialog for one goods item. eg_id is the id sent to the
     * server; jifen is used only in the message text.
     */
    private void showTishi(final String eg_id, String jifen) {
        View view = LayoutInflater.from(context).inflate(R.layout.isduihuan_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.selectPushKind);
        dialog.setContentView(view, new
                ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        // The back key can close the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        TextView showphoneN = (TextView) view.findViewById(R.id.phoneNum);
        showphoneN.setText("兑换本商品将扣除您" + jifen + "积分\n" + "您开心就好");
        View loginout = view.findViewById(R.id.loginout_cancel);
        TextView callPhone = (TextView) view.findViewById(R.id.callphone);
        TextView zhidao_logro = (TextView) view.findViewById(R.id.loginout_finish);
        callPhone.getPaint().setFakeBoldText(true);
        final EditText address = (EditText) view.findViewById(R.id.address);
        // The address field is prefilled from the static ShoppingmallActivity.address and can be
        // edited before confirming.
        address.setText(ShoppingmallActivity.address);
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        zhidao_logro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty address, only a toast is shown and the dialog stays open. The text
                // is not trimmed, so a single space counts as non-empty.
                if (address.getText().toString().isEmpty()) {
                    Toast.makeText(context, "请填入收货地址", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // This ProgressDialog reuses the confirmation dialog's name, so the dismiss
                    // calls in the response callbacks close the progress dialog. The user cannot
                    // cancel it, so it stays until one of those callbacks runs.
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("正在提交兑换信息...");
                    dialog.show();
                    httpClient.setCookieStore(cookieStore);
                    RequestParams params = new RequestParams();
                    params.put("eg_id", eg_id);
                    // An empty string is sent as the token if nothing has been saved under
                    // "token".
                    params.put("token", sp.getString("token", ""));
                    params.put("address", address.getText().toString());
                    requestHandle = httpClient.
                            post(Url.GET_GOODS, params, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    dialog.dismiss();
                                    Toast.makeText(context, "兑换失败！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    // The body must parse as a JSON object with a "code" field.
                                    // Code "0" means success; otherwise the server's "reason" text
                                    // is shown in a toast.
                                    JSONObject ob = JSON.parseObject(responseString);
                                    if (ob.getString("code").equals("0")) {
                                        dialog.dismiss();
                                        showfinishDialog();
                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(context, ob.getString("reason"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows the completion dialog, sized to its content, which the back key or an outside touch
     * can close.
     */
    private void showfinishDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.shopmall_finish_dialog, null, false);
        final Dialog dialog = new Dialog(context, R.style.selectPushKind);
        dialog.setContentView(dialogView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        //设置收否可以按返回键取消
        dialog.setCancelable(true);
        //将属性设置给窗体
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lsdParams = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lsdParams);
        dialog.show();
        // Only cancellation (back key or outside touch) fires this listener, which sends message
        // 0x11 to the handler; a plain dismiss() would not.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.sendEmptyMessage(0x11);
            }
        });
    }
}

/*
 * Shows MycountKinds accounts as rows, each with an icon and label picked from the entry's type,
 * plus its card number. getView inflates acount_adpter_item only when no recycled view is offered
 * and caches the child views in a Zujian holder stored as the view's tag. It rebinds that holder
 * on every call. The list given to the constructor is kept by reference, not copied, so changes to
 * it appear once the adapter is notified.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.MycountKinds;
import com.peltatix.ttc.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter{
    private Context context;
    private List<MycountKinds> datalist;

    public AccountAdapter(Context context,List<MycountKinds> datalist) {
        this.context=context;
        this.datalist=datalist;
    }
    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return this.datalist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the MycountKinds entry; the entry is read from
        // datalist.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Zujian zujian=null;
        // A null convertView means no row is free to reuse, so the layout is inflated and its
        // views looked up once; otherwise the holder comes back from the tag that only this branch
        // sets.
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.acount_adpter_item,null);
            zujian=new Zujian();
            zujian.account_kinds= (TextView) convertView.findViewById(R.id.account_kinds);
            zujian.bank_kinds= (ImageView) convertView.findViewById(R.id.bank_kinds);
            zujian.bank_cards= (TextView) convertView.findViewById(R.id.bank_card);
            zujian.countent= (RelativeLayout) convertView.findViewById(R.id.countent);
            zujian.fenge= convertView.findViewById(R.id.fengex);

            convertView.setTag(zujian);

        }else {
            zujian= (Zujian) convertView.getTag();

        }
        // The divider is hidden on the last row and shown on every other, recycled rows included.
        zujian.fenge.setVisibility(position==getCount()-1 ? View.GONE : View.VISIBLE);

        // Types "1" and "2" each set an icon and label; any other type sets neither, so a recycled
        // row keeps what it showed before.
        if (this.datalist.get(position).getType().equals("1")){
            zujian.bank_kinds.setBackgroundResource(R.mipmap.icon_yinhangka);
            zujian.account_kinds.setText("银行卡");
        }else if (this.datalist.get(position).getType().equals("2")){
            zujian.bank_kinds.setBackgroundResource(R.mipmap.icon_zhifubao);
            zujian.account_kinds.setText("支付宝");
        }
        zujian.bank_cards.setText(this.datalist.get(position).getCard_number());
        return convertView;
    }
    class Zujian{
        TextView account_kinds;
        ImageView bank_kinds;
        TextView bank_cards;
        RelativeLayout countent;
        View fenge;
    }
}

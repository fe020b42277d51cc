/*
 * Fills each row of a points-redemption record list from a RecordKinds list. Each row shows the
 * record's name, its amount with a leading minus sign, its creation time, and a status label
 * chosen from its state code. Rows are reused: the first bind of a view inflates the layout and
 * stores its four TextViews in a ViewHolder tag. Later binds only read that tag and overwrite the
 * texts.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.RecordKinds;
import com.peltatix.ttc.R;

import java.util.List;

public class JifenrecordAdpter extends BaseAdapter {
    private List<RecordKinds> datalist;
    private Context context;

    public JifenrecordAdpter(Context context, List<RecordKinds> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself rather than the RecordKinds at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jifenrecord_adpter_item, null);
            holder = new ViewHolder();
            holder.jifen_state = (TextView) convertView.findViewById(R.id.jifen_state);
            holder.account_kinds = (TextView) convertView.findViewById(R.id.account_kinds);
            holder.account_money = (TextView) convertView.findViewById(R.id.account_money);
            holder.account_time = (TextView) convertView.findViewById(R.id.account_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.account_kinds.setText(datalist.get(position).getR_name());
        // The amount is shown as a deduction, so a number of 50 is displayed as "-50".
        holder.account_money.setText("-" + datalist.get(position).getNumber());
        holder.account_time.setText(datalist.get(position).getCreate_time());
        // State "1" maps to the in-progress label, "0" to success and "2" to failure. getState()
        // must not be null, since equals is called on it.
        if (datalist.get(position).getState().equals("1")) {
            holder.jifen_state.setText("兑换商品处理中");
        } else if (datalist.get(position).getState().equals("0")) {
            holder.jifen_state.setText("兑换商品成功");
        } else if (datalist.get(position).getState().equals("2")) {
            holder.jifen_state.setText("兑换商品失败");
        }
        return convertView;
    }

    class ViewHolder {
        TextView account_kinds, account_money, account_time, jifen_state;
    }
}

/*
 * Fills rows of a balance-record list from RecordKinds. Each row shows a name, a time and an
 * amount, plus a withdrawal progress label only for records of type "1". Rows are reused through a
 * ViewHolder stored as the view's tag. Each bind therefore sets every field, including the label's
 * visibility, so values from a previous record do not remain on a reused row.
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

public class MoneyrecordAdpter extends BaseAdapter {
    private List<RecordKinds> datalist;
    private Context context;


    public MoneyrecordAdpter(Context context, List<RecordKinds> datalist) {
        this.context = context;
        this.datalist = datalist;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.money_record_item, null);
            holder = new ViewHolder();
            holder.account_kinds = (TextView) convertView.findViewById(R.id.account_kinds);
            holder.account_money = (TextView) convertView.findViewById(R.id.account_money);
            holder.account_time = (TextView) convertView.findViewById(R.id.account_time);
            holder.account_progress = (TextView) convertView.findViewById(R.id.account_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.account_kinds.setText(datalist.get(position).getR_name());
        holder.account_time.setText(datalist.get(position).getCreate_time());
        // Type "3" shows the amount unsigned with no progress label, and the final else branch
        // handles any other type the same way. getR_type() must not be null.
        if (datalist.get(position).getR_type().equals("3")) {
            holder.account_progress.setVisibility(View.GONE);
            holder.account_money.setText(datalist.get(position).getNumber());
        } else if (datalist.get(position).getR_type().equals("1")) {
            holder.account_progress.setVisibility(View.VISIBLE);
            // Withdrawal state "1" is in progress, "0" succeeded and "2" failed. Any other state
            // clears the label, so a reused row does not show an earlier record's text.
            if (datalist.get(position).getState().equals("1")) {
                holder.account_progress.setText("提现处理中");
            } else if (datalist.get(position).getState().equals("0")) {
                holder.account_progress.setText("提现成功");
            } else if (datalist.get(position).getState().equals("2")) {
                holder.account_progress.setText("提现失败");
            } else {
                holder.account_progress.setText("");
            }
            // Withdrawals are shown as deductions, so a number of 200 appears as "-200".
            holder.account_money.setText("-" + datalist.get(position).getNumber());
        } else {
            holder.account_progress.setVisibility(View.GONE);
            holder.account_money.setText(datalist.get(position).getNumber());
        }
        return convertView;
    }

    class ViewHolder {
        TextView account_kinds, account_money, account_time, account_progress;
    }
}

/*
 * Shows a ranked list of BrandKinds, with one row per brand showing its rank, name and sales
 * number. Each getView call inflates a fresh row. The ViewHolder set as the tag only groups the
 * views looked up for that single call.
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

import com.peltatix.ttc.Kinds.BrandKinds;
import com.peltatix.ttc.R;

import java.util.List;

public class BrandtrademarkAdpter extends BaseAdapter {
    private Context context;
    private List<BrandKinds> datalist;

    public BrandtrademarkAdpter(Context context, List<BrandKinds> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return this.datalist.size();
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
        // Item views are always inflated anew, never recycled
        convertView = LayoutInflater.from(context).inflate(R.layout.brandtrademark_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.hownum = (TextView) convertView.findViewById(R.id.money_num);
        holder.rank_bg = (ImageView) convertView.findViewById(R.id.img_rank_bg);
        holder.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
        holder.rank = (TextView) convertView.findViewById(R.id.rank);
        holder.mName = (TextView) convertView.findViewById(R.id.mName);
        convertView.setTag(holder);
        // Only the first three rows, positions 0 to 2, get the icon2_bg2 image; later rows keep
        // the layout's default image, which holds only because rows are never reused.
        if (position < 3){
            holder.rank_bg.setImageResource(R.mipmap.icon2_bg2);
        }
        // Ranks count from one, so position 0 shows "1" and position 9 shows "10".
        holder.rank.setText(String.valueOf(position + 1));
        holder.hownum.setText(datalist.get(position).getSales_number());
        holder.mName.setText(datalist.get(position).getB_name());
        return convertView;
    }

    class ViewHolder {

        TextView rank;
        TextView hownum;
        ImageView rank_bg;
        TextView mName;
        RelativeLayout itemview;
    }
}

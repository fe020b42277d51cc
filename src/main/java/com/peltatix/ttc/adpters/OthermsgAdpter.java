/*
 * Binds each entry of datalist to an othermsg_item row with five text fields: name, company,
 * brand, o_status and s_date. Row views are recycled, and a ViewHolder stored in the tag holds the
 * five TextViews so rebinding only sets text.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.OtermsgKinds;
import com.peltatix.ttc.R;

import java.util.List;

public class OthermsgAdpter extends BaseAdapter {
    private Context context;
    private List<OtermsgKinds> datalist;

    public OthermsgAdpter(Context context, List<OtermsgKinds> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated only when no recycled view is offered; the holder is created with it and stays
        // attached through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.othermsg_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.other_name);
            holder.company = (TextView) convertView.findViewById(R.id.other_company);
            holder.brand = (TextView) convertView.findViewById(R.id.other_brand);
            holder.status = (TextView) convertView.findViewById(R.id.other_status);
            holder.time = (TextView) convertView.findViewById(R.id.other_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, overwriting text left from the row's previous item.
        OtermsgKinds kinds = datalist.get(position);
        holder.name.setText(kinds.getName());
        holder.company.setText(kinds.getCompany());
        holder.brand.setText(kinds.getBrand());
        // Status and date are shown as raw strings with no mapping.
        holder.status.setText(kinds.getO_status());
        holder.time.setText(kinds.getS_date());
        return convertView;
    }

    class ViewHolder {
        TextView name, company, brand, status, time;
    }
}

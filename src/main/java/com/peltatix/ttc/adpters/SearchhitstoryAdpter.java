/*
 * Lists search history strings, each row with a delete control. A tap does not change datalist
 * here; it sends a Message carrying the row position under "position" to the handler supplied by
 * the owner, which acts on it.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.ttc.R;

import java.util.List;

/**
 * Search history. A row's delete button hands its position to the handler, which removes it.
 */
public class SearchhitstoryAdpter extends BaseAdapter {
    private Context context;
    private List<String> datalist;
    private Handler handler;

    public SearchhitstoryAdpter(Context context, List<String> datalist, Handler handler) {
        this.context = context;
        this.datalist = datalist;
        this.handler = handler;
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

    /**
     * position is final so the delete listener can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.history_name);
            holder.delete = (TextView) convertView.findViewById(R.id.history_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(datalist.get(position));
        // Replaced on each bind, so a recycled row reports the position it currently shows; the
        // value is fixed at bind time until the next refresh.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage takes a pooled Message already targeted at this handler; the
                // position travels in its data bundle.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView delete;
    }
}

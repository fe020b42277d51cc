/*
 * Binds notice rows from datalist: title, a start-end time range and an image from Url.IMG_HOST.
 * Row views are recycled through a ViewHolder kept in the view's tag, and each bind sets a fresh
 * click listener that starts WebActivity with that row's href and title.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltatix.ttc.Kinds.NoticeKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.Utils.Url;
import com.peltatix.ttc.activities.WebActivity;

import java.util.List;

/**
 * Notice rows. A row click opens the notice's page in WebActivity.
 */
public class NoticefragmentAdpter extends BaseAdapter {
    private Context context;
    private List<NoticeKinds> datalist;

    public NoticefragmentAdpter(Context context, List<NoticeKinds> datalist) {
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
        // First use of a row view inflates it and caches its children in the tag; recycled views
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.notice_img);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.time = (TextView) convertView.findViewById(R.id.notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // final so the click listener captures this row's notice.
        final NoticeKinds kinds = datalist.get(position);
        holder.title.setText(kinds.getTitle());
        // Shown as start, " - ", end, exactly as the strings arrive.
        holder.time.setText(kinds.getStart_time() + " - " + kinds.getEnd_time());
        // The image URL is IMG_HOST followed by the notice's n_img path.
        Glide.with(context).load(Url.IMG_HOST + kinds.getN_img()).centerCrop().into(holder.img);
        // Set on every bind, so a recycled view opens the notice it now shows, not the one it was
        // first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                // "url" and "title" are the keys WebActivity reads.
                intent.putExtra("url", kinds.getHref());
                intent.putExtra("title", kinds.getTitle());
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title, time;
    }
}

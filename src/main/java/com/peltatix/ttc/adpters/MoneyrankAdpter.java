/*
 * Renders a ranked list of MoneyrankKinds, one row per entry with its rank number, balance, name
 * and avatar. Every getView call inflates a fresh row and a new ViewHolder, so nothing carries
 * over between positions. The first three rows get a distinct rank background. Binding the first
 * or last row also writes -1 under the key "position" in the preferences file named by
 * Constant.IS_CALL, which the constructor opened once.
 */
package com.peltatix.ttc.adpters;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.MoneyrankKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class MoneyrankAdpter extends BaseAdapter {
    private List<MoneyrankKinds> datalist;
    private Context context;
    private SharedPreferences sp;

    public MoneyrankAdpter(Context context, List<MoneyrankKinds> datalist) {
        this.context = context;
        this.datalist = datalist;
        sp = context.getSharedPreferences(Constant.IS_CALL, Context.MODE_PRIVATE);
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
        // The passed convertView is always replaced by a new inflation, so the conditional
        // background set below never has to be cleared for later positions.
        convertView = LayoutInflater.from(context).inflate(R.layout.money_rank_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.hownum = (TextView) convertView.findViewById(R.id.money_num);
        holder.people_picture = (RoundImageView) convertView.findViewById(R.id.touxiang);
        holder.rank_bg = (ImageView) convertView.findViewById(R.id.img_rank_bg);
        holder.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
        holder.rank = (TextView) convertView.findViewById(R.id.rank);
        holder.mName = (TextView) convertView.findViewById(R.id.mName);
        convertView.setTag(holder);
        // 在列表首尾处重置保存的位置
        if (position == 0 || position == datalist.size() - 1) {
            // For a one-item list, position 0 is both first and last, so the reset runs once.
            // commit() writes synchronously on the calling thread.
            Log.e("clear", "clear");
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("position", -1);
            editor.commit();
        }
        // Positions 0, 1 and 2 (ranks 1 to 3) get the highlight background; the rest keep the
        // layout's default.
        if (position < 3) {
            holder.rank_bg.setImageResource(R.mipmap.icon2_bg2);
        }
        holder.rank.setText(String.valueOf(position + 1));
        holder.hownum.setText(datalist.get(position).getBalance());
        holder.mName.setText(datalist.get(position).getName());
        // getUser_img() must not be null. An empty string selects the bundled default avatar;
        // anything else is appended to Url.IMG_HOST and loaded by Glide.
        if (datalist.get(position).getUser_img().equals("")) {
            holder.people_picture.setImageResource(R.drawable.ease_default_avatar);
        } else {
            Glide.with(context).load(Url.IMG_HOST + datalist.get(position).getUser_img()).into(holder.people_picture);
        }
        return convertView;
    }

    class ViewHolder {
        TextView hownum, rank, mName;
        ImageView rank_bg;
        RoundImageView people_picture;
        RelativeLayout itemview;
    }
}

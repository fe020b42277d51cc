/*
 * Shows CircleKinds search results in the circle_list_item row layout, reusing rows through a
 * ViewHolder stored in each view's tag. Each row shows brand, avatar, name, rank, sex and
 * distance. A tap saves the person's avatar path and name under their phone number in the
 * Constant.CHAT_IMG and Constant.CHAT_TITLE preference files. Then ChatActivity starts with that
 * phone as "userId" and the name as "title". The distance is shown as stored, without parsing,
 * conversion or rounding.
 */
package com.peltatix.ttc.adpters;

import com.peltatix.ttc.Utils.Url;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.CircleKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.ChatActivity;
import com.peltatix.ttc.widgets.Constant;
import com.peltatix.ttc.widgets.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class CirclesearchResultAdpter extends BaseAdapter{
    private Context context;
    private List<CircleKinds> datalist;
    private SharedPreferences sp;//保存聊天头像
    private SharedPreferences sp1;//保存聊天名字
    public CirclesearchResultAdpter(Context context, List<CircleKinds> list) {
        this.context = context;
        this.datalist = list;
        sp = context.getSharedPreferences(Constant.CHAT_IMG, Context.MODE_PRIVATE);
        sp1 = context.getSharedPreferences(Constant.CHAT_TITLE, Context.MODE_PRIVATE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_list_item, null);
            holder = new ViewHolder();
            holder.people_car = (TextView) convertView.findViewById(R.id.people_car);
            holder.people_head = (RoundImageView) convertView.findViewById(R.id.people_head);
            holder.people_name = (TextView) convertView.findViewById(R.id.people_name);
            holder.people_rank = (TextView) convertView.findViewById(R.id.people_rank);
            holder.people_sex = (TextView) convertView.findViewById(R.id.people_sex);
            holder.people_where = (TextView) convertView.findViewById(R.id.people_where);
            holder.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.people_car.setText(datalist.get(position).getBrand());
        // The avatar URL is always Url.IMG_HOST followed by the stored path, on every bind; a new
        // load replaces the image left on a recycled row.
        Glide.with(context).load(Url.IMG_HOST + datalist.get(position).getUser_img()).centerCrop().into(holder.people_head);
        holder.people_name.setText(datalist.get(position).getName());
        holder.people_rank.setText(datalist.get(position).getRank());
        holder.people_sex.setText(datalist.get(position).getSex());
        // The stored distance text is shown with the unit suffix appended, so whatever string the
        // entry holds appears as it is.
        holder.people_where.setText(datalist.get(position).getDistance() +"米");
        // A fresh listener per bind ties the tap to the entry this row shows now, not the one it
        // showed before recycling.
        holder.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                // Both preference writes use the phone number as key and are committed
                // synchronously, so they are saved before the chat activity is started.
                SharedPreferences.Editor editor=sp.edit();
                SharedPreferences.Editor editor1=sp1.edit();
                intent.putExtra("userId", datalist.get(position).getUser_phone());
                intent.putExtra("title",datalist.get(position).getName());
                editor.putString(datalist.get(position).getUser_phone(), datalist.get(position).getUser_img());
                editor.commit();
                editor1.putString(datalist.get(position).getUser_phone(),datalist.get(position).getName());
                editor1.commit();
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView people_rank;//等级排名
        TextView people_name;//名字
        RoundImageView people_head;//头像
        TextView people_sex;//性别
        TextView people_car;//车型
        TextView people_where;//距离
        RelativeLayout itemview;
    }
}

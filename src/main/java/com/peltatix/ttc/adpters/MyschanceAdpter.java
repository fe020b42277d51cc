/*
 * Lists MytuijianKinds entries as clickable rows. Each row shows status, name, customer name, a
 * grade icon, and the creation time split into a date part and a time part. Row views are reused
 * through a ZuJian holder kept in the view's tag. Tapping a row starts ChanceDetailActivity with
 * the entry's o_id passed as the "o_id" extra.
 */
package com.peltatix.ttc.adpters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.MytuijianKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.ChanceDetailActivity;

import java.util.List;

public class MyschanceAdpter extends BaseAdapter {
    private List<MytuijianKinds> datalist;
    private Context context;

    public MyschanceAdpter(Context context, List<MytuijianKinds> datalist) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZuJian zuJian;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mychance_adpter, null);
            zuJian = new ZuJian();
            zuJian.chename = (TextView) convertView.findViewById(R.id.chename);
            zuJian.dengji = (ImageView) convertView.findViewById(R.id.my_grade_rank);
            zuJian.kehuname = (TextView) convertView.findViewById(R.id.kehuname);
            zuJian.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
            zuJian.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
            zuJian.time = (TextView) convertView.findViewById(R.id.time);
            zuJian.date_detail = (TextView) convertView.findViewById(R.id.time_detail);
            convertView.setTag(zuJian);
        } else {
            zuJian = (ZuJian) convertView.getTag();
        }
        zuJian.zhuangtai.setText(datalist.get(position).getStatus());
        zuJian.chename.setText(datalist.get(position).getB_name());
        // Grades "H", "A" and "B" each pick an icon; for any other grade the icon view keeps
        // whatever it already showed. getGrade() must not be null.
        if (datalist.get(position).getGrade().equals("H")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_zt);
        } else if (datalist.get(position).getGrade().equals("A")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_a);
        } else if (datalist.get(position).getGrade().equals("B")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_b);
        }
        // getCreatedate() must contain a space. Otherwise indexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        String the_time = datalist.get(position).getCreatedate();
        // The split is at the first space. For "aaa bbb", the date field gets "aaa" and the detail
        // field gets " bbb", which keeps the leading space.
        String the_date = the_time.substring(0, the_time.indexOf(" "));
        String the_detail_time = the_time.substring(the_time.indexOf(" "));
        zuJian.time.setText(the_date);
        zuJian.date_detail.setText(the_detail_time);
        // A new listener is set on every bind, so a reused row opens the entry now at this
        // position. Position is declared final so the anonymous class can capture it.
        zuJian.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChanceDetailActivity.class);
                intent.putExtra("o_id", datalist.get(position).getO_id());
                v.getContext().startActivity(intent);
            }
        });
        zuJian.kehuname.setText(datalist.get(position).getCustomer_name());
        return convertView;
    }

    class ZuJian {
        TextView chename, kehuname, zhuangtai, time, date_detail;
        ImageView dengji;
        RelativeLayout itemview;
    }
}

/*
 * Shows search results of ChancesearchKinds as rows with a grade icon, creation time, name,
 * customer name and status, reusing row views through a ZuJian holder in the view tag. The type
 * passed to the constructor decides which screen a tapped row opens. A type of 0 starts
 * ChanceDetailActivity and any other value starts GetchancedetailActivity, both with the entry's
 * o_id under the "o_id" extra.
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

import com.peltatix.ttc.Kinds.ChancesearchKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.ChanceDetailActivity;
import com.peltatix.ttc.activities.GetchancedetailActivity;

import java.util.List;

public class SearchResultAdpter extends BaseAdapter {
    private List<ChancesearchKinds> datalist;
    /**
     * Set once at construction; nothing in this class changes it afterwards.
     */
    private int type = 0;
    private Context context;

    public SearchResultAdpter(Context context, List<ChancesearchKinds> datalist, int type) {
        this.context = context;
        this.type = type;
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZuJian zuJian;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
            zuJian = new ZuJian();
            zuJian.chename = (TextView) convertView.findViewById(R.id.chename);
            zuJian.dengji = (ImageView) convertView.findViewById(R.id.my_grade_rank);
            zuJian.kehuname = (TextView) convertView.findViewById(R.id.kehuname);
            zuJian.zhuangtai = (TextView) convertView.findViewById(R.id.zhuangtai);
            zuJian.itemview = (RelativeLayout) convertView.findViewById(R.id.itemview);
            zuJian.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(zuJian);
        } else {
            zuJian = (ZuJian) convertView.getTag();
        }
        // Grades "H", "A" and "B" select an icon. Any other grade clears the drawable, so a reused
        // row drops the icon of the record it showed before. getGrade() must not be null.
        if (datalist.get(position).getGrade().equals("H")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_zt);
        } else if (datalist.get(position).getGrade().equals("A")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_a);
        } else if (datalist.get(position).getGrade().equals("B")) {
            zuJian.dengji.setImageResource(R.mipmap.icon_b);
        } else {
            zuJian.dengji.setImageDrawable(null);
        }
        // The creation time string is shown whole, without splitting.
        zuJian.time.setText(datalist.get(position).getCreatedate());
        zuJian.chename.setText(datalist.get(position).getB_name());
        zuJian.kehuname.setText(datalist.get(position).getCustomer_name());
        zuJian.zhuangtai.setText(datalist.get(position).getStatus());
        // The listener is replaced on each bind and reads type only when clicked. It therefore
        // targets the record at this position and the screen chosen at construction.
        zuJian.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    Intent intent = new Intent(v.getContext(), ChanceDetailActivity.class);
                    intent.putExtra("o_id", datalist.get(position).getO_id());
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), GetchancedetailActivity.class);
                    intent.putExtra("o_id", datalist.get(position).getO_id());
                    v.getContext().startActivity(intent);
                }

            }
        });
        return convertView;
    }

    class ZuJian {
        TextView chename, kehuname, zhuangtai, time;
        ImageView dengji;
        RelativeLayout itemview;
    }
}

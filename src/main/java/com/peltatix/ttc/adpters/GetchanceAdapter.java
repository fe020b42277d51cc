/*
 * Lists MychanceKinds entries, each showing its status, b_name, customer name, creation date, a
 * grade badge, and an extra marker when is_call is "1". Entries whose o_type is "3" use the hui_
 * badge variants and other text colours. Tapping such an entry shows a centred dialog built from
 * chance_out_dialog; tapping any other entry starts GetchancedetailActivity with its o_id. Rows
 * are reused through a ZuJian holder kept in the view tag, so every bind sets each styled property
 * for its own entry.
 */
package com.peltatix.ttc.adpters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.MychanceKinds;
import com.peltatix.ttc.R;
import com.peltatix.ttc.activities.GetchancedetailActivity;

import java.util.List;

public class GetchanceAdapter extends BaseAdapter{
    private Context context;
    private List<MychanceKinds> datalist;
    public GetchanceAdapter(Context context,List<MychanceKinds> datalist){
        this.context=context;
        this.datalist=datalist;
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
        ZuJian zuJian=null;
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.mychance_adpter,null);
            zuJian=new ZuJian();
            zuJian.chename= (TextView) convertView.findViewById(R.id.chename);
            zuJian.dengji= (ImageView) convertView.findViewById(R.id.my_grade_rank);
            zuJian.kehuname= (TextView) convertView.findViewById(R.id.kehuname);
            zuJian.zhuangtai= (TextView) convertView.findViewById(R.id.zhuangtai);
            zuJian.itemview= (RelativeLayout) convertView.findViewById(R.id.itemview);
            zuJian.creat_time= (TextView) convertView.findViewById(R.id.time);
            zuJian.chance_state= (TextView) convertView.findViewById(R.id.time_detail);
            convertView.setTag(zuJian);
        }else {
            zuJian= (ZuJian) convertView.getTag();
        }
        // getGrade, getO_type and getIs_call must not be null, because equals is called on each of
        // them below.
        zuJian.zhuangtai.setText(datalist.get(position).getStatus());
        zuJian.chename.setText(datalist.get(position).getB_name());
        zuJian.kehuname.setText(datalist.get(position).getCustomer_name());
        // Grades H, A and B each have a normal badge and a grey hui_ variant for o_type "3". Any
        // other grade clears the image, so a recycled row drops its previous badge.
        if (datalist.get(position).getGrade().equals("H")){
            if (datalist.get(position).getO_type().equals("3")){
                zuJian.dengji.setImageResource(R.mipmap.hui_icon2_h);
            }else {
                zuJian.dengji.setImageResource(R.mipmap.icon_zt);
            }
        }else if (datalist.get(position).getGrade().equals("A")){
            if (datalist.get(position).getO_type().equals("3")){
                zuJian.dengji.setImageResource(R.mipmap.hui_icon2_a);
            }else {
                zuJian.dengji.setImageResource(R.mipmap.icon_a);
            }
        }else if (datalist.get(position).getGrade().equals("B")){
            if (datalist.get(position).getO_type().equals("3")){
                zuJian.dengji.setImageResource(R.mipmap.hui_icon2_b);
            }else {
                zuJian.dengji.setImageResource(R.mipmap.icon_b);
            }
        }else {
            zuJian.dengji.setImageDrawable(null);
        }

        // Entries with o_type "3" give the name and status the same colour, and the others give
        // them different colours; both colours are set in either branch, which replaces a recycled
        // row's styling.
        if(datalist.get(position).getO_type().equals("3")){
            zuJian.chename.setTextColor(0xff646464);
            zuJian.zhuangtai.setTextColor(0xff646464);
        }else{
            zuJian.chename.setTextColor(0xff323232);
            zuJian.zhuangtai.setTextColor(0xff438ace);
        }
        zuJian.creat_time.setText(datalist.get(position).getCreatedate());
        // When is_call is "1", the time_detail view is shown with a fixed background, text, size
        // 13 and colour; otherwise it is only hidden, so the styling from the first branch is
        // never visible on other rows.
        if(datalist.get(position).getIs_call().equals("1")){
            zuJian.chance_state.setVisibility(View.VISIBLE);
            zuJian.chance_state.setBackgroundColor(0xffeaeaea);
            zuJian.chance_state.setText("未处理");
            zuJian.chance_state.setTextSize(13);
            zuJian.chance_state.setTextColor(0xffdd2c19);
        }else {
            Log.e("GetchanceAdapter",datalist.get(position).getCustomer_name());
               zuJian.chance_state.setVisibility(View.GONE);
        }
        zuJian.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from the list at tap time, not at bind time, so the o_type
                // check uses whatever the list holds at that position then.
                if (datalist.get(position).getO_type().equals("3")){
                    showDialog();
                }else {
                    // The detail screen receives the entry's o_id as the "o_id" extra and is
                    // started from the tapped view's context.
                    Intent intent=new Intent(v.getContext(), GetchancedetailActivity.class);
                    intent.putExtra("o_id",datalist.get(position).getO_id());
                    Log.e("GetchanceAdapter",datalist.get(position).getO_id());
                    v.getContext().startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ZuJian{
        TextView chename;
        TextView kehuname;
        ImageView dengji;
        TextView zhuangtai;
        TextView creat_time;//下单时间
        TextView chance_state;//下单状态
        RelativeLayout itemview;

    }

    /**
     * Each call builds a new dialog from chance_out_dialog with the selectPushKind style. The
     * dialog wraps its content, sits in the centre of the screen, and closes on back or on a touch
     * outside it.
     */
    private void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.chance_out_dialog,null);
        final Dialog dialog = new Dialog(context, R.style.selectPushKind);

        android.view.WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(view, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        android.view.Window dialogwindow=dialog.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp =dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();
    }


}

/*
 * Lists MycountKinds accounts as single-choice rows, each showing an icon, a label, the card
 * number and a radio button. Tapping a row marks it as the only selected entry in the state map,
 * redraws the list and sends the tapped position to the handler given at construction. getView
 * reads the same map to set each radio button, so the selection holds as rows are recycled. The
 * row views are cached in a Zujian holder stored as each view's tag.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.MycountKinds;
import com.peltatix.ttc.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddmoneyAdapter extends BaseAdapter {
    private Context context;
    private List<MycountKinds> datalist;
    private Handler handler;
    /**
     * Maps a position, written as a decimal string, to whether that row is selected; entries are
     * added as rows are drawn, and after any tap at most one of them is true.
     */
    private HashMap<String, Boolean> state = new HashMap<>();

    public AddmoneyAdapter(Context context, List<MycountKinds> datalist, Handler handler) {
        this.context = context;
        this.datalist = datalist;
        this.handler = handler;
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
        Zujian zujian = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.addmoney_adpter, null);
            zujian = new Zujian();
            zujian.account_kinds = (TextView) convertView.findViewById(R.id.account_kinds);
            zujian.bank_kinds = (ImageView) convertView.findViewById(R.id.bank_kinds);
            zujian.bank_cards = (EditText) convertView.findViewById(R.id.bank_card);
            zujian.countent = (RelativeLayout) convertView.findViewById(R.id.countent);
            zujian.fenge = convertView.findViewById(R.id.fengex);
            zujian.radioButton = (RadioButton) convertView.findViewById(R.id.radiobtn);
            convertView.setTag(zujian);

        } else {
            zujian = (Zujian) convertView.getTag();

        }
        zujian.fenge.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // The radio button is made non-focusable, and the card field is made neither focusable nor
        // clickable, so the card number only displays text.
        zujian.radioButton.setFocusable(false);
       zujian.bank_cards.setText(this.datalist.get(position).getCard_number());
        zujian.bank_cards.setFocusable(false);
        zujian.bank_cards.setClickable(false);
        if (this.datalist.get(position).getType().equals("1")) {
            zujian.bank_kinds.setBackgroundResource(R.mipmap.icon_yinhangka);
            zujian.account_kinds.setText("银行卡");
        } else if (this.datalist.get(position).getType().equals("2")) {
            zujian.bank_kinds.setBackgroundResource(R.mipmap.icon_zhifubao);
            zujian.account_kinds.setText("支付宝");
        }
        // A new listener is attached on each bind, replacing the one from the row's earlier
        // position, so a recycled row reports the position it shows now.
        zujian.countent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every known key is cleared before this one is set, which keeps one selection;
                // e.g. tapping row 2 turns {"0":true,"2":false} into {"0":false,"2":true}.
                Iterator<String> iterator = state.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    state.put(key, false);
                }
                state.put(String.valueOf(position), true);
                // Redraws the list so every visible radio button picks up the new state.
                AddmoneyAdapter.this.notifyDataSetChanged();
                // The handler gets the tapped index under the "position" key in the message's data
                // bundle; the message's what field is left at its default.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                message.setData(bundle);
                handler.sendMessage(message);

            }
        });
        boolean res;
        // A position that was never drawn, or is stored as false, counts as unselected and is
        // recorded as false, so a later tap clears it along with the others.
        if (state.get(String.valueOf(position)) == null || state.get(String.valueOf(position)) == false) {
            res = false;
            state.put(String.valueOf(position), false);


        } else
            res = true;


        zujian.radioButton.setChecked(res);
        return convertView;
    }

    class Zujian {

        TextView account_kinds;
        ImageView bank_kinds;
        EditText bank_cards;
        RelativeLayout countent;
        View fenge;
        RadioButton radioButton;
    }
}

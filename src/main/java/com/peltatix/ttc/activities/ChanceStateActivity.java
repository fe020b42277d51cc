/*
 * Draws a four-step progress timeline for a lead from the state list and the platform flag that
 * ChanceDetailActivity passes in. Each ChancestataKinds entry's status label is matched to a step,
 * and its date goes into that step's time view. loadpage takes one of two paths. When the platform
 * flag is "1", it marks the booking and deal steps according to whether they appear in the list.
 * Otherwise it uses the list length to decide how many steps the lead has reached.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.ttc.Kinds.ChancestataKinds;
import com.peltatix.ttc.R;

import java.util.ArrayList;
import java.util.List;

public class ChanceStateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * circleN and timeN are the marker and date of step N, in the order: submitted, friend agreed,
     * friend booked a car, deal closed.
     */
    private TextView last_state, circle1, time1, circle2, time2, circle3, time3, circle4, time4;
    private View img1, img2, img3;
    private RelativeLayout ly_one, ly_two, ly_three, ly_four;
    private List<ChancestataKinds> datalist;
    private String chance_state;
    /**
     * These two flags are set only on the platform path, when a booking entry or a deal entry is
     * found.
     */
    private boolean qur_char = false;
    private boolean qur_complet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chance_state);

        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        circle1 = (TextView) findViewById(R.id.circle1);
        circle2 = (TextView) findViewById(R.id.circle2);
        circle3 = (TextView) findViewById(R.id.circle3);
        circle4 = (TextView) findViewById(R.id.circle4);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        time3 = (TextView) findViewById(R.id.time3);
        time4 = (TextView) findViewById(R.id.time4);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        ly_one = (RelativeLayout) findViewById(R.id.ly_one);
        ly_two = (RelativeLayout) findViewById(R.id.ly_two);
        ly_three = (RelativeLayout) findViewById(R.id.ly_three);
        ly_four = (RelativeLayout) findViewById(R.id.ly_foure);
        last_state = (TextView) findViewById(R.id.last_state);
        datalist = new ArrayList<>();
        datalist.clear();
        // Swaps the empty list for the caller's list; the "datalist" and "chance_state" extras
        // must both be present.
        datalist = (List<ChancestataKinds>) getIntent().getSerializableExtra("datalist");
        chance_state = getIntent().getStringExtra("chance_state");
        loadpage();
    }

    private void loadpage() {

        // Platform path: each matched status writes its date, whatever its position in the list.
        if (chance_state.equals("1")) {
            last_state.setText("平台完成");
            for (int i = 0; i < datalist.size(); i++) {

                if (datalist.get(i).getO_status().equals("提交完成")) {
                    time1.setText(datalist.get(i).getS_date());
                }
                if (datalist.get(i).getO_status().equals("好友同意")) {
                    time2.setText(datalist.get(i).getS_date());
                }
                if (datalist.get(i).getO_status().equals("好友订车")) {
                    time3.setText(datalist.get(i).getS_date());
                    qur_char = true;
                }
                if (datalist.get(i).getO_status().equals("好友成交")) {
                    time4.setText(datalist.get(i).getS_date());
                    qur_complet = true;
                }
            }
            // With both booking and deal, the fourth marker turns gray. With only a deal, step
            // three is hidden and the fourth marker is renumbered 3, so the timeline reads 1, 2,
            // 3. With only a booking, the third marker turns gray.
            if (qur_char && qur_complet){
                circle4.setBackgroundResource(R.drawable.circle_text_gray);
            }else {
                if (qur_complet) {
                    ly_three.setVisibility(View.GONE);
                    circle4.setBackgroundResource(R.drawable.circle_text_gray);
                    circle4.setText("3");
                }
                if (qur_char){
                    circle3.setBackgroundResource(R.drawable.circle_text_gray);
                }
            }

        } else {
            // Normal path: the list length is taken as the number of steps reached. For example, 3
            // entries fill three dates, clear the fourth and turn the third marker gray. A length
            // of 0 or more than 4 changes nothing.
            if (datalist.size() == 4) {
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getO_status().equals("提交完成")) {
                        time1.setText(datalist.get(i).getS_date());
                    }
                    if (datalist.get(i).getO_status().equals("好友同意")) {
                        time2.setText(datalist.get(i).getS_date());
                    }
                    if (datalist.get(i).getO_status().equals("好友订车")) {
                        time3.setText(datalist.get(i).getS_date());
                    }
                    if (datalist.get(i).getO_status().equals("好友成交")) {
                        time4.setText(datalist.get(i).getS_date());
                    }
                    // Gives the marker of the last step reached the gray background.
                    circle4.setBackgroundResource(R.drawable.circle_text_gray);
                }
            } else if (datalist.size() == 3) {
                for (int j = 0; j < datalist.size(); j++) {
                    if (datalist.get(j).getO_status().equals("提交完成")) {
                        time1.setText(datalist.get(j).getS_date());
                    }
                    if (datalist.get(j).getO_status().equals("好友同意")) {
                        time2.setText(datalist.get(j).getS_date());
                    }
                    if (datalist.get(j).getO_status().equals("好友订车")) {
                        time3.setText(datalist.get(j).getS_date());
                    }
                    time4.setText("");
                    circle3.setBackgroundResource(R.drawable.circle_text_gray);
                }
            } else if (datalist.size() == 2) {
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getO_status().equals("提交完成")) {
                        time1.setText(datalist.get(i).getS_date());
                    }
                    if (datalist.get(i).getO_status().equals("好友同意")) {
                        time2.setText(datalist.get(i).getS_date());
                    }
                    time3.setText("");
                    time4.setText("");
                    circle2.setBackgroundResource(R.drawable.circle_text_gray);
                }
            } else if (datalist.size() == 1) {
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getO_status().equals("提交完成")) {
                        time1.setText(datalist.get(i).getS_date());
                    }
                    time2.setText("");
                    time3.setText("");
                    time4.setText("");
                    circle1.setBackgroundResource(R.drawable.circle_text_gray);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
        }
    }
}

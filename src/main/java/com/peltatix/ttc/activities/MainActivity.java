/*
 * Hosts four tab fragments in main_content and switches by showing one and hiding the rest, so
 * each keeps its state. On first creation the fragments are built and added under the tags in
 * TAGS; after recreation they are looked up by those tags and the saved tab index is restored
 * before select runs.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.peltatix.ttc.R;
import com.peltatix.ttc.fragments.ChangceFragment;
import com.peltatix.ttc.fragments.CircleFragment;
import com.peltatix.ttc.fragments.MysFragment;
import com.peltatix.ttc.fragments.NoticeFragment;

/**
 * 主界面：机会、通知、圈子、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index i in TAGS, fragments, tabs and the ids array in onCreate all refer to the same tab.
     */
    private static final String[] TAGS = {"chance", "notice", "circle", "mys"};
    private Fragment[] fragments = new Fragment[4];
    private TextView[] tabs = new TextView[4];
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] ids = {R.id.tab_chance, R.id.tab_notice, R.id.tab_circle, R.id.tab_mys};
        for (int i = 0; i < 4; i++) {
            tabs[i] = (TextView) findViewById(ids[i]);
            tabs[i].setOnClickListener(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragments itself, so adding new ones
        // here would stack duplicates.
        if (savedInstanceState == null) {
            fragments[0] = new ChangceFragment();
            fragments[1] = new NoticeFragment();
            fragments[2] = new CircleFragment();
            fragments[3] = new MysFragment();
            FragmentTransaction tc = fm.beginTransaction();
            for (int i = 0; i < 4; i++) {
                tc.add(R.id.main_content, fragments[i], TAGS[i]);
            }
            tc.commit();
        } else {
            for (int i = 0; i < 4; i++) {
                fragments[i] = fm.findFragmentByTag(TAGS[i]);
            }
            // A missing "tab" key falls back to tab 0.
            current = savedInstanceState.getInt("tab", 0);
        }
        select(current);
    }

    /**
     * One transaction shows fragments[index], hides the other three and recolors all four labels;
     * with index 2, tabs 0, 1 and 3 get the unselected color.
     */
    private void select(int index) {
        current = index;
        FragmentTransaction tc = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 4; i++) {
            if (i == index) {
                tc.show(fragments[i]);
                tabs[i].setTextColor(0xff438aca);
            } else {
                tc.hide(fragments[i]);
                tabs[i].setTextColor(0xff646464);
            }
        }
        tc.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_chance:
                select(0);
                break;
            case R.id.tab_notice:
                select(1);
                break;
            case R.id.tab_circle:
                select(2);
                break;
            case R.id.tab_mys:
                select(3);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can reselect the same tab after recreation.
        outState.putInt("tab", current);
    }
}

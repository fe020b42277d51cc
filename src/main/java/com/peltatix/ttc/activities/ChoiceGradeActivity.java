/*
 * Lets the user pick one of three grades and hands the choice back by writing "H", "A" or "B" into
 * the static TuijianChanceActivity.grade field before closing. The back control closes without
 * touching that field.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.peltatix.ttc.R;

public class ChoiceGradeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_grade);
        initView();
    }

    private void initView() {
        findViewById(R.id.actionbar_finish).setOnClickListener(this);
        findViewById(R.id.numone).setOnClickListener(this);
        findViewById(R.id.numtwo).setOnClickListener(this);
        findViewById(R.id.numthree).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_finish:
                finish();
                break;
            case R.id.numone:
                // The choice travels through a shared static field rather than a result intent, so
                // it stays set after this screen is finished.
                TuijianChanceActivity.grade = "H";
                finish();
                break;
            case R.id.numtwo:
                TuijianChanceActivity.grade = "A";
                finish();
                break;
            case R.id.numthree:
                TuijianChanceActivity.grade = "B";
                finish();
                break;
            default:
                break;
        }
    }
}

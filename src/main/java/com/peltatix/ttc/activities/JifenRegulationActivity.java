/*
 * Shows the activity_jifen_regulation layout and closes the screen when the action bar's finish
 * view is tapped.
 */
package com.peltatix.ttc.activities;

import android.os.Bundle;
import android.view.View;

import com.peltatix.ttc.R;

public class JifenRegulationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jifen_regulation);
        // No other views are bound here, so the layout supplies all of the screen's content.
        findViewById(R.id.actionbar_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

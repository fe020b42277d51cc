/*
 * A ListView subclass that only forwards the constructor layout inflation calls.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FlexiListView extends ListView {
    public FlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
